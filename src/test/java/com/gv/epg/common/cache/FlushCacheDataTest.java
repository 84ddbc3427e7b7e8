/*
 * Runs FlushCacheData.flush against the user centre started by WithUserCentre and checks the Redis
 * keys it fills for configs, users, bound accounts, devices and friends. Records are made through
 * the user centre's /api/ add endpoints with post, and one flush loads them all. A second flush,
 * after a local deletion, a new user and a friend deletion, checks that only records newer than
 * the stored time are fetched and that deletions reach Redis.
 */
package com.gv.epg.common.cache;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.core.util.cryption.MD5;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.pojo.UcEpgFriends;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.pojo.UcEpgUserInfo;
import com.gv.epg.WithUserCentre;

import org.junit.jupiter.api.Test;

/** The cache flush loads the API's pages into Redis. */
class FlushCacheDataTest extends WithUserCentre {


	@Test
	void flushLoadsEveryCacheThenOnlyNewerRecordsAndDropsRemovedOnes() throws Exception {
		// These checks run before the flush below, so the config values are already in Redis and
		// in ApiConstants when the test starts.
		assertEquals("18443", hget("EPG_CONFIG:", "mina.port"));
		assertEquals("3600", hget("BIZLINE_CONFIG:" + BIZLINE, "login.outtime.by.second"));
		assertEquals(18443, ApiConstants.getMinaPort());

		// useradd takes the plain password; the flush is checked below to store its MD5 hash and
		// the birthday as given.
		post("/api/useradd", "code", "U1", "account", "u1@example.com", "password", "secret1", "nickname", "Ann",
				"birthday", "1990-05-06", "status", "1");
		post("/api/useradd", "code", "U2", "account", "u2@example.com", "password", "secret2", "status", "1");
		post("/api/vbaccountadd", "code", "A1", "usercode", "U1", "account", "outside-1");
		post("/api/devicebindadd", "code", "D1", "usercode", "U1", "devicename", "tv", "syscode", "S1", "type", "stb");
		post("/api/friendadd", "code", "F1", "usercode", "U1", "friendaccount", "u2@example.com", "remarkname", "Bob");
		FlushCacheData.flush();

		// Each record lands under KIND:code, with lookup keys beside it: email to user code,
		// lower-cased nickname to user code, outside account to account code, type:syscode to
		// device code.
		UcEpgUserInfo user = (UcEpgUserInfo) RedisClient.getObj("USER:U1");
		assertEquals(MD5.convert32("secret1"), user.getPassword());
		assertEquals("1990-05-06", user.getBirthdayString());
		assertEquals("U1", get("USER_E:u1@example.com"));
		assertEquals("U1", get("USER_NICK_INDEX:ann"));
		assertEquals("A1", hget("VB_E:", "outside-1"));
		assertEquals("A1", RedisClient.lrange("USER_VB_E:U1", 0, -1).get(0));
		UcEpgUserDevice device = (UcEpgUserDevice) RedisClient.getObj("DEVICE:D1");
		assertEquals("tv", device.getDevicename());
		assertEquals("D1", get("DEVICE_NUM:stb:S1"));
		assertEquals("F1", hget("USER_FRIEND_E:U1", "u2@example.com"));
		assertEquals("Bob", ((UcEpgFriends) RedisClient.getObj("FRIEND:F1")).getRemarkname());
		// FRIEND_TIME: holds the updatetime the user centre gave F1, the only friend record.
		assertEquals(stub.record("friend", "F1").get("updatetime"), get("FRIEND_TIME:"));

		// the second flush asks only for records after the stored time: a record dropped locally
		// stays dropped, a new one and a removal arrive
		RedisClient.delObj("USER:U2");
		post("/api/useradd", "code", "U3", "account", "u3@example.com", "password", "secret3", "status", "1");
		post("/api/frienddelete", "codes", "F1", "usercode", "U1");
		FlushCacheData.flush();
		// U2 is not resent, since its updatetime is not after the stored USER_TIME:, so the local
		// deletion stands.
		assertFalse(exists("USER:U2"));
		assertNotNull(RedisClient.getObj("USER:U3"));
		// The friend deletion removes both the record and the owner's email-to-code hash entry.
		assertFalse(exists("FRIEND:F1"));
		assertNull(hget("USER_FRIEND_E:U1", "u2@example.com"));
	}
}
