package com.gv.epg.syncdata.socket.service;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.model.account.bytedata.AccountByteToModel;
import com.gv.epg.model.config.bytedata.ConfigByteToModel;
import com.gv.epg.model.device.bytedata.DeviceByteToModel;
import com.gv.epg.model.friend.bytedata.FriendByteToModel;
import com.gv.epg.model.user.bytedata.TokenByteToModel;
import com.gv.epg.model.user.bytedata.UserByteToModel;
import com.gv.monitor.databyte.base.MoniBaseDataByte;

import net.sf.json.JSONObject;

/**
 * 同步数据处理: 按包的标志把数据存入Redis, 并生成回执包
 */
public class SocketService {

	/**
	 * Selects the model and is echoed as the sign of the acknowledgement.
	 */
	private byte sign;

	public SocketService(byte sign) {
		this.sign = sign;
	}

	/**
	 * Applies the frame through the ByteToModel of this sign; null for a sign with none.
	 */
	public Dto updateModelData(byte[] data) throws Exception {
		ByteToModel model = getByteToModel();
		return model == null ? null : model.byteToModel(data);
	}

	/**
	 * A new model on each call. An unknown sign gives null, so updateModelData returns null and
	 * createBackData then returns null.
	 */
	private ByteToModel getByteToModel() {
		switch (sign) {
		case SyncConstants.USER_SYNC_SIGN:
			return new UserByteToModel();
		case SyncConstants.FRIEND_SYNC_SIGN:
			return new FriendByteToModel();
		case SyncConstants.DEVICE_SYNC_SIGN:
			return new DeviceByteToModel();
		case SyncConstants.BOSS_SYNC_SIGN:
			return new AccountByteToModel();
		case SyncConstants.TOKEN_SYNC_SIGN:
			return new TokenByteToModel();
		case SyncConstants.CONFIG_SYNC_SIGN:
			return new ConfigByteToModel();
		default:
			return null;
		}
	}

	/**
	 * The acknowledgement of an applied frame, same sign: status, bizline, the sid the frame's
	 * data carried and the time. Null for a null dto.
	 */
	public byte[] createBackData(Dto dto) {
		if (dto == null) {
			return null;
		}
		// The frame's parsed body as the model left it. Without it, the sid goes out as an empty
		// string.
		JSONObject data = (JSONObject) dto.get("jsonObj");
		JSONObject body = new JSONObject();
		// status is always STATUS_SUCCESS, sent as text like every other field.
		body.put("status", String.valueOf(SyncConstants.STATUS_SUCCESS));
		// bizline is this side's API_BIZ_LINE, not the one in the frame.
		body.put("bizline", ApiConstants.API_BIZ_LINE);
		body.put(SyncConstants.RESULT_SID_SIGN, data == null ? "" : data.optString(SyncConstants.RESULT_SID_SIGN));
		body.put("time", String.valueOf(System.currentTimeMillis()));
		return new MoniBaseDataByte().createData(sign, body.toString());
	}
}
