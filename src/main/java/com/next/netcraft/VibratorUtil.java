/*
 * Wrappers fetch the system vibrator and vibrate either once for a duration or by a pattern, and
 * do nothing when no vibrator service is returned.
 */
package com.next.netcraft;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/**
	 * 震动
	 */
	public static void Vibrate(Context context, long milliseconds) {

		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);

		if (vib != null) {
			vib.vibrate(milliseconds);
		}

	}

	/**
	 * 震动
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {

		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);

		if (vib != null) {
			// A repeat index of 1 loops the pattern from its second element, and -1 plays it once.
			vib.vibrate(pattern, isRepeat ? 1 : -1);
		}

	}
}
