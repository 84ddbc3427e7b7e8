/*
 * Closes each session once its message is sent, letting pending writes finish. On an error it
 * prints the error and closes the session at once.
 */
package com.gv.monitor.client.handler;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 短连接处理: 数据发出后关闭会话, MinaShortClient等待会话关闭
 */
public class MinaShortClientHandler extends IoHandlerAdapter {

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		session.close(false);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		cause.printStackTrace();
		session.close(true);
	}
}
