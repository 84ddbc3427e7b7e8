package com.gv.epg.ucapi.mqqueue.recevie;

/**
 * API接收队列的连接状态. Nothing in this library opens the queue, so it reports not connected.
 */
public class MqQueueReceController {

	/**
	 * Nothing in this class changes it, so getIsConnect always returns false.
	 */
	private static Boolean isConnect = false;

	public static Boolean getIsConnect() {
		return isConnect;
	}
}
