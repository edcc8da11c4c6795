package com.melvator.boxgameext;

import android.os.Handler;

import com.melvator.boxgame.aidl.IUserCallback;

/**
 * 接收盒子用户信息
 */
public class CallbackStub extends IUserCallback.Stub {
	
	/**
	 * Handler
	 */
	Handler handler = new CallbackHandler(this);
	
	/**
	 * 接收事件
	 */
	GameEventListener listener;
	
	/**
	 * 使用事件监听构造
	 */
	public CallbackStub(GameEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLogout() {
		// Each callback turns its arguments into a Message for CallbackHandler, which calls
		// listener on the looper of the thread that constructed this stub.
		new ExitMessageRunnable(this).run();
	}

	@Override
	public void onGameStart(String gameId, String gameLogoUrl) {
		new GameStartRunnable(this, gameId, gameLogoUrl).run();
	}

	@Override
	public void onLogin(String buId, String mcboxKey, String packageName, int brandId) {
		new LoginMessageRunnable(this, buId, mcboxKey, packageName, brandId).run();
	}
    
}
