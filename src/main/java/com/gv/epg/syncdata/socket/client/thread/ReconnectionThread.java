/*
 * Retries the connection in the background. It makes 60 tries 10 seconds apart, about ten minutes,
 * then one try every minute until SocketController's flag reports a connection. Each try first
 * sleeps, then checks the flag and calls reConnect only if still disconnected.
 */
package com.gv.epg.syncdata.socket.client.thread;

import com.gv.epg.syncdata.socket.SocketController;

import java.io.Serializable;

/**
 * 类说明： 此类用以实现客户端自动重连 1,当断开连接时,每10秒重连一次,最多重连60次 2,仍未重连上时,则每1分钟重连一次,直到重连成功
 */
public class ReconnectionThread extends Thread implements Serializable {

	private static final long serialVersionUID = -7474620858769114614L;
	/** 定义重连的次数 */
	private final int RELOAD_NUM = 60;
	/** 设置尝试重连的方式10秒 */
	private final int RELOAD_TIME = 10;
	/** 1分钟 */
	private final int RELOAD_CYC_TIME = 60;

	@Override
	public void run() {
		boolean isMore = false;
		for (int i = 0; i < RELOAD_NUM; i++) {
			/** 睡眠十秒,再次尝试重链 */
			try {
				System.out.println("睡眠10秒后尝试重连.....");
				Thread.sleep(RELOAD_TIME * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt during any sleep ends the thread with no further tries.
				return;
			}

			try {
				// isMore is set before the flag check, so a connection found on the 60th pass
				// still enters the minute loop, which exits after one more sleep.
				if (i == RELOAD_NUM - 1) {
					isMore = true;
				}
				if (SocketController.getIsConnect()) {
					/** 如果连接上,结束重连循环 */
					i = RELOAD_NUM;
				} else {
					SocketController.getInstance().reConnect();
				}

			} catch (Exception e) {
				System.out.println("---连接失败--");
				e.printStackTrace();
			}
		}

		while (isMore) {
			/** 睡眠一分钟,再次尝试重链 */
			try {
				System.out.println("睡眠60秒后尝试重连.....");
				Thread.sleep(RELOAD_CYC_TIME * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			if (SocketController.getIsConnect()) {
				isMore = false;
			} else {
				SocketController.getInstance().reConnect();
			}
		}

		System.out.println("---连接成功--");
	}
}
