/*
 * Drives one sync client end to end against the user-centre stub that WithUserCentre provides.
 * SocketController opens the connection, and the test then waits on the stub's log of received
 * frames, kept as "sign body" strings, for the login, the config acknowledgements, an
 * acknowledgement per sign, a heartbeat and a second login after the server drops the session. In
 * between it posts users, accounts, devices and friends to the stub's HTTP API and pushes config
 * and token frames, then reads Redis to check that each was applied. The steps must stay in this
 * order, because every wait counts all the frames logged so far.
 */
package com.gv.epg.syncdata.socket;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.pojo.UcEpgUserInfo;
import com.gv.epg.WithUserCentre;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The sync client logs in over SSL, applies pushed frames, acknowledges, beats, reconnects. */
class SyncClientTest extends WithUserCentre {


	/**
	 * Counts logged frames whose "sign body" text starts with the prefix. The counts only grow
	 * during the test, so checks of exactly 1 hold only for a frame sent once.
	 */
	static long count(String prefix) {
		return stub.getSync().getReceived().stream().filter(frame -> frame.startsWith(prefix)).count();
	}

	@Test
	void syncClientAppliesPushedFramesAcknowledgesBeatsAndReconnects() throws Exception {
		SocketController.getInstance();
		assertTrue(SocketController.getIsConnect());
		// The login body must be exactly the bizline JSON. The config check below masks its sign
		// with 0xFF because the server logs signs as unsigned numbers, while the other checks use
		// the sign as it is.
		waitFor("login", () -> count(SyncConstants.LOGIN_SIGN + " {\"bizline\":\"" + BIZLINE + "\"}") == 1, 10000);
		// the config pushed at login is applied and acknowledged
		waitFor("config acks", () -> count((SyncConstants.CONFIG_SYNC_SIGN & 0xFF) + " {\"status\":\"200\"") >= 22, 10000);

		// Each of these four posts is expected to come back as a pushed frame that the client
		// applies and then acknowledges under the user, boss, device or friend sign.
		post("/api/useradd", "code", "U1", "account", "u1@example.com", "password", "secret1", "birthday", "1990-05-06");
		post("/api/vbaccountadd", "code", "A1", "usercode", "U1", "account", "outside-1");
		post("/api/devicebindadd", "code", "D1", "usercode", "U1", "devicename", "tv", "syscode", "S1", "type", "stb");
		post("/api/friendadd", "code", "F1", "usercode", "U1", "friendaccount", "u2@example.com", "remarkname", "Bob");
		stub.getSync().push(SyncConstants.CONFIG_SYNC_SIGN,
				"{\"data\":[{\"status\":\"1\",\"type\":\"1\",\"name\":\"qr.code.over.time\",\"value\":\"77\",\"bizline\":\"" + BIZLINE + "\"}]}");
		stub.getSync().push(SyncConstants.TOKEN_SYNC_SIGN,
				"{\"data\":[{\"type\":\"0\",\"value\":{\"account\":\"u1@example.com\",\"code\":\"T0K3N\"}}]}");
		// A token frame of type 0 must store its code under ACTIVATE:<account>. This wait is the
		// sync point before the Redis checks of the earlier frames.
		waitFor("token", () -> "T0K3N".equals(get("ACTIVATE:u1@example.com")), 10000);
		UcEpgUserInfo user = (UcEpgUserInfo) RedisClient.getObj("USER:U1");
		assertEquals("u1@example.com", user.getEmail());
		assertEquals("1990-05-06", user.getBirthdayString());
		assertEquals("A1", hget("VB_E:", "outside-1"));
		assertEquals("D1", get("DEVICE_NUM:stb:S1"));
		assertEquals("F1", hget("USER_FRIEND_E:U1", "u2@example.com"));
		assertEquals("77", hget("BIZLINE_CONFIG:" + BIZLINE, "qr.code.over.time"));
		// Each of these five signs must be acknowledged exactly once, with status 200 and the
		// bizline.
		for (byte sign : new byte[] { SyncConstants.USER_SYNC_SIGN, SyncConstants.BOSS_SYNC_SIGN,
				SyncConstants.DEVICE_SYNC_SIGN, SyncConstants.FRIEND_SYNC_SIGN, SyncConstants.TOKEN_SYNC_SIGN }) {
			waitFor("ack of " + sign, () -> count(sign + " {\"status\":\"200\",\"bizline\":\"" + BIZLINE + "\"") == 1, 5000);
		}

		// idle for 60 seconds: a heartbeat with the bizline
		waitFor("heartbeat", () -> count(SyncConstants.HEART_SIGN + " {\"bizline\":\"" + BIZLINE + "\"}") >= 1, 75000);

		// the server closes the connection: the client logs in again
		stub.getSync().closeSessions();
		// The prefix "LOGIN_SIGN " matches every login, so a count of 2 means exactly one
		// reconnect.
		waitFor("second login", () -> count(SyncConstants.LOGIN_SIGN + " ") == 2, 30000);
		assertTrue(SocketController.getIsConnect());
	}
}
