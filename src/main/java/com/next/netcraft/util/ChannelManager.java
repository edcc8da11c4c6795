/*
 * Reports which distribution channel the app build was tagged with and maps channel names to the
 * package names of their app markets. getInstance keeps a single lazily created instance, so only
 * the first Context passed in is kept.
 */
package com.next.netcraft.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class ChannelManager {
    private static ChannelManager instance;
    private Map<String, String> channelMap;
    private Context context;

    public ChannelManager(Context c) {
        this.context = c;
        initChannels();
    }

    public static ChannelManager getInstance(Context c) {
        if (instance == null) {
            instance = new ChannelManager(c);
        }
        return instance;
    }

    private void initChannels() {
        if (channelMap == null) {
            channelMap = new HashMap<String, String>();
        }
        channelMap.put("yingyongbao", "com.tencent.android.qqdownloader");
        channelMap.put("qihoo360", "com.qihoo.appstore");
        channelMap.put("baidu", "com.baidu.appsearch");
        channelMap.put("xiaomi", "com.xiaomi.market");
        channelMap.put("anzhuoshichang", "com.hiapk.marketpho");
        channelMap.put("anzhishichang", "cn.goapk.market");
        channelMap.put("91shichang", "com.oem91.market");
    }

    public String getChannelName() {
        ApplicationInfo appInfo = null;
        try {
            // Reads the channel from the application's own manifest meta-data; a failed lookup
            // returns an empty string.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return appInfo != null ? appInfo.metaData.getString("UMENG_CHANNEL") : "";
    }

    public String getChannelPackage(String name) {
        String packageName = channelMap.get(name);
        // Unknown channel names give an empty string rather than null, e.g. any name outside the
        // seven entries above.
        return packageName == null ? "" : packageName;
    }
}
