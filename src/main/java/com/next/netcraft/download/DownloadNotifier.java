/*
 * Marshals download events from the worker thread onto the main looper so the listener always runs
 * on the UI thread; on finish it also renames the downloaded file before posting.
 */
package com.next.netcraft.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadNotifier {

    private Handler handler;
    private DownloadListener listener;

    public DownloadNotifier(DownloadListener listener) {
        handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyError(final int errorCode, final String error) {
        handler.post(new Runnable() {
            public void run() {
                listener.onError(errorCode, error);
            }
        });
    }

    public void notifyProgress(final long completeSize, final long totalSize) {
        handler.post(new Runnable() {
            public void run() {
                listener.onProgress(completeSize, totalSize);
            }
        });
    }

    public void notifyFinished(final File file) {
        // The rename runs on the caller's thread before the post; the new name stays in the same
        // folder, netcraft- plus six digits for year, month and day, then .apk.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String dateStr = format.format(new Date());
        final File newFile = new File(String.format("%s" + File.separator + "netcraft-%s.apk", file.getParentFile()
                .getAbsolutePath(), dateStr));
        file.renameTo(newFile);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(newFile);
            }
        });
    }
}
