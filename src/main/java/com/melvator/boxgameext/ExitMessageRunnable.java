/*
 * Posts a logout message (what 3, no data) to the stub's handler, so the logout is handled on that
 * handler's thread.
 */
package com.melvator.boxgameext;

import android.os.Message;

/**
 * 登出
 */
class ExitMessageRunnable implements Runnable {
	
	final CallbackStub owner;
	
	ExitMessageRunnable(CallbackStub owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 3;
        owner.handler.sendMessage(msg);
	}
	
}
