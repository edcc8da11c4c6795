/*
 * Cancel button of the plugin install prompt: it closes the dialog and reports failure through the
 * GameCallback stored by checkPlugin.
 */
package com.melvator.boxgameext;

import android.content.DialogInterface;

/**
 * 取消
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	
	final BoxGameManager manager;
	
	CancelClickListener(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		manager.callback.onFailed();
	}
}
