package com.gv.epg.syncdata.activiemq;

/**
 * 同步消息队列的连接状态. Nothing in this library opens the queue, so it reports not connected.
 */
public class MqController {

	/**
	 * Nothing in this class changes it, so getIsConnect always returns false.
	 */
	private static Boolean isConnect = false;

	public static Boolean getIsConnect() {
		return isConnect;
	}
}
