/*
 * Callbacks from DownloadTask for progress, completion with saved path, or failure.
 */
package com.melvator.boxgameext.util;

public interface DownloadListener {
    void onError();

    void onProgress(int value, long total);

    void onComplete(int value, String savePath);
}
