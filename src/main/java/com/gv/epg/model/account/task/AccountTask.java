/*
 * Task class that EpgAccountService names for the "save" action, holding an AccountDao and the
 * save endpoint path.
 */
package com.gv.epg.model.account.task;

import com.gv.core.datastructure.Dto;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.ucapi.thread.BaseTask;

public class AccountTask extends BaseTask {
	private AccountDao dao = new AccountDao();
	public String saveUrl = "/api/vbaccountadd";

	public void save(Dto dto) {
		
	}
}
