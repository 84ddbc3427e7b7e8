/*
 * Exercises the friend, device and bound-account services for users signed up through
 * EpgUserService.register, checking the status code each call returns and the Redis keys it
 * leaves. Saves and edits reach the user centre only after the call returns, so the tests poll its
 * records with saved or waitFor before relying on them. Every request is a Dto built from
 * name-value pairs by dto.
 */
package com.gv.epg.model;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.util.GvucepgUtil;
import com.gv.epg.model.account.service.EpgAccountService;
import com.gv.epg.model.device.service.EpgDeviceService;
import com.gv.epg.model.friend.service.EpgFriendService;
import com.gv.epg.model.user.service.EpgUserService;
import com.gv.epg.pojo.UcEpgFriends;
import com.gv.epg.pojo.UcEpgUserAccount;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.pojo.UcEpgUserInfo;
import com.gv.epg.WithUserCentre;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** Friends, devices and bound accounts of a signed-up user. */
class EpgRelationServicesTest extends WithUserCentre {


	/**
	 * Returns the code of the registered user; the reply must hold a userInfo, so the account has
	 * to be new.
	 */
	static String userCode(String account) {
		Dto dto = new EpgUserService().register(dto("account", account, "password", "secret1", "bizline", BIZLINE, "terminal", "tv"));
		return ((UcEpgUserInfo) dto.get("userInfo")).getUserCode();
	}

	/**
	 * Saves a friend with a fresh code and status 1, naming the friend by email; the service
	 * answers 200, 410 or 420, as the friends test shows.
	 */
	static Dto addFriend(String userCode, String friendAccount, String remarkname) {
		UcEpgFriends friend = new UcEpgFriends();
		friend.setCode(GvucepgUtil.createCode());
		friend.setUserCode(userCode);
		friend.setFriendEmail(friendAccount);
		friend.setRemarkname(remarkname);
		friend.setStatus(1);
		return new EpgFriendService().save(dto("friends", friend, "bizline", BIZLINE, "terminal", "tv"));
	}

	/** Waits until the save callback has copied the user centre's times onto the local object. */
	static void saved(String kind, String code, Supplier<Long> localTime) throws InterruptedException {
		// Polls for up to 5000 ms; localTime is asked again on each poll because the callback
		// changes the cached object, and the record must exist before its updatetime is compared.
		waitFor(kind + " callback", () -> stub.record(kind, code) != null
				&& stub.record(kind, code).get("updatetime").equals(String.valueOf(localTime.get())), 5000);
	}

	@SuppressWarnings("unchecked")
	static List<UcEpgFriends> friends(String userCode, String keyword) {
		// A null keyword lists every listed friend of the user; a keyword narrows it, so "Bob"
		// finds only the Bobby entry.
		return (List<UcEpgFriends>) new EpgFriendService().list(dto("usercode", userCode, "keyword", keyword)).get("list");
	}

	@Test
	void friends() throws Exception {
		EpgFriendService service = new EpgFriendService();
		String ann = userCode("ann@example.com");
		String bob = userCode("bob@example.com");
		userCode("cat@example.com");
		// accountverify gives 200 for another registered user and 410 for an unknown account or
		// the user's own; addFriend gives the same 410 cases.
		assertEquals("200", service.accountverify(dto("usercode", ann, "friendAccount", "bob@example.com")).get("status"));
		assertEquals("410", service.accountverify(dto("usercode", ann, "friendAccount", "nobody@example.com")).get("status"));
		assertEquals("410", service.accountverify(dto("usercode", ann, "friendAccount", "ann@example.com")).get("status"));
		assertEquals("410", addFriend(ann, "ann@example.com", "me").get("status"));
		assertEquals("410", addFriend(ann, "nobody@example.com", "nobody").get("status"));

		Dto added = addFriend(ann, "bob@example.com", "Bobby");
		assertEquals("200", added.get("status"));
		String code = ((UcEpgFriends) added.get("friends")).getCode();
		// A second friend with the same email is refused with 420, and accountverify then answers
		// 420 too.
		assertEquals("420", addFriend(ann, "bob@example.com", "again").get("status"));
		assertEquals("420", service.accountverify(dto("usercode", ann, "friendAccount", "bob@example.com")).get("status"));
		addFriend(ann, "cat@example.com", "Kitty");
		assertEquals(2, friends(ann, null).size());
		assertEquals(code, friends(ann, "Bob").get(0).getCode());
		assertEquals(1, friends(ann, "Bob").size());
		// Edits start only once the user centre holds the saved friend with the same updatetime as
		// the cached copy.
		saved("friend", code, () -> ((UcEpgFriends) RedisClient.getObj("FRIEND:" + code)).getUpdateTimeNum());

		// 421 when the friend belongs to another user, for update, info and delete alike.
		assertEquals("421", service.update(dto("usercode", bob, "code", code, "remarkname", "x")).get("status"));
		assertEquals("200", service.update(dto("usercode", ann, "code", code, "remarkname", "Robert")).get("status"));
		assertEquals("Robert", ((UcEpgFriends) service.info(dto("usercode", ann, "code", code)).get("friend")).getRemarkname());
		assertEquals("421", service.info(dto("usercode", bob, "code", code)).get("status"));
		// a friend whose status is no longer 1 leaves the list
		service.update(dto("usercode", ann, "code", code, "status", "0"));
		// Status 0 brings the list from two friends down to one.
		assertEquals(1, friends(ann, null).size());

		assertEquals("421", service.delete(dto("usercode", bob, "codes", code)).get("status"));
		assertEquals("200", service.delete(dto("usercode", ann, "codes", code)).get("status"));
		assertFalse(exists("FRIEND:" + code));
		assertEquals("421", service.info(dto("usercode", ann, "code", code)).get("status"));
		// The local key is gone at once, while the user centre marks its record with status -1
		// later.
		waitFor("frienddelete", () -> "-1".equals(stub.record("friend", code).get("status")), 5000);
	}

