package com.melvator.boxgameext.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.a_2;
import com.loopj.android.http.g;
import com.melvator.boxgameext.BoxGameManager;
import com.melvator.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    private static a_2 client = new a_2();

    public static void setCookieHeader() {
        Map<String, String> cookies = new HashMap<String, String>();
        String deviceId  = BoxGameManager.getInstance().deviceId;
        String channel = BoxGameManager.getInstance().packageName;
        String gameId = BoxGameManager.getInstance().gameId;

        client.a("Cookie", "deviceId=" + deviceId + ";channel=" + channel + ";gameId=" + gameId);

    }

    public static void post(String url, RequestParams params, g responseHandler) {
        setCookieHeader();
        client.a(AppConfig.BASE_URL + url, params, responseHandler);
    }
}
