/*
 * Sends one byte array to the monitoring server over a short-lived MINA connection. It reads host
 * and port from the EPG config, builds a connector with logging and byte-array codec filters,
 * connects, writes the data and blocks until the session closes, then disposes the connector.
 * Nothing is sent if either setting is missing or empty.
 */
package com.gv.monitor.client;

import com.gv.epg.common.constants.ApiConstants;
import com.gv.monitor.client.adapter.ByteArrayCodecFactory;
import com.gv.monitor.client.handler.MinaShortClientHandler;

import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaShortClient {
	private static  int PORT = 8001;
	
	public static void send(byte[] data) {
		String ip = ApiConstants.getEpgConfig(ApiConstants.MONITOR_IP);
		String portstr = ApiConstants.getEpgConfig(ApiConstants.MONITOR_PORT);
		
		if(ip != null && !ip.equals("") && portstr != null && !portstr.equals("")){
			// The configured port overwrites the static default of 8001 for all later calls; a
			// non-numeric value throws NumberFormatException here, before the try.
			PORT = Integer.valueOf(portstr);
			
			IoConnector connector = new NioSocketConnector();
			
			//设置buffer大小
			connector.getSessionConfig().setReadBufferSize(2048);
			
			connector.getFilterChain().addLast("logger", new LoggingFilter());
			// 设置编码过滤器
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			
			chain.addLast("codec",new ProtocolCodecFilter(new ByteArrayCodecFactory()));
			// 添加业务处理器类
			connector.setHandler(new MinaShortClientHandler());
			
			try {
				ConnectFuture future = connector.connect(new InetSocketAddress(ip,PORT));
				
				// 等待连接创建成功
				future.awaitUninterruptibly();// 等待连接创建完成
				
				// 获得会话
				IoSession session = future.getSession();// 获得连接
				
				session.write(data);
				
				// 等待连接断开
				session.getCloseFuture().awaitUninterruptibly();
			} catch(Exception e){
				// 监控服务端不可用时忽略
			} finally {
				// Dispose runs even when connecting or writing fails, releasing the connector's
				// resources.
				connector.dispose();
			}
		}
	}
}
