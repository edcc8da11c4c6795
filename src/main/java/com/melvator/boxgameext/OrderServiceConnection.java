/*
 * Receives the binding result for the box's order service. It stores the AIDL proxy on the manager
 * and reports the status through the GameCallback.
 */
package com.melvator.boxgameext;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.melvator.boxgame.aidl.IOrderInfoService;

/**
 * 绑定AIDL
 */
class OrderServiceConnection implements ServiceConnection {
	
	final BoxGameManager manager;
	
	OrderServiceConnection(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d("IOrderInfoService", "getmService: 2 ==> Bind ");
		manager.service = IOrderInfoService.Stub.asInterface(service);
		try {
			// remoteCallback is registered under the game key, which lets the box push events to
			// be reported. A failure here is only logged, and the status is still reported as
			// true.
			manager.service.registerReportCallback(manager.game.getGameKey(), manager.remoteCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		manager.callback.onServiceStatus(true);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The proxy is cleared on disconnect, so sendOrder takes its rebind path.
		manager.service = null;
		manager.callback.onServiceStatus(false);
	}
}
