/*
 * Opens an SSL-wrapped MINA socket connection to the configured sync server and hands its traffic
 * to MinaClientHandler. start builds the connector through createSocketConnector. If
 * SocketController's connection flag is still false afterwards, it starts a ReconnectionThread.
 * The connector and session are static, so every MinaClient instance shares them, and each new
 * connect first disposes the old connector.
 */
package com.gv.epg.syncdata.socket.client;

import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.syncdata.socket.SocketController;
import com.gv.epg.syncdata.socket.client.adapter.ByteArrayCodecFactory;
import com.gv.epg.syncdata.socket.client.handler.MinaClientHandler;
import com.gv.epg.syncdata.socket.client.ssl.SSLContextGenerator;
import com.gv.epg.syncdata.socket.client.thread.ReconnectionThread;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaClient {
	private static final Log logger = LogFactory.getLog(MinaClient.class);

	private static NioSocketConnector connector = null;
	private static IoSession session = null;

	public void start() {

		this.createSocketConnector();
		// The flag is set true by MinaClientHandler.sessionCreated and false by its sessionClosed,
		// so it reflects whether the handler saw a session open.
		if (!SocketController.getIsConnect()) {
			ReconnectionThread reconnect = new ReconnectionThread();
			reconnect.start();
		}
	}

	/**
	 * 创建带SSL过滤器的连接器并连接到服务端。
	 * 
	 * @return 连接器,连接异常时为null
	 */
	public NioSocketConnector createSocketConnector() {
		closeSocketConnector();

		connector = new NioSocketConnector();

		SSLContext sslContext = new SSLContextGenerator().getSslContext();
		SslFilter  sslFilter = new SslFilter(sslContext);
        sslFilter.setUseClientMode(true);

		DefaultIoFilterChainBuilder chain = connector.getFilterChain();

		/** 处理打印日志的过滤器 */
		chain.addLast("logger", new LoggingFilter());

		/** 处理用户自定义数据类型 */
		chain.addLast("codec", new ProtocolCodecFilter(new ByteArrayCodecFactory()));

		MinaClientHandler handler = new MinaClientHandler();
		// Added first, the SSL filter sits nearest the socket: incoming bytes are decrypted before
		// the logger and codec see them, and outgoing bytes are encrypted after encoding.
		connector.getFilterChain().addFirst("sslFilter", sslFilter);
		connector.setHandler(handler);

		try {
			ConnectFuture cf = connector.connect(new InetSocketAddress(ApiConstants.getEpgConfig(ApiConstants.MINA_IP),
					ApiConstants.getMinaPort()));
			// Blocks the calling thread until the connect attempt completes or fails.
			cf.awaitUninterruptibly();
			
			session = cf.getSession();
			if (cf.isDone()) {
				if (!cf.isConnected()) {
					// Only an exception sets the connector to null; a finished but unconnected
					// attempt disposes it and still returns the reference.
					closeSocketConnector();
				}
			} else {
				closeSocketConnector();
			}
		} catch (Exception e) {
			logger.error("mina连接异常：" + e.getMessage());
			e.printStackTrace();
			connector.dispose();
			connector = null;
		}

		return connector;
	}

	public void closeSocketConnector() {
		if (connector != null) {
			// A zero linger makes disposal drop sockets at once rather than wait for unsent data,
			// and dispose(true) waits until the connector has stopped.
			connector.getSessionConfig().setSoLinger(0);
			connector.setConnectTimeoutMillis(0);
			connector.dispose(true);
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param datas
	 */
	public void send(byte[] datas) {
		if (datas != null)
			session.write(datas);
	}

	public static void main(String[] args) {
		MinaClient client = new MinaClient();
		client.start();
	}

}
