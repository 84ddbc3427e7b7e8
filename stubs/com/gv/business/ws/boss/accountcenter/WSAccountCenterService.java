/*
 * Stand-in for the BOSS account centre (a remote account service that cannot be had here): a plain
 * account book kept in memory, answering with the codes the EPG reads.
 */
package com.gv.business.ws.boss.accountcenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WSAccountCenterService {

	/** syncregister: a new account. */
	public static final int REGISTER_NEW = 0;
	/** syncregister: the account existed and its password was updated. */
	public static final int REGISTER_UPDATED = 3;
	/** syncudtaccount: the account was updated. */
	public static final int UPDATE_DONE = 1;
	/** syncudtaccount: no such account. */
	public static final int UPDATE_UNKNOWN = 2;

	/** account to {password, status} */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();

	public ResponseDto syncregister(String account, String pwd, int active) {
		String[] old = accounts.put(account, new String[] { pwd, String.valueOf(active) });
		return new ResponseDto(old == null ? REGISTER_NEW : REGISTER_UPDATED);
	}

	/** A null password or status leaves that field as it is. */
	public ResponseDto syncudtaccount(String account, String pwd, Integer status) {
		String[] entry = accounts.get(account);
		if (entry == null) {
			return new ResponseDto(UPDATE_UNKNOWN);
		}
		if (pwd != null) {
			entry[0] = pwd;
		}
		if (status != null) {
			entry[1] = String.valueOf(status);
		}
		return new ResponseDto(UPDATE_DONE);
	}
}
