/*
 * Keeps one process-wide controller that owns the sync client and starts it the first time
 * getInstance is called. A shared connected flag gates sending: calls to send while the flag is
 * false are dropped without notice.
 */
package com.gv.epg.syncdata.socket;

import com.gv.epg.syncdata.socket.client.MinaClient;

/**
 * 同步长连接的控制器: 第一次取实例时启动同步客户端
 */
public class SocketController {

	private static SocketController socketController = null;

	/**
	 * Volatile, so a change made by another thread is seen by send.
	 */
	private static volatile Boolean isConnect = false;

	private MinaClient minaClient = new MinaClient();

	private SocketController() {
	}

	public static synchronized SocketController getInstance() {
		if (socketController == null) {
			socketController = new SocketController();
			socketController.minaClient.start();
		}
		return socketController;
	}

	/** 重新连接 */
	public void reConnect() {
		minaClient.createSocketConnector();
	}

	/** 连接时发送数据 */
	public void send(byte[] datas) {
		if (getIsConnect()) {
			minaClient.send(datas);
		}
	}

	public static Boolean getIsConnect() {
		return isConnect;
	}

	public static void setIsConnect(Boolean connect) {
		isConnect = connect;
	}
}
