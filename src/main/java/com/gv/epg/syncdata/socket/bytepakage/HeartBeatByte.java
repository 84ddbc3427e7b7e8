/*
 * Builds a heartbeat frame whose body is the same bizline JSON the login frame uses, under the
 * heartbeat sign.
 */
package com.gv.epg.syncdata.socket.bytepakage;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.monitor.databyte.base.MoniBaseDataByte;

/**
 * 心跳包: 业务线以JSON发送
 */
public class HeartBeatByte extends MoniBaseDataByte {

	public byte[] createData(String bizline) {
		return createData(SyncConstants.HEART_SIGN, LoginByte.bizlineBody(bizline));
	}
}
