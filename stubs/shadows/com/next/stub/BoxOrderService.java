package com.next.stub;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.melvator.boxgame.aidl.Game;
import com.melvator.boxgame.aidl.IOrderInfoService;
import com.melvator.boxgame.aidl.IReportCallback;
import com.melvator.boxgame.aidl.IUserCallback;

import org.robolectric.Shadows;

/**
 * Stand-in for the box app's order service (com.melvator.boxgame/
 * com.melvator.boxgame.service.OrderInfoService), another program that a run cannot have. It keeps
 * the order and the callbacks it is given, and a run makes it answer as the box would.
 */
public class BoxOrderService extends IOrderInfoService.Stub {

	public static final ComponentName COMPONENT = new ComponentName("com.melvator.boxgame",
			"com.melvator.boxgame.service.OrderInfoService");

	public IUserCallback userCallback;
	public String reportGameKey;
	public IReportCallback reportCallback;
	public Game game;
	public String checkToken;
	public String packageName;

	private String buId;
	private String mcboxKey;
	private int brandId;

	/** Makes bindService for the box's order service hand out this binder. */
	public BoxOrderService bindFor(Application application) {
		Intent intent = new Intent();
		intent.setComponent(COMPONENT);
		Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, this);
		return this;
	}

	/** The box user that the next login is for. */
	public void setUser(String buId, String mcboxKey, int brandId) {
		this.buId = buId;
		this.mcboxKey = mcboxKey;
		this.brandId = brandId;
	}

	@Override
	public void setUserCallback(IUserCallback callback) {
		userCallback = callback;
	}

	@Override
	public void requestOrder(Game game, String checkToken, String packageName) {
		this.game = game;
		this.checkToken = checkToken;
		this.packageName = packageName;
	}

	@Override
	public void registerReportCallback(String gameKey, IReportCallback callback) {
		reportGameKey = gameKey;
		reportCallback = callback;
	}

	/** The set user logs in for the order requested. */
	public void login() throws RemoteException {
		if (game == null) {
			throw new IllegalStateException("no order requested");
		}
		game.setUserId(buId);
		game.setUserToken(mcboxKey);
		userCallback.onLogin(buId, mcboxKey, packageName, brandId);
	}

	public void logout() throws RemoteException {
		userCallback.onLogout();
	}

	public void startGame(String gameId, String gameLogoUrl) throws RemoteException {
		userCallback.onGameStart(gameId, gameLogoUrl);
	}

	public void reportEvent(String eventName, String eventDesc) throws RemoteException {
		reportCallback.onReportEvent(eventName, eventDesc);
	}
}
