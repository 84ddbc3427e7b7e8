/*
 * Repeats a status sync through the monitor controller singleton, pausing TIME_NUM milliseconds
 * between runs.
 */
package com.gv.monitor.timingthread;

import com.gv.monitor.UEMonitorController;
import com.gv.monitor.util.MonitorConstants;

import java.io.Serializable;

public class UcEpgMonitorThread extends Thread implements Serializable {


	private static final long serialVersionUID = -2826839853176908497L;



	@Override
	public void run(){
		// Runs until the thread is interrupted.
		while(true){
			   UEMonitorController.getInstance().syncStatusDate();
			   try {
				   sleep(MonitorConstants.TIME_NUM.intValue());
			   } catch (InterruptedException e) {
				   e.printStackTrace();
				   // Sleep throws at once if interrupted earlier, so an interrupt during the sync
				   // also ends the loop.
				   return;
			   }
	    }
	}

}