	@SuppressWarnings("unchecked")
	@Test
	void devices() throws Exception {
		EpgDeviceService service = new EpgDeviceService();
		String dan = userCode("dan@example.com");
		// A first bind of syscode S1, type stb, returns 200 with the new userDevice.
		Dto saved = service.save(dto("usercode", dan, "devicename", "living room", "syscode", "S1", "type", "stb",
				"bizline", BIZLINE, "terminal", "tv"));
		assertEquals("200", saved.get("status"));
		String first = ((UcEpgUserDevice) saved.get("userDevice")).getCode();
		// The same syscode and type again gives 424, since that pair is already bound.
		assertEquals("424", service.save(dto("usercode", dan, "syscode", "S1", "type", "stb")).get("status"));
		String second = ((UcEpgUserDevice) service.save(dto("usercode", dan, "devicename", "bedroom", "syscode", "S2",
				"type", "stb", "bizline", BIZLINE, "terminal", "tv")).get("userDevice")).getCode();

		// Both saves must reach the user centre before the updates below.
		for (String code : new String[] { first, second }) {
			saved("device", code, () -> ((UcEpgUserDevice) RedisClient.getObj("DEVICE:" + code)).getUpdateTimeNum());
		}
		// codes may hold several device codes; this update renames the first device and sets its
		// status to 0.
		assertEquals("200", service.update(dto("usercode", dan, "codes", first, "devicename", "kitchen", "status", "0",
				"bizline", BIZLINE, "terminal", "tv")).get("status"));
		// Codes are separated by ";"; one unknown code in the list gives 423.
		assertEquals("423", service.update(dto("usercode", dan, "codes", first + ";NOSUCHCODE", "status", "1")).get("status"));
		// The status filter finds the renamed device under 0 and the second under 1; without it
		// both are listed.
		List<UcEpgUserDevice> stopped = (List<UcEpgUserDevice>) service.list(dto("usercode", dan, "status", "0")).get("list");
		assertEquals(1, stopped.size());
		assertEquals("kitchen", stopped.get(0).getDevicename());
		assertEquals(second, ((List<UcEpgUserDevice>) service.list(dto("usercode", dan, "status", "1")).get("list")).get(0).getCode());
		assertEquals(2, ((List<?>) service.list(dto("usercode", dan)).get("list")).size());
		waitFor("devicebindedit", () -> "kitchen".equals(stub.record("device", first).get("name")), 5000);
		// status -1 removes the device, its place in the list and its syscode
		assertEquals("200", service.update(dto("usercode", dan, "codes", first, "status", "-1")).get("status"));
		assertFalse(exists("DEVICE:" + first));
		assertEquals(1, ((List<?>) service.list(dto("usercode", dan)).get("list")).size());
		// The pair S1/stb, freed by the removal, can be bound again.
		assertEquals("200", service.save(dto("usercode", dan, "syscode", "S1", "type", "stb")).get("status"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void boundAccounts() throws Exception {
		EpgAccountService service = new EpgAccountService();
		String eve = userCode("eve@example.com");
		// Keeps the codes of the two bound accounts, outside-0 and outside-1, for the lookups
		// below.
		String[] codes = new String[2];
		for (int i = 0; i < 2; i++) {
			UcEpgUserAccount account = new UcEpgUserAccount();
			account.setCode(GvucepgUtil.createCode());
			account.setUserCode(eve);
			account.setAccount("outside-" + i);
			codes[i] = account.getCode();
			assertEquals("200", service.save(dto("userAccount", account, "bizline", BIZLINE, "terminal", "tv")).get("status"));
		}
		UcEpgUserAccount again = new UcEpgUserAccount();
		again.setCode(GvucepgUtil.createCode());
		again.setAccount("outside-0");
		// An account name already bound gives 422, even with no user code set.
		assertEquals("422", service.save(dto("userAccount", again)).get("status"));

		// the default account made at registration and the two bound ones
		assertEquals(3, ((List<?>) service.list(dto("usercode", eve)).get("list")).size());
		// codes narrows the list to the given account codes, here only outside-1.
		List<UcEpgUserAccount> chosen = (List<UcEpgUserAccount>) service.list(dto("usercode", eve, "codes", codes[1])).get("list");
		assertEquals(1, chosen.size());
		assertEquals("outside-1", chosen.get(0).getAccount());
		// Only the first add is awaited at the user centre.
		waitFor("vbaccountadd", () -> stub.record("vbaccount", codes[0]) != null, 5000);
	}
}
