/*
 * Reports whether the socket sync, MQ sync and queue MQ receiver are connected, coding each as 1
 * if so and 2 if not, in a JSON text with the time and business line. The text is framed as sign
 * 1, body length and body, and the inherited createData adds head, end and CRC bytes.
 */
package com.gv.monitor.databyte;

import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.ByteUtil;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.syncdata.activiemq.MqController;
import com.gv.epg.syncdata.socket.SocketController;
import com.gv.epg.ucapi.mqqueue.recevie.MqQueueReceController;
import com.gv.monitor.databyte.base.MoniBaseDataByte;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonitorEpgStatusByte extends MoniBaseDataByte  {


	public byte[] createData(String bizline){

		// With all three connected the body starts {"syncmina":1,"syncmq":1,"queuemq":1, followed
		// by time and bizline.
		Boolean minaIsConnect =SocketController.getIsConnect();
		Boolean mqIsConnect = MqController.getIsConnect();
		Boolean queueMqIsConnect =MqQueueReceController.getIsConnect();
		
		int minaIsConnectNum =1;
		int mqIsConnectNum =1;
		int queueMqIsConnectNum =1;
		if(!minaIsConnect){
			minaIsConnectNum =2;
		}
		if(!mqIsConnect){
			mqIsConnectNum = 2;
		}
		if(!queueMqIsConnect){
			queueMqIsConnectNum =2;
		}
		Date now =DateUtil.getCurrentTime();
		String nowdate = DateUtil.parseDateTime(now);
		StringBuffer sb = new StringBuffer();
		sb.append("{\"syncmina\":");sb.append(minaIsConnectNum);
		sb.append(",\"syncmq\":");sb.append(mqIsConnectNum);
		sb.append(",\"queuemq\":");sb.append(queueMqIsConnectNum);
		sb.append(",\"time\":\"");sb.append(nowdate);
		sb.append("\",\"bizline\":\"");sb.append(ApiConstants.API_BIZ_LINE);
		sb.append("\"}");
		
		
		
		List<byte[]> bytes = new ArrayList<byte[]>();
		byte signbyte[]= {1};  //签名!~	
		bytes.add(signbyte);    //签名
		// getBytes uses the platform default charset, and the length is taken from this same
		// array, so it counts bytes, not characters.
		byte bodybyte[] = sb.toString().getBytes();//主体body 
		int bodylen = bodybyte.length;                           //主体body的长度!~
		byte bodylenbyte[] = ByteUtil.intToByteArray(bodylen);   //主体body转换成byte的长度 
		bytes.add(bodylenbyte);							   //主体body的长度byte数组
		bytes.add(bodybyte);	//主体body的body						  
		return this.createData(bytes);
	}
	
}
