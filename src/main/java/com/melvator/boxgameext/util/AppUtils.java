/*
 * Static helpers for installed packages and bundled assets: reading a version code, copying an
 * asset to disk, checking the asset root, and opening the system installer for a saved APK.
 * copyAsset calls ensureParentDir so the target folder exists before the output stream opens.
 */
package com.melvator.boxgameext.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtils {
    /**
     * Returns 0 for a null or empty name, for a package that is not installed, or when no info
     * comes back, so 0 also means "absent".
     */
    public static int getVersionCode(Context ctx, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return 0;
        }

        try {
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            if (null != pkgInfo) {
                return pkgInfo.versionCode;
            } else {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }

    }

    /**
     * Copies in 1024-byte chunks to toDir/fileName. It returns that path even if writing fails
     * partway, and returns "" only when opening the asset throws.
     */
    public static String copyAsset(Context ctx, String fileName, String toDir) {
        AssetManager asset = ctx.getAssets();
        InputStream input;
        String savePath = "";
        try {
            input = asset.open(fileName);
            savePath = toDir + "/" + fileName;
            AppUtils.ensureParentDir(savePath);
            OutputStream output = new FileOutputStream(savePath);
            byte[] buffer = new byte[1024];
            int length;
            do {
                length = input.read(buffer);
                if (length == -1) {
                    break;
                }
                output.write(buffer, 0, length);
            } while (true);

            input.close();
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savePath;
    }

    /**
     * Creates any missing parent directories of path; a path with no parent component does
     * nothing.
     */
    public static void ensureParentDir(String path) {
        File f = new File(path);
        File saveDirFile = f.getParentFile();
        if (saveDirFile != null && !saveDirFile.exists()) {
            saveDirFile.mkdirs();
        }
    }

    public static void installApk(Context context, String savePath) {
        Log.v("BoxGameExt", savePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果用Context启动必须设置这个
        // The file URI with the APK MIME type lets the system package installer handle the view
        // intent.
        intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Only top-level asset names match, because list("") enumerates the asset root; the query is
     * trimmed but the listed entries are compared as they are.
     */
    public static boolean hasAsset(Context context, String fileName) {
        AssetManager asset = context.getAssets();
        try {
            String[] assets = asset.list("");
            if (assets == null) return false;
            for (int i = 0; i < assets.length; i++) {
                if (assets[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
