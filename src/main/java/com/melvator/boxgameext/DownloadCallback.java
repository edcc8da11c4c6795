/*
 * Receives progress and results of the plugin update download and shows them in the shared
 * ProgressDialog. The APK is installed only when its package name and signatures match the
 * installed plugin. updateTask is cleared on error or install, so a later check can start a new
 * download.
 */
package com.melvator.boxgameext;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvator.boxgameext.util.AppUtils;
import com.melvator.boxgameext.util.DownloadListener;
import com.melvator.boxgameext.util.ProgressDialog;

import java.util.Arrays;

/**
 * 更新结果
 */
class DownloadCallback implements DownloadListener {
	
	final BoxGameManager manager;
	
	DownloadCallback(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void onError() {
		ProgressDialog.getInstance(manager.context).showMessage("连接异常，请退出游戏重试！");
		ProgressDialog.getInstance(manager.context).setPercentVisible(false);
		manager.updateTask = null;
	}

	@Override
	public void onProgress(int p, long total) {
		ProgressDialog.getInstance(manager.context).setPercent(p);
	}

	@Override
	public void onComplete(int state, String filePath) {
		// Only state 100 is acted on. Any other state leaves the dialog open.
		if (state == 100) {
			if (!isPluginPackage(filePath)) {
				onError();
				return;
			}
			ProgressDialog.getInstance(manager.context).dismissDialog();
			AppUtils.installApk(manager.context, filePath);
			manager.updateTask= null;
		}
	}

	/**
	 * 校验下载的安装包与已安装插件的包名和签名一致
	 */
	private boolean isPluginPackage(String filePath) {
		try {
			PackageManager pm = manager.context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			// A file that cannot be read as an APK gives null and fails the check.
			if (archive == null || !"com.melvator.boxgame".equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo("com.melvator.boxgame", PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// must match exactly.
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
