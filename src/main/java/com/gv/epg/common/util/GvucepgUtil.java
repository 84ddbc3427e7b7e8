package com.gv.epg.common.util;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.constants.ApiConstants;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 用户中心公用方法: 编码、token生成及注册即激活的终端判断
 */
public class GvucepgUtil {

	private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** A new unique code (user, device, account codes, sid, lid, task id). */
	public static String createCode() {
		// 32 upper-case hex characters: the UUID without its four hyphens.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * A random token of len characters for the token type (ApiConstants.REPEAT_API_TYPE_ACTIVE or
	 * REPEAT_API_TYPE_PWD); each type is drawn the same way.
	 */
	public static String createToken(String type, int len) {
		// 62 characters per position, so len 8 gives 62^8 tokens. len 0 gives an empty string, and
		// a negative len throws.
		StringBuilder token = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			token.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
		}
		return token.toString();
	}

	/** True when the dto's terminal registers without activation in its bizline's settings. */
	public static boolean registerAndActive(Dto dto) {
		String terminal = dto.getAsString("terminal");
		String terminals = ApiConstants.getBizConfig(dto.getAsString("bizline"), ApiConstants.REG_ACTIVE_TERMIMAL);
		// If there is no terminal or no configured list, the terminal is not treated as
		// register-and-active.
		if (terminal == null || terminals == null) {
			return false;
		}
		// SPLITE_SIGN is used as a regex. Entries are trimmed, but the terminal itself is compared
		// exactly, case included.
		for (String value : terminals.split(ApiConstants.SPLITE_SIGN)) {
			if (terminal.equals(value.trim())) {
				return true;
			}
		}
		return false;
	}
}
