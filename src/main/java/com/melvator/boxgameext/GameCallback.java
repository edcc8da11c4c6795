package com.melvator.boxgameext;

/**
 * 盒子插件回调接口
 */
public interface GameCallback {

	/**
	 * 取消，无Service
	 */
	void onFailed();

	/**
	 * Service回调结果
	 * @param success
	 */
	void onServiceStatus(boolean success);
}
