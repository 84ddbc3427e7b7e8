/*
 * Handles a user's device requests by changing Redis at once through DeviceDao and then passing a
 * TaskParam to UcApiService, which runs the matching DeviceTask method. save generates a local
 * code, refuses a hardware number that is already bound, stores the device with status 1, and
 * passes it on to DeviceTask.save. update checks that every given code exists, applies status and
 * name changes, and passes them on to DeviceTask.update. list returns the user's devices,
 * optionally filtered by status. Each method reports its outcome in the returned Dto's "status"
 * entry.
 */
package com.gv.epg.model.device.service;

import com.gv.core.datastructure.Dto;
import com.gv.core.exception.ServiceException;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.GvucepgUtil;
import com.gv.epg.model.device.dao.DeviceDao;
import com.gv.epg.model.device.task.DeviceTask;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.ucapi.UcApiService;
import com.gv.epg.ucapi.thread.TaskParam;

import java.util.List;

/**
 * 用户终端服务
 */
public class EpgDeviceService {
	private UcApiService api = new UcApiService();
	private DeviceDao deviceDao = new DeviceDao();
	
	@SuppressWarnings("unchecked")
	public Dto save(Dto dto)throws ServiceException{
		//本地生成设备code
		String code = GvucepgUtil.createCode();
		String usercode = (String)dto.get("usercode");
		String devicename = (String)dto.get("devicename");
		String syscode = (String)dto.get("syscode");
		String type = (String)dto.get("type");
		String bizline = (String)dto.get("bizline");
		String terminal = (String)dto.get("terminal");
		
		
		//判断设备号
		boolean isBound = deviceDao.checkDeviceNumIsBind(type, syscode);
		if(isBound){
			// On a duplicate nothing is written and no task runs.
			dto.put("status", ApiConstants.STATUS_DEVICE_ALREADY_EXIST);
			return dto;
		}else{
			//redis入库新增号码
			UcEpgUserDevice userDevice = new UcEpgUserDevice();
			userDevice.setBizline(type);
			userDevice.setCode(code);
			userDevice.setCreateTime(DateUtil.getCurrentTime());
			userDevice.setDevicename(devicename);
			userDevice.setStatus(1);
			userDevice.setSyscode(syscode);
			userDevice.setUpdateTime(DateUtil.getCurrentTime().getTime());
			userDevice.setUserCode(usercode);
			// The device is stored before the task is started, because DeviceTask.save looks it up
			// by code and does nothing if it is absent.
			deviceDao.save(userDevice);
			
			//入队列
			TaskParam param = new TaskParam();
			param.set("code", code);
			param.set("usercode", usercode);
			param.set("devicename", devicename);
			param.set("syscode", syscode);
			param.set("type", type);
			param.set("bizline", bizline);
			param.set("terminal", terminal);
			
			
			// DeviceTask.save later copies createtime and updatetime from the XML in its "msg"
			// entry onto this stored record.
			api.execute(DeviceTask.class, "save", param);
			dto.put("userDevice", userDevice);
			dto.put("status", ApiConstants.STATUS_SUCCEED);
			return dto;
		}
		

	}
	
	@SuppressWarnings("unchecked")
	public Dto update(Dto dto)throws ServiceException{
		//获取参数
		String usercode = (String) dto.get("usercode");
		String codes = (String) dto.get("codes");
		String status = (String) dto.get("status");
		String devicename = (String) dto.get("devicename");
		String bizline = (String) dto.get("bizline");
		String terminal = (String) dto.get("terminal");
		
		//验证设备code
		String[] codesArray = codes.split(";");
		UcEpgUserDevice userDevice = null;
		// All codes are validated before any change, so one unknown code in "a1;zz" fails the
		// whole request with nothing written and no task started.
		for (String code : codesArray) {
			userDevice = deviceDao.get(code);
			if(userDevice==null){
				dto.put("status", ApiConstants.STATUS_DEVICE_INVALIDATION);
				return dto;
				
			}
		}
		dto.put("codes", codes);
		dto.put("status", status);
		dto.put("devicename", devicename);
		//redis更新
		deviceDao.updateInfo(dto);
		
		//加入队列
		TaskParam param = new TaskParam();
		param.set("codes", codes);
		param.set("usercode", usercode);
		param.set("devicename", devicename);
		param.set("status", status);
		param.set("bizline", bizline);
		param.set("terminal", terminal);
		
		api.execute(DeviceTask.class, "update", param);
		
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;

	}
	@SuppressWarnings("unchecked")
	public Dto list(Dto dto)throws ServiceException{
		//获取参数
		String usercode = (String) dto.get("usercode");
		dto.put("usercode", usercode);
		
		// DeviceDao.list reads "usercode" and an optional "status" filter from this Dto.
		List list = deviceDao.list(dto);
		dto.put("list", list);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}
}
