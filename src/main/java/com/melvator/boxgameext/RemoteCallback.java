/*
 * Binder stub for events from the box. It posts each event to the manager's handler, so reporting
 * runs off the binder thread.
 */
package com.melvator.boxgameext;

import com.melvator.boxgame.aidl.IReportCallback;

/**
 * 上报接口
 */
class RemoteCallback extends IReportCallback.Stub {
	
	final BoxGameManager manager;
	
	RemoteCallback(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReportEvent(String eventName, String eventDesc) {
		manager.handler.post(new ReportEventRunnable(this, eventName, eventDesc));
	}

}
