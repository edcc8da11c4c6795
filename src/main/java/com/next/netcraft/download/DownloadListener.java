package com.next.netcraft.download;

import java.io.File;

public interface DownloadListener {

    public void onError(int status, String error);

    public void onProgress(long fileSize, long trunkSize);

    public void onFinished(File file);
}
