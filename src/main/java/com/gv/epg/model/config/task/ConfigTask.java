/*
 * Task class run through BaseTask that holds an AccountDao and declares the relative path string
 * for its save action.
 */
package com.gv.epg.model.config.task;

import com.gv.core.datastructure.Dto;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.ucapi.thread.BaseTask;

public class ConfigTask extends BaseTask{
	private AccountDao dao= new AccountDao();
	public String saveUrl = "/api/vbaccountadd";
	
	
	
	public void save(Dto dto){
		
	}
	
	
	
}
