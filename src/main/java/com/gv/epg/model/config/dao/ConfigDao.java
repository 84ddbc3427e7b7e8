/*
 * Maintains configuration entries both in Redis and in the static maps of ApiConstants. update
 * routes each change: type "0" goes to the global hash "EPG_CONFIG:". Any other type goes to a
 * per-line hash "BIZLINE_CONFIG:" plus the bizline, with "BIZLINE_INDEX:" recording which lines
 * exist. A status of "-1" removes the entry and anything else stores it. getBizConfig and
 * getAllBizline return an empty map where Redis gives null.
 */
package com.gv.epg.model.config.dao;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.api.ApiCache;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.ApiConstants;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 配置数据DAO
 * </p>
 */
@Service
public class ConfigDao {

	public void update(Dto dto) {
		String status = (String) dto.get("status");
		String type = (String) dto.get("type");
		String name = (String) dto.get("name");
		String value = (String) dto.get("value");
		String bizline = dto.getAsString("bizline");

		if (type != null&& type.equals("0")) {
			String key = "EPG_CONFIG:";

			if (status != null && status.equals("-1")) {
				RedisClient.hdel(key, name);
				ApiConstants.epgConfigMap.remove(name);
			} else {
				RedisClient.hset(key, name, value);
				ApiConstants.epgConfigMap.put(name, value);
			}
		} else {
			// A non-global change with a null or empty bizline is ignored entirely.
			if (bizline != null && !bizline.equals("")) {
				// The line's in-memory map is created on first use, so the get(bizline) calls
				// below never return null.
				if (ApiConstants.bizConfigMap.get(bizline) == null) {
					Map<String, String> bizmap = new HashMap<String, String>();
					ApiConstants.bizConfigMap.put(bizline, bizmap);
				}

				String key = "BIZLINE_CONFIG:" + bizline;
				if (status != null && status.equals("-1")) {
					RedisClient.hdel(key, name);
					ApiConstants.bizConfigMap.get(bizline).remove(name);
					// Once the last in-memory entry for the line is gone, the line is dropped from
					// the index.
					if(ApiConstants.bizConfigMap.get(bizline).size()==0){
						RedisClient.hdel("BIZLINE_INDEX:", bizline);
					}
				} else {
					RedisClient.hset(key, name, value);
					ApiConstants.bizConfigMap.get(bizline).put(name, value);
					RedisClient.hset("BIZLINE_INDEX:",
							bizline, bizline);
					
					String reg = "(language.default|language.support"
							+ "|language.email.activate.title|language.email.activate.content"
							+ "|language.email.findpwd.title|language.email.findpwd.content"
							+"|uc.web.findpwd.url|uc.web.active.url|qr.code.login.url)";
					// Changes to language, email text or login URL settings also refresh the
					// cached email data for this line.
					if(name.matches(reg)){
						ApiCache.getInstance().updateEmail(bizline);
					}
				}
			}
		}
	}
	
	public Map<String, String> getEpgConfig(){
		String key = "EPG_CONFIG:";
		return RedisClient.hgetAll(key);
	}
	
	public Map<String, String> getBizConfig(String bizline){
		String key = "BIZLINE_CONFIG:" + bizline;
		
		Map<String, String> config = RedisClient
				.hgetAll(key);
		
		if(config == null){
			config = new HashMap<String, String>();
		}
		
		return config;
	}


	public Map<String, String> getAllBizline() {
		Map<String, String> map = RedisClient.hgetAll("BIZLINE_INDEX:");
		if (map == null) {
			map = new HashMap<String, String>();
		}
		return map;
	}

	public void saveOrUpdate(Dto dto) {
		update(dto);
	}
}
