/*
 * Passes a config Dto to ConfigDao for updating, then marks that same Dto with the success status
 * and returns it to the caller.
 */
package com.gv.epg.model.config.service;

import com.gv.core.datastructure.Dto;
import com.gv.core.exception.ServiceException;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.model.config.dao.ConfigDao;
import com.gv.epg.ucapi.UcApiService;

/**
 * 配置
 */
public class EpgConfigService {
	private ConfigDao configDao = new ConfigDao();
	private UcApiService api;
	
	public Dto update(Dto dto)throws ServiceException{
		configDao.update(dto);
		
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		
		return dto;
	}
	
}
