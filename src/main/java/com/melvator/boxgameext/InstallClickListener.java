/*
 * Install button of the plugin prompt. It reports the install event when a Game is set, copies
 * BoxGame.apk from assets into the storage directory and starts installing it.
 */
package com.melvator.boxgameext;

import android.content.DialogInterface;

import com.melvator.boxgameext.util.AppUtils;
import com.melvator.boxgameext.util.ReportUtil;
import com.melvator.boxgameext.util.StorageUtils;

/**
 * 安装Android盒子
 */
class InstallClickListener implements DialogInterface.OnClickListener {
	
	final BoxGameManager manager;
	
	InstallClickListener(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (manager.game != null) {
			ReportUtil.reportEvent("install_sdk", "安装游戏插件", manager.game.getGameKey(), 
					manager.sessionId, manager.deviceId, manager.buId, manager.extraParam, manager.packageName);
		}
		dialog.dismiss();
		// The install path is the storage directory plus the asset name, in the same directory
		// that is passed to copyAsset below.
		String filePath = StorageUtils.getStoragePath(manager.context) + "BoxGame.apk";
		AppUtils.copyAsset(manager.context, "BoxGame.apk", StorageUtils.getStoragePath(manager.context));
		AppUtils.installApk(manager.context, filePath);
	}
}
