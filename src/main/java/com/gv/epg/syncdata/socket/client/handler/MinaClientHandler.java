/*
 * Runs the client side of the sync connection. On creation it sets a 60-second idle timer, marks
 * the shared flag connected and sends a login packet. Each decoded message is routed by its sign
 * to a SocketService, and any reply is written back. When the connection goes idle it sends a
 * heartbeat, and on close it clears the flag and starts a ReconnectionThread.
 */
package com.gv.epg.syncdata.socket.client.handler;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.syncdata.socket.SocketController;
import com.gv.epg.syncdata.socket.bytepakage.HeartBeatByte;
import com.gv.epg.syncdata.socket.bytepakage.LoginByte;
import com.gv.epg.syncdata.socket.client.thread.ReconnectionThread;
import com.gv.epg.syncdata.socket.service.SocketService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MinaClientHandler extends IoHandlerAdapter {

   /** 空闲时间60秒 */
    private final int FREE_TIME = 60;
    
    @Override
	public void sessionOpened(IoSession session) throws Exception {
		System.out.println("incomming 客户端: "+session.getRemoteAddress());
	}
    
    @Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
    	cause.printStackTrace();
    }
    
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Messages arrive as the byte arrays assembled by the codec's decoder; getLegalDataByte
		// returns a list of data blocks, each handled in turn.
		byte[] bytedata=(byte[])message;
		List<byte[]> datas = BaseByteToModel.getLegalDataByte(bytedata);
		for(byte[] data : datas) {
			// The sign is read from the whole message, not from the block, so every block of one
			// message is routed by the same sign.
			byte sign = BaseByteToModel.getModelSign(bytedata);
			if(sign == SyncConstants.LOGIN_SIGN) {
				System.out.println("API服务器认证成功");
			} else {
				SocketService sservice = new SocketService(sign);
				Dto result = sservice.updateModelData(data);
				byte[] datapackage = sservice.createBackData(result); 
				// A null reply package means nothing is sent back for that block.
				if(datapackage != null)
					session.write(datapackage);
			}
		}
	}
	
	/**
	 * 连接断开时关闭会话并启动重连
	 * 
	 * @param session
	 */
	@Override
	public void sessionClosed(IoSession session) {
		System.out.println("客户端与服务端断开连接.....");
		session.close(true);
		// Waits for the close to finish before the flag is cleared and a reconnect thread starts.
		session.getCloseFuture().awaitUninterruptibly();
		//设置socket 连接标志为false
		SocketController.setIsConnect(false);
		refreshLine(session);
	}
	
	/**
	 * 连接创建的时候执行
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		// 在连接创建的时候就将空闲时间设置成60s
        session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, FREE_TIME);
        // The login packet is the first thing written on the session, and the connected flag is
        // set before it is queued.
        String bizline = ApiConstants.API_BIZ_LINE;
        LoginByte loginByte =  new LoginByte();
        byte[] data = loginByte.createData(bizline);
        
		//设置socket 连接标志为true
		SocketController.setIsConnect(true);
		session.write(data);	
	}

	/**
	 * 重新连接
	 * 
	 * @param session
	 */
	public void refreshLine(IoSession session) {
		ReconnectionThread reconnect = new ReconnectionThread();
		reconnect.start();
	}
	
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		String bizline = ApiConstants.API_BIZ_LINE;

		// BOTH_IDLE fires after 60 seconds with neither reads nor writes; the heartbeat write
		// resets that timer, so one heartbeat goes out per silent minute.
		if (status == IdleStatus.BOTH_IDLE) {
			/** 向服务器发送心跳包 */
			for (int i = 0; i < 1; i++) {
				HeartBeatByte heart =  new HeartBeatByte();
				byte[] bytes = heart.createData(bizline);
				session.write(bytes);
			}
		}
	}
    
    public String getTime() {
    	// A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
    	// between threads.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	return sdf.format(new Date());
	}
}
