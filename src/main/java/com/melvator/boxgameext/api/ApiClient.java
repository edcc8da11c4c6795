/*
 * Sends POST requests through one shared async HTTP client, resolving each path against
 * AppConfig.BASE_URL and setting a cookie built from the BoxGameManager identity fields before
 * every call.
 */
package com.melvator.boxgameext.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melvator.boxgameext.BoxGameManager;
import com.melvator.common.AppConfig;

public class ApiClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void setCookieHeader() {
        String deviceId  = BoxGameManager.getInstance().deviceId;
        String channel = BoxGameManager.getInstance().packageName;
        String gameId = BoxGameManager.getInstance().gameId;

        // Rebuilt on every post so the cookie carries the values current at call time, joined with
        // semicolons, e.g. "deviceId=abc;channel=com.x;gameId=7".
        client.addHeader("Cookie", "deviceId=" + deviceId + ";channel=" + channel + ";gameId=" + gameId);

    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        setCookieHeader();
        client.post(AppConfig.BASE_URL + url, params, responseHandler);
    }
}
