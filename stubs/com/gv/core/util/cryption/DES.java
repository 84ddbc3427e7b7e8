/*
 * Stand-in for the maker's core library (com.gv.core): DES encryption through javax.crypto, whose
 * output goes into mail links, so it is written in URL-safe Base64.
 */
package com.gv.core.util.cryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

	private static final byte[] KEY = "gvucepg!".getBytes(StandardCharsets.US_ASCII);

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
