/*
 * Turns a byte payload from data synchronisation into a stored device record. byteToModel asks the
 * base class to parse the body into a Dto that must hold a "jsonObj" JSONObject. getModelData then
 * maps its fields onto a UcEpgUserDevice kept under "device". DeviceDao.saveOrUpdate finally
 * writes, replaces or deletes the record according to its status.
 */
package com.gv.epg.model.device.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.device.dao.DeviceDao;
import com.gv.epg.pojo.UcEpgUserDevice;

import java.util.Date;

import net.sf.json.JSONObject;

public class DeviceByteToModel extends BaseByteToModel implements ByteToModel{

	@SuppressWarnings("unchecked")
	@Override
	public Dto byteToModel(byte[] data) throws Exception {
		dto = getBodyObj(data);
		DeviceDao dao = new DeviceDao();
		// getModelData must run before saveOrUpdate, because saveOrUpdate reads "device" and
		// silently ignores a missing device or one with a null status.
		dto = getModelData(dto);
		dao.saveOrUpdate(dto);
		return dto;
	}

	@SuppressWarnings("unchecked")
	public Dto getModelData(Dto dto) {
		JSONObject json = (JSONObject) dto.get("jsonObj");
		String code = ValueUtil.getString(json.getString("code"));
		String usercode = ValueUtil.getString(json.getString("usercode"));
		String name = ValueUtil.getString(json.getString("name"));
		Long updatetime = ValueUtil.getLong(json.getString("updatetime"));
		// The JSON "type" becomes the device bizline, so the DEVICE_NUM binding key is built from
		// it.
		String type = ValueUtil.getString(json.getString("type"));
		String syscode = ValueUtil.getString(json.getString("syscode"));
		Integer status = ValueUtil.getInt(json.getString("status"));
		String createtimestr = ValueUtil.getString(json.getString("createtime"));
		// createtime becomes a Date here, while updatetime stays a long number.
		Date createtime = DateUtil.parseDateTime(createtimestr);
		
		UcEpgUserDevice device = new UcEpgUserDevice();
		device.setCode(code);
		device.setUserCode(usercode);
		device.setUpdateTime(updatetime);
		device.setStatus(status);
		device.setUserCode(usercode);
		device.setDevicename(name);
		device.setSyscode(syscode);
		device.setCreateTime(createtime);
		device.setBizline(type);
		dto.put("device", device);
		return dto;
	}

}
