/*
 * Task run after a device request. save reads code, createtime and updatetime from the XML in the
 * Dto's "msg" entry, copies both times onto the stored device and rewrites its DEVICE: object,
 * skipping codes that have no stored device.
 */
package com.gv.epg.model.device.task;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.XmlParse;
import com.gv.epg.model.device.dao.DeviceDao;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.ucapi.thread.BaseTask;

public class DeviceTask extends BaseTask{
	DeviceDao dao = new DeviceDao();
	public String saveUrl = "/api/devicebindadd";
	public String updateUrl = "/api/devicebindedit";
	
	public void save(Dto dto){
		String xml = (String) dto.get("msg");
		
		XmlParse parse = new XmlParse(xml);
		String code = parse.getElementText("device.code");
		String createTime = parse.getElementText("device.createtime");
		String updatetime = parse.getElementText("device.updatetime");
		UcEpgUserDevice userDevice = dao.get(code);
		if (userDevice == null) {
			return;
		}
		userDevice.setCreateTime(DateUtil.parseDateTime(createTime));
		// updatetime must be decimal long text, because parseLong throws on null or any other
		// text.
		userDevice.setUpdateTime(Long.parseLong(updatetime));
		
		dao.update(userDevice);
		
	}
	
	public void update(Dto dto){
		
		
	}
	
}
