/*
 * Packs the game id and logo URL into a Bundle and posts a what 1 message for CallbackHandler.
 */
package com.melvator.boxgameext;

import android.os.Bundle;
import android.os.Message;

/**
 * 启动
 */
class GameStartRunnable implements Runnable {

	final CallbackStub owner;
	
	final String gameId;

	final String gameLogoUrl;
	
	GameStartRunnable(CallbackStub owner, String gameId, String gameLogoUrl) {
		this.owner = owner;
		this.gameId = gameId;
		this.gameLogoUrl = gameLogoUrl;
	}
	
	@Override
	public void run() {
		// gameId is set on the manager right away on the calling thread, before the handler sees
		// the message.
		BoxGameManager.getInstance().gameId = gameId;
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("gameId", gameId);
		bundle.putString("gameLogoUrl", gameLogoUrl);
		msg.obj =  bundle;
        owner.handler.sendMessage(msg);
	}
	
}
