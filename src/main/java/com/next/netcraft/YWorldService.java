/*
 * Keeps a receiver for screen-on and screen-off broadcasts registered while the service runs, and
 * sets a pending flag on NCNativeActivity when the screen turns off. The receiver is registered
 * once in onCreate and unregistered on unbind or destroy. Binding returns no binder.
 */
package com.next.netcraft;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class YWorldService extends Service {

    private LockScreenServiceBroadcastReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // re-registers the receiver in onCreate.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("NetCraft", "NetCraft onUnbind Server!");
        unregisterScreenReceiver();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("NetCraft", "NetCraft onDestroy Server!");
        unregisterScreenReceiver();
        super.onDestroy();
    }

    /**
     * These broadcasts reach only receivers registered at runtime, so registration happens here;
     * the null check keeps a second call from adding a duplicate receiver.
     */
    private void registerScreenReceiver() {
        if (this.screenReceiver == null) {
            this.screenReceiver = new LockScreenServiceBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(this.screenReceiver, filter);
        }
    }

    private void unregisterScreenReceiver() {
        // Clearing the field after unregistering lets onUnbind and onDestroy both call this
        // without unregistering twice.
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }
    }

    public class LockScreenServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("NetCraft", "action:" + action);
            // Only screen-off has an effect, setting a pending flag on NCNativeActivity; screen-on
            // is only logged.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("NetCraft", "YY world ACTION_SCREEN_OFF");
                NCNativeActivity.setScreenOffPending(true);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("NetCraft", "YY world ACTION_SCREEN_ON");
            }

        }

    }
}
