/*
 * Callbacks for a download's failure with a code, its byte progress, and its finished file.
 */
package com.next.netcraft.download;

import java.io.File;

public interface DownloadListener {

    public void onError(int errorCode, String error);

    public void onProgress(long completeSize, long totalSize);

    public void onFinished(File file);
}
