/*
 * Binds an account to a user and lists a user's accounts, reading inputs from the same Dto it
 * returns with a "status" entry. save refuses an account string that already has a code. Otherwise
 * it stores the account through AccountDao and passes the details to AccountTask through
 * UcApiService. list delegates the lookup and filter to AccountDao.list.
 */
package com.gv.epg.model.account.service;

import com.gv.core.datastructure.Dto;
import com.gv.core.exception.ServiceException;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.model.account.task.AccountTask;
import com.gv.epg.pojo.UcEpgUserAccount;
import com.gv.epg.ucapi.UcApiService;
import com.gv.epg.ucapi.thread.TaskParam;

import java.util.List;

public class EpgAccountService {

	private AccountDao accountDao;
	private UcApiService api;

	public EpgAccountService() {
		accountDao = new AccountDao();
		api = new UcApiService();
	}

	public Dto save(Dto dto) throws ServiceException {
		String bizline = (String) dto.get("bizline");
		String terminal = (String) dto.get("terminal");
		UcEpgUserAccount userAccount = (UcEpgUserAccount) dto.get("userAccount");

		// Any code in the "VB_E:" hash means the account string is already bound, so nothing is
		// written and that status is returned.
		String accountCode = accountDao.getCodeByAccount(userAccount.getAccount());
		if (accountCode != null) {
			dto.put("status", ApiConstants.STATUS_VBACCOUNT_ALREADY_BIND);
			return dto;
		}

		accountDao.save(userAccount);
		
		TaskParam param = new TaskParam();
		param.set("code", userAccount.getCode());
		param.set("usercode", userAccount.getUserCode());
		param.set("account", userAccount.getAccount());
		param.set("bizline", bizline);
		param.set("terminal", terminal);

		// The Redis write happens first, so the binding is already stored when the task is handed
		// on by class and method name.
		api.execute(AccountTask.class, "save", param);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

	public Dto list(Dto dto) throws ServiceException {
		String usercode = (String) dto.get("usercode");
		// codes may be null, in which case every account of the user is returned.
		String codes = (String) dto.get("codes");

		List list = accountDao.list(usercode, codes);
		dto.put("list", list);
		dto.put("status", ApiConstants.STATUS_SUCCEED);
		return dto;
	}

}
