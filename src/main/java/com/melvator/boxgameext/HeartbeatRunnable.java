/*
 * Repeating heartbeat that reports the session uptime once a minute.
 */
package com.melvator.boxgameext;

import com.melvator.boxgameext.util.ReportUtil;

/**
 * 运行中
 */
class HeartbeatRunnable implements Runnable {
	
	final BoxGameManager manager;
	
	HeartbeatRunnable(BoxGameManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The next beat is scheduled before the report is sent. stopHeartbeat ends the loop by
		// removing this pending post.
		manager.handler.postDelayed(this, 60 * 1000);
		ReportUtil.reportHeartbeat(manager.game.getGameKey(), manager.sessionId, manager.deviceId, 
				manager.buId, manager.extraParam, manager.packageName, System.currentTimeMillis() - manager.startTime);
	}
}
