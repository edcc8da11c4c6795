/*
 * Vibrates the device for the given milliseconds, doing nothing when the system returns no
 * vibrator service.
 */
package com.next.netcraft.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

    public static void vibrate(Context context,long duration){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null){
            vibrator.vibrate(duration);
        }
    }
}
