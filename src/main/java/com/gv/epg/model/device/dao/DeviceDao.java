/*
 * Keeps user devices in Redis under three key families. DEVICE:<code> holds the serialized device
 * object, USER_DEVICE:<usercode> is a list of that user's device codes, and
 * DEVICE_NUM:<bizline>:<syscode> maps a hardware number in a business line to the one device code
 * bound to it. save writes all three keys, while update rewrites only the object. updateInfo and
 * saveOrUpdate change or remove entries across the keys, and get, list and checkDeviceNumIsBind
 * read them back.
 */
package com.gv.epg.model.device.dao;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.pojo.UcEpgUserDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeviceDao implements Serializable{

private static final long serialVersionUID = -2152817614946614201L;
	
	/**
	 * 保存device
	 * @param userDevice
	 */
	public void save(UcEpgUserDevice userDevice){
		String key1 = new StringBuilder("DEVICE:")
									.append(userDevice.getCode())
									.toString();
		RedisClient.setObj(key1, userDevice);
		
		String key2 = new StringBuilder("USER_DEVICE:")
									.append(userDevice.getUserCode())
									.toString();
		// lpush adds the code at the list head, so newer devices come first in list results, and
		// saving one code twice pushes it twice.
		RedisClient.lpush(key2, userDevice.getCode());								
		
		
		String key3 = new StringBuilder("DEVICE_NUM:")
									.append(userDevice.getBizline())
									.append(":")
									.append(userDevice.getSyscode())
									.toString();
		// This overwrites any earlier binding for the same bizline and syscode, so callers check
		// checkDeviceNumIsBind first.
		RedisClient.set(key3, userDevice.getCode());
		
	}
	
	/**
	 * 更新device
	 * @param userDevice
	 */
	public void update(UcEpgUserDevice userDevice){
		// Only the DEVICE: object is replaced. The user list and the DEVICE_NUM binding keep what
		// save wrote, so changed usercode, bizline or syscode values are not reflected there.
		String key1 = new StringBuilder("DEVICE:")
									.append(userDevice.getCode())
									.toString();
		RedisClient.setObj(key1, userDevice);
		
		
	}
	
	/**
	 * 设备状态更新
	 * @param dto
	 */
	public void updateInfo(Dto dto){
		String codes = (String) dto.get("codes");
		Integer status = dto.getAsInteger("status");
		String devicename = (String) dto.get("devicename");
		// codes is semicolon-separated, so "a1;b2" yields two codes, and it must not be null.
		String[] codesArray = codes.split(";");
		UcEpgUserDevice userDevice = null;
		
		for (String code : codesArray) {
			userDevice = get(code);
			// Codes with no stored device are skipped without error.
			if(userDevice!=null){
				String key = new StringBuilder("DEVICE:")
										.append(code)
										.toString();
				if(status!=null){
					userDevice.setStatus(status);
					// Status -1 means deleted. The object and the user's list entry are removed,
					// the binding is removed too when it still names this code, and the rename
					// below is skipped.
					if(status==-1){
						//若状态为删除,就清除redis
						RedisClient.delObj(key);
						RedisClient.ldel("USER_DEVICE:"+userDevice.getUserCode(), code);
						String syscodeKey = "DEVICE_NUM:"+userDevice.getBizline()+":"+userDevice.getSyscode();
						// Comparing first means a binding that another device has since taken over
						// is left in place.
						if(code.equals(RedisClient.get(syscodeKey))){
							RedisClient.delete(syscodeKey);
						}
						continue;
					}
				}
				//设置名字只有单设备可用
				if(devicename!=null&&codesArray.length==1){
					userDevice.setDevicename(devicename);
				}
				
				RedisClient.setObj(key, userDevice);
			}
		}
	}
	
	/**
	 * 用户终端列表查询
	 * @param dto
	 * @return
	 */
	public List list(Dto dto){
		String usercode = (String) dto.get("usercode");
		Integer status = dto.getAsInteger("status");
		String key1 = new StringBuilder("USER_DEVICE:")
									.append(usercode)
									.toString();
		// The range 0 to -1 reads the whole list, with the most recently pushed code first.
		List<String> deviceCodeList = RedisClient.lrange(key1, 0L, -1L);
		List<UcEpgUserDevice> list = new ArrayList<>();
		for (String deviceCode : deviceCodeList) {
			UcEpgUserDevice userDevice = (UcEpgUserDevice) RedisClient.getObj(new StringBuilder("DEVICE:")
											.append(deviceCode)
											.toString());
			// With a status filter only exact matches are kept, so status 1 drops devices marked
			// -1. Without a filter, every listed device is returned.
			if(status!=null){
				if(userDevice.getStatus().intValue()==status.intValue()){
					list.add(userDevice);
				}
			}else{
				list.add(userDevice);
			}
		}
		return list;
		
	}
	
	/**
	 * 设备号判断是否已经绑定
	 * @param bizline
	 * @param deviceCode
	 * @return
	 */
	public boolean checkDeviceNumIsBind(String bizline,String deviceCode){
		String key = new StringBuilder("DEVICE_NUM:")
											.append(bizline)
											.append(":")
											.append(deviceCode)
											.toString();
		// Any stored value for the key counts as bound.
		if(RedisClient.get(key)!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * 获得单条
	 * @param deviceCode
	 * @return
	 */
	public UcEpgUserDevice get(String deviceCode){
		String key = new StringBuilder("DEVICE:")
				.append(deviceCode)
				.toString();
		// Returns null when no object is stored for the code.
		return (UcEpgUserDevice) RedisClient.getObj(key);
	}
	
	/**
	 * 保存或更新，数据同步接口用
	 * @param dto
	 */
	public void saveOrUpdate(Dto dto){
		UcEpgUserDevice device = (UcEpgUserDevice) dto.get("device");
		// A sync message without a device or without a status changes nothing.
		if(device!=null&&device.getStatus()!=null){
			String deviceCode = device.getCode();
			String syscode = device.getSyscode();
			String bizline = device.getBizline();
			
			String key = new StringBuilder("DEVICE:")
												.append(deviceCode)
												.toString();
			String usercode = device.getUserCode();
			String userKey = new StringBuilder("USER_DEVICE:")
								.append(usercode)
								.toString();
			String syscodeKey = new StringBuilder("DEVICE_NUM:")
												.append(bizline)
												.append(":")
												.append(syscode)
												.toString();
			
			// Deletion mirrors updateInfo: it removes the object and the list entry, and removes
			// the binding only if it names this code.
			if(device.getStatus()==-1){
				//若是删除状态，就做删除
				RedisClient.delObj(key);
				RedisClient.ldel(userKey, deviceCode);
				if(deviceCode.equals(RedisClient.get(syscodeKey))){
					RedisClient.delete(syscodeKey);
				}
			}else{
				// The incoming object is stored first, and the current DEVICE_NUM binding then
				// decides whether the list and the binding change.
				RedisClient.setObj(key, device);
				String oldcode = RedisClient.get(syscodeKey);
				if(oldcode!=null&&!oldcode.equals("")){
					//不为空再对比
					if(!oldcode.equals(deviceCode)){
						String oldKey = new StringBuilder("DEVICE:")
												.append(oldcode)
												.toString();
						RedisClient.delete(oldKey);
						RedisClient.ldel(userKey, oldcode);
						RedisClient.lpush(userKey, deviceCode);
						RedisClient.set(syscodeKey, deviceCode);
					}
				}else{
					//说明是新的
					RedisClient.lpush(userKey, deviceCode);
					RedisClient.set(syscodeKey, deviceCode);
				}
			}
		}
		
	}
	
	
}
