package com.gv.epg.syncdata.socket.bytepakage;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.monitor.databyte.base.MoniBaseDataByte;

import net.sf.json.JSONObject;

/**
 * 登陆包: 业务线以JSON发送
 */
public class LoginByte extends MoniBaseDataByte {

	public byte[] createData(String bizline) {
		return createData(SyncConstants.LOGIN_SIGN, bizlineBody(bizline));
	}

	/** {"bizline":业务线}, the body of the login and heartbeat frames */
	static String bizlineBody(String bizline) {
		JSONObject body = new JSONObject();
		body.put("bizline", bizline);
		return body.toString();
	}
}
