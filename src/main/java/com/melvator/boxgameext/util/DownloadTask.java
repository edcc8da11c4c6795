/*
 * Downloads one URL in the background into a fixed folder on external storage, naming the file
 * after the URL's last path segment. doInBackground deletes any old file and calls download from
 * offset 0. download writes through a RandomAccessFile and publishes a percent after each chunk.
 * onProgressUpdate throttles these before passing them to the listener, and onPostExecute maps the
 * final percent to onComplete or onError.
 */
package com.melvator.boxgameext.util;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Resolved once, when the class loads.
     */
    private static final String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoxGame/Download/";
    private String savePath;
    private String url = "";
    private DownloadListener listener;
    private long lastUpdateTime;

    private long contentLength;

    public DownloadTask(String url, DownloadListener listener) {
        this.listener = listener;
        this.url = url;
        savePath = saveDir + this.url.substring(this.url.lastIndexOf("/"));
    }

    /**
     * Returns the last percent reached, or -1 if any step throws; a stream that ends early returns
     * a value below 100.
     */
    private int download(String url, long startPos) {
        publishProgress(0);
        int percent = 0;
        InputStream is = null;
        RandomAccessFile fos = null;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(url);
            // When the length is unknown, a separate connection is opened only to read
            // Content-Length; the result is kept in the field for later calls.
            if (contentLength <= 0) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                contentLength = conn.getContentLength();
                conn.disconnect();
            }

            get.addHeader(new BasicHeader("Range", "bytes=" + startPos + "-" + contentLength));

            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            File saveDirFile = new File(saveDir);
            if (!saveDirFile.exists()) {
                saveDirFile.mkdirs();
            }
            File apkFile = new File(savePath);
            fos = new RandomAccessFile(apkFile, "rw");
            // Seeking to startPos writes new bytes after those already on disk, so a nonzero start
            // continues the existing file.
            fos.seek(startPos);

            byte[] buf = new byte[1024];
            int ch = 0;
            long count = 0;
            while ((ch = is.read(buf)) > 0) {
                fos.write(buf, 0, ch);
                count += ch;
                // Counts the bytes already on disk, e.g. startPos 0 and 512 of 1024 bytes gives
                // 50; it reaches 100 only when every byte has arrived.
                percent = (int) ((count + startPos) * 100 / contentLength);
                publishProgress(percent);
            }
        } catch (Exception e) {
            percent = -1;
            e.printStackTrace();
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
        }

        return percent;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays 0 if deleting the old file throws, and onPostExecute treats 0 as neither complete
        // nor error.
        int percent = 0;
        try {
            File tmpFile = new File(savePath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            percent = download(url, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percent;

    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Only exactly 100 completes and only a negative result errors; results from 0 to 99
        // notify nothing.
        if (result == 100) {
            listener.onComplete(result, savePath);
        } else if (result < 0) {
            listener.onError();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Forwards at most one update per 500 ms, and the first always passes because
        // lastUpdateTime starts at 0. 100 bypasses the throttle, but it is never sent as progress
        // because completion goes through onComplete.
        boolean toUpdate = System.currentTimeMillis() - lastUpdateTime >= 500 || values[0] == 100;
        if (toUpdate && values[0] >= 0) {
            lastUpdateTime = System.currentTimeMillis();
            if (values[0] >= 0 && values[0] < 100) {
                listener.onProgress(values[0], contentLength);
            }
        }
    }

}
