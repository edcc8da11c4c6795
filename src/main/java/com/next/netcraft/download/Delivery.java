/*
 * Relays download events from a worker to a DownloadListener on Android's main thread. Each method
 * posts a Runnable to a main-Looper Handler, so listener callbacks run on the UI thread in the
 * order they were posted. On finish, the temp file is renamed before the listener is handed the
 * new File.
 */
package com.next.netcraft.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class Delivery {

    public static final int CODE_FILE_NOT_FOUND_EXCEPTION = 0x0101;
    public static final int CODE_NETWORK_EXCEPTION = 0x0102;
    public static final int CODE_OTHER_EXCEPTION = 0x0103;

    /**
     * Bound to the main Looper rather than the constructing thread's, so callers may construct and
     * call this from any background thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadListener mListener;

    public Delivery(DownloadListener listener) {
        this.mListener = listener;
    }

    public void onError(final int errorCode, final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(errorCode, info);
            }
        });
    }

    public void onFinish(final File tempFile) {
        /**
         *  把临时文件重命名成最终下载的文件
         */
        // The temp file becomes <current millis>.apk in its own directory, so the rename stays on
        // the same filesystem.
        final File renamed = new File(String.format("%s" + File.separator + "%d.apk", tempFile.getParentFile().getAbsolutePath(), System.currentTimeMillis()));
        tempFile.renameTo(renamed);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinished(renamed);
            }
        });
    }

    /**
     * Both sizes reach the listener unchanged, with no ratio computed here, so any zero totalSize
     * must be handled by the listener.
     */
    public void onProgressChanged(final long completeSize, final long totalSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onProgress(completeSize, totalSize);
            }
        });
    }

}
