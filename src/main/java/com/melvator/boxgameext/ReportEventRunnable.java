/*
 * Reports one event pushed by the box, on the handler's thread, using the manager's current
 * session fields.
 */
package com.melvator.boxgameext;

/**
 * 事件上报
 */
class ReportEventRunnable implements Runnable {
	
	final RemoteCallback owner;
	
	final String eventName;

	final String eventDesc;
	
	ReportEventRunnable(RemoteCallback owner, String eventName, String eventDesc) {
		this.owner = owner;
		this.eventName = eventName;
		this.eventDesc = eventDesc;
	}
	
	@Override
	public void run() {
		owner.manager.reportEvent(eventName, eventDesc);
	}
}
