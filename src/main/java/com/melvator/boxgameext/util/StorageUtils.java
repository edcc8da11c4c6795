package com.melvator.boxgameext.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    /**
     * The folder on external storage that the plugin keeps its packages in, ending with a
     * separator.
     */
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BoxGame" + File.separator;
    }
}
