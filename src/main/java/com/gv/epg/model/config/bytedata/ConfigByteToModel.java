/*
 * Turns a byte payload into a configuration change and applies it. The JSON under "jsonObj" is
 * copied field by field into the Dto as strings. ConfigDao.saveOrUpdate then writes or removes the
 * entry in Redis and in the in-memory maps.
 */
package com.gv.epg.model.config.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.config.dao.ConfigDao;

import net.sf.json.JSONObject;

public class ConfigByteToModel extends BaseByteToModel implements ByteToModel {

	@Override
	public Dto byteToModel(byte[] data) throws Exception {
		dto = getBodyObj(data);
		
		ConfigDao dao = new ConfigDao();
		// 将JSON的数据对应放入Dto里面
		dto = getModelData(dto);
		// 将更新后的Model信息，回存到Redis中
		dao.saveOrUpdate(dto);
		return dto;
	}

	public Dto getModelData(Dto dto) {
		JSONObject json = (JSONObject) dto.get("jsonObj");
		// These keys drive ConfigDao.update: status "-1" means delete, and type "0" selects the
		// global config rather than a business line.
		dto.put("status", ValueUtil.getString(json.getString("status")));
		dto.put("type", ValueUtil.getString(json.getString("type")));
		dto.put("name", ValueUtil.getString(json.getString("name")));
		dto.put("value", ValueUtil.getString(json.getString("value")));
		dto.put("bizline", ValueUtil.getString(json.getString("bizline")));
		return dto;
	}
}
