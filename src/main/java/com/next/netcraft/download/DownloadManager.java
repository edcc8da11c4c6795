/*
 * Drives one DownloadTask on a fresh background thread per download call, remembering the last URL
 * so retries can restart it; pausing goes straight to the task.
 */
package com.next.netcraft.download;

import android.util.Log;

public class DownloadManager {
    public static enum Status {
        INIT,
        DOWNLOADING,
        FINISH,
        PAUSE,
        ERROR
    }

    private String url;
    private int retryCount;
    private DownloadTask task;
    private Thread thread;
    private DownloadListener listener;

    public DownloadManager(DownloadListener listener) {
        this.listener = listener;
        task = new DownloadTask(this.listener);
    }

    public void pause() {
        task.pause();
    }

    public void download(String url) {
        task.pause();
        task.resume();
        task.setUrl(url);
        thread = new Thread(task);
        thread.start();
        this.url = url;
    }

    /**
     * Counts 0 to 2 simply restart the download; at 3 the download directory is emptied first, and
     * from 4 on nothing happens until resetRetryCount is called.
     */
    public void retry() {
        Log.d("Download:", " Retry donwload , retry times count:" + retryCount);
        if (retryCount == 3) {
            task.clearDownloadDir();
        } else if (retryCount > 3) {
            return;
        }
        retryCount++;
        download(url);
    }

    public void resetRetryCount() {
        retryCount = 0;
    }
}
