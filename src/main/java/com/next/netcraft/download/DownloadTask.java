/*
 * Downloads one file over HTTP into a dated temporary file, resuming from whatever bytes are
 * already on disk by sending a Range header and seeking to the same offset. The constructor picks
 * the temp file and takes its current length; run, on its own thread, first asks for the total
 * length, then streams the rest while posting progress through DownloadNotifier. pause and resume
 * flip a volatile flag that the read loop checks between chunks, and every run ends with the flag
 * set.
 */
package com.next.netcraft.download;

import android.os.Environment;
import android.text.TextUtils;

import com.next.netcraft.download.DownloadManager.Status;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadTask implements Runnable {
    private String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "netcraft"
            + File.separator + "download";

    private Status status;
    private DownloadNotifier notifier;
    private File tempFile;
    private long downloadedBytes;
    private long totalBytes;
    private volatile boolean paused;
    private String url;

    public DownloadTask(DownloadListener listener) {
        notifier = new DownloadNotifier(listener);
        paused = false;
        downloadedBytes = 0;
        totalBytes = 0;
        initDownloadDir();
    }

    private void initDownloadDir() {
        File parentDir = new File(downloadDir);
        if(!parentDir.exists()) {
            parentDir.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String dateStr = format.format(new Date());
        tempFile = new File(parentDir, String.format("%1s.apk.tmp", dateStr));
        // The name is today's date plus .apk.tmp, so a partial file is resumed only on the same
        // day; otherwise the whole directory is wiped and the count starts at zero.
        if(tempFile.exists()) {
            downloadedBytes = tempFile.length();
        } else {
            clearDownloadDir();
            downloadedBytes = 0;
        }
    }

    private void fetchContentLength(String downloadUrl) {
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=0-");

            // getContentLength gives -1 when the length is unknown, which run treats as a network
            // error because it could not tell when the file is complete.
            totalBytes = connection.getContentLength();
            connection.disconnect();
            if(totalBytes < 0) {
                status = Status.ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = Status.ERROR;
        }
    }

    public void pause() {
        status = Status.PAUSE;
        paused = true;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void resume() {
        paused = false;
        status = Status.INIT;
    }

    public void clearDownloadDir() {
        File parentDir = new File(downloadDir);
        File[] files = parentDir.listFiles();
        if(files != null) {
            for(File file: files) {
                file.delete();
            }
        }
    }

    public void run() {
        status = Status.DOWNLOADING;
        String urlString = null;
        RandomAccessFile raf = null;
        InputStream is = null;
        long lastNotify = System.currentTimeMillis();
        try {
            urlString = url;
            if(TextUtils.isEmpty(urlString)) {
                status = Status.ERROR;
                notifier.notifyError(Delivery.CODE_OTHER_EXCEPTION, "Exception1:Url is empty, stop to download.");
                return;
            }

            fetchContentLength(urlString);
            if(status == Status.ERROR) {
                notifier.notifyError(Delivery.CODE_NETWORK_EXCEPTION, "Network cound't connect exception.");
                return;
            }

            // whether already download complete
            if(downloadedBytes == totalBytes) {
                notifier.notifyFinished(tempFile);
                return;
            } else if(downloadedBytes > totalBytes) {
                // A local file longer than the server's copy cannot be a prefix of it, so it is
                // dropped and the download restarts from byte 0.
                tempFile.delete();
                downloadedBytes = 0;
            }

            URL urlObj = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            // E.g. 4096 bytes on disk and a total of 10000: the request asks for bytes=4096- and
            // the file is written from offset 4096, adding the remaining 5904.
            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");

            raf = new RandomAccessFile(tempFile, "rw");
            is = connection.getInputStream();
            raf.seek(downloadedBytes);

            // start download from http
            byte[] buffer = new byte[1024 * 4];
            int len;

            notifier.notifyProgress(downloadedBytes, totalBytes);

            while((len = is.read(buffer)) != -1) {
                // if user paused the task, exit loop without writing the buffer
                if(paused) {
                    status = Status.PAUSE;
                    break;
                }
                raf.write(buffer, 0, len);
                downloadedBytes += len;
                // Progress is throttled to about one update per second so the main thread's queue
                // is not flooded.
                if((System.currentTimeMillis() - lastNotify) > 1000) {
                    notifier.notifyProgress(downloadedBytes, totalBytes);
                    lastNotify = System.currentTimeMillis();
                }
                status = Status.DOWNLOADING;
            }
            // download successfully
            if(len == -1) {
                // Only an exhausted stream counts as success; a pause break leaves len at the last
                // chunk size, so no finish is reported. Progress goes out as 100 of 100 so
                // listeners show a full bar.
                status = Status.FINISH;
                notifier.notifyProgress(100, 100);
                notifier.notifyFinished(tempFile);
            }

        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass; it arises e.g. when the temp
            // file cannot be opened or the server answers 404.
            e.printStackTrace();
            notifier.notifyError(Delivery.CODE_FILE_NOT_FOUND_EXCEPTION, "Source file is not found to download.");
            status = Status.ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            notifier.notifyError(Delivery.CODE_NETWORK_EXCEPTION, "Network cound't connect exception.");
            status = Status.ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            notifier.notifyError(Delivery.CODE_OTHER_EXCEPTION, "other exception:" + e.getMessage());
            status = Status.ERROR;
        } finally {
            if(raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set on every exit path, early returns included, so the task reads as stopped;
            // DownloadManager.download calls resume before starting a new thread.
            paused = true;
        }
    }
}
