package com.melvator.boxgameext;

/**
 * 盒子插件用户回调接口
 */
public interface GameEventListener {

	/**
	 * 登出回调监听
	 */
	void onLogout();

	/**
	 * 游戏启动
	 * @param gameId
	 * @param gameLogoUrl
	 */
	void onGameStart(String gameId, String gameLogoUrl);
	
	/**
	 * 登录回调监听
	 * 
	 */
	void onLogin(String buId, String mcboxKey, String packageName, int brandId);

}
