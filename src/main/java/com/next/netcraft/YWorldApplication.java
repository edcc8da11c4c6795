/*
 * An Application subclass stores itself in a static field during onCreate so other code can reach
 * it through getDefaultApplication, which returns null before onCreate runs.
 */
package com.next.netcraft;

import android.app.Application;

public class YWorldApplication extends Application {

    private static YWorldApplication sYWorldApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sYWorldApplication = this;
    }

    public static YWorldApplication getDefaultApplication() {
        return sYWorldApplication;
    }
}
