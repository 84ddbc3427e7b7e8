/*
 * Keeps user accounts in Redis under three structures: each account object under "VB:" plus its
 * code, a per-user list of account codes under "USER_VB_E:" plus the user code, and one shared
 * hash "VB_E:" that maps the account string to its code. save writes all three, while update
 * rewrites only the object. saveOrUpdate applies an incoming change or deletion and keeps the list
 * and the hash in step. The read methods follow these links from a user or an account string to
 * the stored objects.
 */
package com.gv.epg.model.account.dao;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.pojo.UcEpgUserAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 用户数据DAO
 * </p>
 */
@Service
public class AccountDao implements Serializable {

	private static final long serialVersionUID = -8382427259569163830L;

	/**
	 * 保存用户信息
	 */
	public void save(UcEpgUserAccount userAccount) {

		// 保存用户信息
		String key = "VB:" + userAccount.getCode();
		RedisClient.setObj(key, userAccount);

		// 保存 USER_VB_E:
		String key2 = "USER_VB_E:" + userAccount.getUserCode();
		// lpush puts the newest code at the head of the list, which is what getDefault reads.
		RedisClient.lpush(key2, userAccount.getCode());

		// 保存 VB_E:
		RedisClient.hset("VB_E:", userAccount.getAccount(),
				userAccount.getCode());
	}

	public void update(UcEpgUserAccount userAccount) {
		String key = "VB:" + userAccount.getCode();
		RedisClient.setObj(key, userAccount);
	}

	public List<UcEpgUserAccount> list(String userCode,
			String accoutnCodes) {
		List<UcEpgUserAccount> list = new ArrayList<UcEpgUserAccount>();

		// 取出用户列表
		String key1 = "USER_VB_E:" + userCode;
		List<String> codeList = RedisClient.lrange(key1, 0, -1);
		for (String code : codeList) {
			if (accoutnCodes != null) {
				// When accoutnCodes is non-null it acts as a semicolon-separated filter; for
				// example "a;b" keeps only codes a and b. A null value returns every code in the
				// list.
				String[] codeArray = accoutnCodes.split(";");
				boolean isExist = false;
				for (String code2 : codeArray) {
					if (code2.equals(code)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					continue;
				}
			}

			String key = "VB:" + code;
			UcEpgUserAccount userAccount = (UcEpgUserAccount) RedisClient
					.getObj(key);
			// Codes whose "VB:" object is missing are skipped rather than added as null.
			if (userAccount != null) {
				list.add(userAccount);
			}
		}
		return list;
	}

	public UcEpgUserAccount get(String code) {
		String key = "VB:" + code;
		return (UcEpgUserAccount) RedisClient.getObj(key);
	}

	public UcEpgUserAccount getDefault(String userEmail) {
		String usercodekey = "USER_E:" + userEmail;
		String userCode = RedisClient.get(usercodekey);
		UcEpgUserAccount userAccount = null;
		String key1 = "USER_VB_E:" + userCode;
		// The range 0..0 fetches only the head, that is, the most recently pushed account code.
		List<String> codeList = RedisClient.lrange(key1, 0, 0);
		if (codeList != null && codeList.size() == 1) {
			String key = "VB:" + codeList.get(0);
			userAccount = (UcEpgUserAccount) RedisClient.getObj(key);
		}
		return userAccount;
	}

	public String getCodeByAccount(String account) {
		String key = "VB_E:";
		return RedisClient.hget(key, account);
	}

	public void saveOrUpdate(Dto dto) {
		UcEpgUserAccount account = (UcEpgUserAccount) dto.get("account");
		if (account == null) {
			return;
		}
		String accountcode = account.getCode();
		String key = "VB:" + accountcode;
		String usercode = account.getUserCode();
		String userKey = "USER_VB_E:" + usercode;
		String emailkey = "VB_E:";
		// A status of -1 removes all three entries for this account.
		if (account.getStatus() == -1) {
			RedisClient.delObj(key);
			RedisClient.ldel(userKey, accountcode);
			RedisClient.hdel(emailkey, account.getAccount());
		} else {
			RedisClient.setObj(key, account);
			String email = account.getAccount();
			String oldcode = RedisClient.hget(emailkey, email);
			// The account string has no code yet, so the new code is linked into the user list and
			// the hash.
			if (oldcode == null || oldcode.equals("")) {
				RedisClient.lpush(userKey, accountcode);
				RedisClient.hset(emailkey, email, accountcode);
			} else {
				// If the string was bound to a different code, the old object and its list entry
				// are dropped before the new code takes over. When the code is the same, only the
				// object write above was needed.
				if (!oldcode.equals(accountcode)) {
					String oldKey = "VB:" + oldcode;
					RedisClient.delete(oldKey);
					RedisClient.ldel(userKey, oldcode);
					RedisClient.lpush(userKey, accountcode);
					RedisClient.hset(emailkey, email, accountcode);
				}
			}
		}
	}
}
