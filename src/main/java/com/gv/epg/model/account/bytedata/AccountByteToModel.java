/*
 * Turns a byte payload into a user-account model and writes it back to Redis. byteToModel takes
 * the Dto produced by getBodyObj, which must carry the parsed JSON under "jsonObj". getModelData
 * builds a UcEpgUserAccount from that JSON and stores it under "account". AccountDao.saveOrUpdate
 * then reads that key to store or delete the cached records.
 */
package com.gv.epg.model.account.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.bytedata.ByteToModel;
import com.gv.epg.common.util.DateUtil;
import com.gv.epg.common.util.ValueUtil;
import com.gv.epg.model.account.dao.AccountDao;
import com.gv.epg.pojo.UcEpgUserAccount;

import java.util.Date;

import net.sf.json.JSONObject;

public class AccountByteToModel extends BaseByteToModel implements ByteToModel {

	@Override
	public Dto byteToModel(byte[] data) throws Exception {
		// Reassigns the inherited dto field, so the instance keeps the last message it parsed.
		dto = getBodyObj(data);
		AccountDao dao = new AccountDao();
		// 将JSON的数据对应放入Dto里面
		dto = getModelData(dto);
		// 将更新后的用户信息，回存到Redis中
		dao.saveOrUpdate(dto);
		return dto;
	}

	public Dto getModelData(Dto dto) {
		JSONObject json = (JSONObject) dto.get("jsonObj");

		String code = ValueUtil.getString(json.getString("code"));
		String usercode = ValueUtil.getString(json.getString("usercode"));
		String account = ValueUtil.getString(json.getString("account"));
		Long updatetime = ValueUtil.getLong(json.getString("updatetime"));

		// Status is read with 1 as the fallback; a status of -1 makes saveOrUpdate delete the
		// account instead of storing it.
		Integer status = ValueUtil.getInt(json.get("status"), 1);
		String createtimestr = ValueUtil.getString(json.getString("createtime"));
		// createtime arrives as a string and is parsed to a Date here, while updatetime stays a
		// Long.
		Date createtime = DateUtil.parseDateTime(createtimestr);

		UcEpgUserAccount userAccount = new UcEpgUserAccount();
		userAccount.setCode(code);
		userAccount.setUserCode(usercode);
		userAccount.setAccount(account);
		userAccount.setUpdateTime(updatetime);
		userAccount.setCreateTime(createtime);
		userAccount.setStatus(status);

		dto.put("account", userAccount);

		return dto;

	}
}
