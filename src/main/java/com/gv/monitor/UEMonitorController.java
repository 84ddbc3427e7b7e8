/*
 * Lazily creates a single controller whose first getInstance also creates a MinaShortClient and
 * starts a UcEpgMonitorThread; syncStatusDate builds status bytes and sends them through the
 * static MinaShortClient.send.
 */
package com.gv.monitor;

import com.gv.monitor.client.MinaShortClient;
import com.gv.monitor.databyte.MonitorEpgStatusByte;
import com.gv.monitor.timingthread.UcEpgMonitorThread;

public class UEMonitorController {
	private static UEMonitorController monitorController = null;
	private static MinaShortClient minaShortClient = null;
	
	private UEMonitorController(){
		
	}
	public static synchronized UEMonitorController getInstance(){
		if (monitorController == null) {
			// getInstance is synchronized, so concurrent first calls start only one monitor
			// thread.
			monitorController = new UEMonitorController();
			minaShortClient = new MinaShortClient();
			UcEpgMonitorThread t = new UcEpgMonitorThread();
			t.start();
		}
		return monitorController;
	}
	/**
	 * 同步状态数据
	 */
	public void syncStatusDate(){
		MonitorEpgStatusByte statusByte = new MonitorEpgStatusByte();
		MinaShortClient.send(statusByte.createData(""));
	}
}
