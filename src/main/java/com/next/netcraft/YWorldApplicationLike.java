/*
 * Holds the application's startup logic as Tinker's delegate. When the base context is attached it
 * installs MultiDex and then Tinker through Bugly's Beta. In onCreate it stores the application in
 * a static field and initializes Bugly and the Hiido statistics SDK. getDefaultApplication returns
 * null until onCreate has run.
 */
package com.next.netcraft;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.c;

public class YWorldApplicationLike extends DefaultApplicationLike {

    private static NetCraftApplication sNetCraftApplication;

    public static NetCraftApplication getDefaultApplication() {
        return sNetCraftApplication;
    }

    public YWorldApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    private void initSDK() {
        Bugly.init(getApplication(), "BUGLY_APP_ID", false);

        // The Hiido config object is fetched, two of its fields are set, and it is passed back
        // before init is called with the package name.
        HiidoSDK.a_2 hiidoConfig = HiidoSDK.a().b();
        hiidoConfig.a = 0;
        hiidoConfig.e = false;

        c initParam = new c();
        initParam.b("com.next.netcraft");

        HiidoSDK.a().a(hiidoConfig);
        HiidoSDK.a().a(this.getApplication(), initParam, null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // This runs before onCreate, so MultiDex and Tinker are in place before initSDK.
        MultiDex.install(base);

        Beta.installTinker(this);
        Beta.canNotifyUserRestart = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast holds because NetCraftApplication names this class as its Tinker delegate.
        sNetCraftApplication = (NetCraftApplication)getApplication();

        initSDK();
    }
}
