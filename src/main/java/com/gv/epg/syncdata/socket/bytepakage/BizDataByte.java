package com.gv.epg.syncdata.socket.bytepakage;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.monitor.databyte.base.MoniBaseDataByte;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 业务数据包: {"data":[{"type":类型,"value":数据}]}, 与token同步包的包体相同,
 * 服务端可原样转给其他EPG
 */
public class BizDataByte extends MoniBaseDataByte {

	/**
	 * The dto's "map" must be a Map; without one the copy throws NullPointerException. The copy
	 * leaves the dto's own map unchanged.
	 */
	public byte[] createData(Dto dto) {
		JSONObject item = new JSONObject();
		item.put("type", dto.getAsString("type"));
		// a null value goes as an empty string: the receiving EPG reads every field as text
		Map<Object, Object> value = new HashMap<Object, Object>((Map<?, ?>) dto.get("map"));
		value.replaceAll((key, text) -> text == null ? "" : text);
		item.put("value", JSONObject.fromObject(value));
		JSONArray data = new JSONArray();
		data.add(item);
		JSONObject body = new JSONObject();
		body.put(SyncConstants.RESULT_DATA_SIGN, data);
		// Framed under BIZ_DATA_SIGN.
		return createData(SyncConstants.BIZ_DATA_SIGN, body.toString());
	}
}
