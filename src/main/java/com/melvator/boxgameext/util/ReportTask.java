/*
 * Performs one GET on the first URL argument on a background thread. It logs a warning for any
 * non-200 status, prints I/O failures, and returns nothing to the caller.
 */
package com.melvator.boxgameext.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class ReportTask extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... urls) {
        try {
            final URL url = new URL(urls[0]);
            final HttpURLConnection client = (HttpURLConnection)
                    url.openConnection();
            client.connect();
            final int responseCode = client.getResponseCode();
            // Only 200 passes, so statuses such as 204 are logged as failures too.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w("ReportUtil", "report failed " + responseCode + " for "
                        + urls[0]);
            }
            client.disconnect();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
