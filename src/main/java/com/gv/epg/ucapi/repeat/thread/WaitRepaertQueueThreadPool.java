/*
 * The first call starts the one timeout-check thread with overtime in seconds; later calls ignore
 * overtime and only wake that thread through notice().
 */
package com.gv.epg.ucapi.repeat.thread;

public class WaitRepaertQueueThreadPool {

	private static WaitRepaertQueueThreadPool pool = null;
	private static WaitRepaertQueueThread overTimeThread;

	public static synchronized void noticeCheckOverTime(int overtime) {
		if (pool == null) {
			pool = new WaitRepaertQueueThreadPool();
			overTimeThread = new WaitRepaertQueueThread(overtime);
			overTimeThread.start();
		} else {
			overTimeThread.notice();
		}

	}
}
