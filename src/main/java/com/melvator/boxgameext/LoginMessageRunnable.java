/*
 * Packs the login values pushed by the box into a Bundle and posts a what 2 message, so
 * CallbackHandler handles the login on its own thread. The key names must match the ones
 * CallbackHandler reads, where loginType is read as brandId.
 */
package com.melvator.boxgameext;

import android.os.Bundle;
import android.os.Message;

/**
 * 登录信息回调
 */
class LoginMessageRunnable implements Runnable {
	
	final CallbackStub owner;
	
	final String buId;

	final String mcboxKey;

	final String packageName;
	
	final int loginType;
	
	LoginMessageRunnable(CallbackStub owner, String buId, String mcboxKey, String packageName, int loginType) {
		this.owner = owner;
		this.buId = buId;
		this.mcboxKey = mcboxKey;
		this.packageName = packageName;
		this.loginType = loginType;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("buId", buId);
		bundle.putString("mcboxKey", mcboxKey);
		bundle.putString("packageName", packageName);
		bundle.putInt("loginType", loginType);
		msg.obj =  bundle;
        owner.handler.sendMessage(msg);
	}
	
}
