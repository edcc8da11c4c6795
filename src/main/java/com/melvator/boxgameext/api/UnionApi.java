/*
 * Posts plugin update requests to the versioned union game endpoint through ApiClient.
 */
package com.melvator.boxgameext.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class UnionApi {

    public static void updatePlugin(RequestParams params, TextHttpResponseHandler responseHandler) {
        // Produces the path "api/union/v1/game/updatePlugin".
        String url = String.format("api/union/%s/game/updatePlugin", "v1");
        ApiClient.post(url, params, responseHandler);
    }

}
