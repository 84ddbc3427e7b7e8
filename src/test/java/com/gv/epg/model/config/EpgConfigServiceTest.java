/*
 * Drives EpgConfigService.update with global settings (type 0) and bizline settings (type 1) and
 * checks that each lands in Redis, in ApiConstants and, for language, mail and QR settings, in
 * ApiCache. The test is one sequence on a cleared Redis: the mail maps of a bizline stay empty
 * until its seven mail settings agree, and status -1 then removes every setting again.
 */
package com.gv.epg.model.config;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.epg.common.cache.api.ApiCache;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.model.config.service.EpgConfigService;

import org.junit.jupiter.api.Test;

/** Settings reach Redis, ApiConstants and ApiCache, and status -1 removes them. */
class EpgConfigServiceTest {

	EpgConfigService service = new EpgConfigService();

	/**
	 * Sends a setting with status 1 and asserts 200; type "0" goes with an empty bizline, any
	 * other type with shop2.
	 */
	void set(String type, String name, String value) {
		assertEquals("200", service.update(dto("type", type, "status", "1", "bizline", type.equals("0") ? "" : "shop2",
				"name", name, "value", value)).get("status"));
	}

	@Test
	void settingsReachRedisConstantsAndTheMailCache() {
		flushRedis();
		set("0", "mina.port", "19443");
		assertEquals("19443", hget("EPG_CONFIG:", "mina.port"));
		// ApiConstants returns the new port as an int right after the update.
		assertEquals(19443, ApiConstants.getMinaPort());

		set("1", "language.support", "en|de");
		set("1", "language.default", "de");
		set("1", "language.email.activate.title", "Activate|Aktivieren");
		set("1", "language.email.activate.content", "#url|#url");
		set("1", "uc.web.active.url", "http://a/en?c=#code|http://a/de?c=#code");
		set("1", "language.email.findpwd.title", "Reset|Zurücksetzen");
		set("1", "language.email.findpwd.content", "#url|#url");
		// the seventh mail setting completes the activation and recovery maps of the bizline
		assertNull(ApiCache.getInstance().getActiveMap("shop2").get("de"));
		set("1", "uc.web.findpwd.url", "http://f/en|http://f/de");
		// A bizline setting also enters its bizline in BIZLINE_INDEX:.
		assertEquals("shop2", hget("BIZLINE_INDEX:", "shop2"));
		// Values split on "|" in the order of language.support, so en gets Activate and de
		// Aktivieren; each map value is an array whose index 2 holds the address.
		assertEquals("Aktivieren", ApiCache.getInstance().getActiveMap("shop2").get("de")[0]);
		assertEquals("http://f/en", ApiCache.getInstance().getFindPwdMap("shop2").get("en")[2]);
		// An unsupported language, fr, falls back to the bizline default de; a supported one is
		// kept.
		assertEquals("de", ApiCache.getInstance().getLang("shop2", "fr"));
		assertEquals("en", ApiCache.getInstance().getLang("shop2", "en"));
		// a bizline not cached yet is read from Redis, and each bizline keeps its own default language
		assertNull(ApiConstants.getBizConfig("shop3", "language.default"));
		// Written directly because set always uses shop2; shop3 gets its own default, fr.
		service.update(dto("type", "1", "status", "1", "bizline", "shop3", "name", "language.default", "value", "fr"));
		// A null language also takes the bizline default.
		assertEquals("fr", ApiCache.getInstance().getLang("shop3", null));
		assertEquals("de", ApiCache.getInstance().getLang("shop2", "fr"));
		// one QR address serves every language
		set("1", "qr.code.login.url", "http://q/?lid=#lid");
		// A single value with no "|" is returned as it is for any language, e.g. de.
		assertEquals("http://q/?lid=#lid", ApiCache.getInstance().getQrcodeLoginMap("shop2", "de"));
		// lists of unequal length leave the mail maps empty
		set("1", "uc.web.findpwd.url", "http://f/en");
		// One address for two languages clears the maps instead of filling them in part.
		assertTrue(ApiCache.getInstance().getFindPwdMap("shop2").isEmpty());

		// Status -1 removes a global setting from both Redis and epgConfigMap.
		service.update(dto("type", "0", "status", "-1", "name", "mina.port"));
		assertNull(hget("EPG_CONFIG:", "mina.port"));
		assertNull(ApiConstants.epgConfigMap.get("mina.port"));
		for (String name : new String[] { "language.support", "language.default", "language.email.activate.title",
				"language.email.activate.content", "uc.web.active.url", "language.email.findpwd.title",
				"language.email.findpwd.content", "uc.web.findpwd.url", "qr.code.login.url" }) {
			// Removing every shop2 setting also takes shop2 out of BIZLINE_INDEX:.
			service.update(dto("type", "1", "status", "-1", "bizline", "shop2", "name", name));
		}
		assertNull(ApiConstants.getBizConfig("shop2", "language.support"));
		assertNull(hget("BIZLINE_INDEX:", "shop2"));
	}
}
