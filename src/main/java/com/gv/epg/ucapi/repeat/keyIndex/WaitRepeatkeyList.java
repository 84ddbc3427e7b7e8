/*
 * Keeps task ids in one Redis hash per tm value, each id stored as both field and value; get reads
 * a whole hash and then deletes its key, so the next get for that tm starts empty.
 */
package com.gv.epg.ucapi.repeat.keyIndex;

import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.ApiConstants;

import java.util.Map;

public class WaitRepeatkeyList {
	
	public void add(Integer tm){
		
	}
	
	public void put(Integer tm,String tId){
		RedisClient.hset("VISIT_API_QUEUE_INDEX:"+tm,tId,tId);
		
	}
	
	public Map<String,String> get(Integer tm){
		Map<String,String> tids = RedisClient.hgetAll("VISIT_API_QUEUE_INDEX:"+tm);
		RedisClient.delete("VISIT_API_QUEUE_INDEX:"+tm);
		return tids;
	}
	
	public void remove(Integer tm,String tId){
		RedisClient.hdel("VISIT_API_QUEUE_INDEX:"+tm, tId);
	}
	
	
	public Integer size(){
		return ApiConstants.getVisitApiRepeatOverTime();
		
	}
	
	

}
