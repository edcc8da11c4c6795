/*
 * Runs on the looper of the thread that built CallbackStub. It turns messages from the callback
 * runnables into manager updates, reports and GameEventListener calls: what 1 is game start, 2 is
 * login and 3 is logout, with any fields in a Bundle in obj.
 */
package com.melvator.boxgameext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * 接收登录信息Handler处理
 */
class CallbackHandler extends Handler {
	
	final CallbackStub owner;
	
	CallbackHandler(CallbackStub owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: //游戏启动
			// A game start is dropped when no listener is set.
			if (owner.listener != null && msg.obj != null) {
				Bundle data = (Bundle) msg.obj;
				String gameId = data.getString("gameId");
				String gameLogoUrl = data.getString("gameLogoUrl");
				BoxGameManager.getInstance().sendCommand(gameLogoUrl);
				owner.listener.onGameStart(gameId, gameLogoUrl);
			}
			break;
		case 2: //登录
			if (msg.obj != null) {
				Bundle data = (Bundle) msg.obj;
				String buId = data.getString("buId");
				String mcboxKey = data.getString("mcboxKey");
				String packageName = data.getString("packageName");
				int brandId = data.getInt("loginType");
				// The user is stored before reporting, so the login events below carry the new
				// buId.
				BoxGameManager.getInstance().setUser(buId, mcboxKey);
				//通行证不为空时上报登录事件
				if (!TextUtils.isEmpty(mcboxKey)) {
					//成功登录用户
					BoxGameManager.getInstance().reportEvent("login_success", "登录成功事件");
					// loginType picks the event name: 4 phone, 1 QQ, 2 WeChat, 3 Weibo, and any
					// other value the token path. For example, 2 reports
					// click/login/wechat/success.
					if (brandId == 4) {
						//手机
						BoxGameManager.getInstance().reportEvent("click/login/phone/success", "使用手机登陆成功用户");
					} else if (brandId == 1) { 
						//QQ
						BoxGameManager.getInstance().reportEvent("click/login/qq/success", "使用QQ登陆成功用户");
					} else if (brandId == 2) {
						//WECHAT
						BoxGameManager.getInstance().reportEvent("click/login/wechat/success", "使用微信登陆成功用户");
					} else if (brandId == 3) { 
						//WEIBO
						BoxGameManager.getInstance().reportEvent("click/login/weibo/success", "使用微博登陆成功用户");
					} else {
						//其他渠道
						BoxGameManager.getInstance().reportEvent("click/login/other/success", "使用其他（TOKEN）登陆成功用户");
					}
				}
				// The listener hears every login, including one with an empty mcboxKey that
				// reported nothing.
				if (owner.listener != null) {
					owner.listener.onLogin(buId, mcboxKey, packageName, brandId);
				}
			}
			break;
		case 3: //登出
			// The stored user is cleared even when no listener is set.
			BoxGameManager.getInstance().clearUser();
			if (owner.listener != null) {
				owner.listener.onLogout();
			}
			break;
		default:
			break;
		}
	}
	
}
