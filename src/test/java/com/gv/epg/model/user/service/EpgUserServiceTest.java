/*
 * Tests the user service against the user centre: registration and sign-in, activation and
 * recovery mails, QR-code login, login frames replayed as token frames, and session renewal. What
 * the service hands on to the user centre arrives there after the call returns, and the user
 * frames the user centre sends back arrive later still, so the tests wait with settle or waitFor
 * before relying on either. Mail is read from the user centre's SMTP receiver, and the QR image is
 * caught through a proxy HttpServletResponse that writes into a byte stream.
 */
package com.gv.epg.model.user.service;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.gv.core.datastructure.Dto;
import com.gv.core.util.cryption.DES;
import com.gv.core.util.cryption.MD5;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.pojo.UcEpgLoginInfo;
import com.gv.epg.pojo.UcEpgUserAccount;
import com.gv.epg.pojo.UcEpgUserInfo;
import com.gv.epg.syncdata.socket.SocketController;
import com.gv.epg.WithUserCentre;
import com.gv.epg.common.constants.SyncConstants;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** Registration and sign-in, activation, password recovery, QR-code login, sessions. */
class EpgUserServiceTest extends WithUserCentre {


	static EpgUserService users = new EpgUserService();

	@BeforeAll
	static void connect() {
		// Only fetches the singleton, so SocketController exists before the first test runs.
		SocketController.getInstance();
	}

	/**
	 * Registers with password secret1; the terminal sets the start status: tv users start active
	 * (1), web users pending (2).
	 */
	static Dto register(String account, String terminal) {
		return users.register(dto("account", account, "password", "secret1", "bizline", BIZLINE, "terminal", terminal));
	}

	static Dto login(String account, String password) {
		return users.login(dto("account", account, "password", password, "bizline", BIZLINE, "terminal", "tv"));
	}

	/** Waits until the user centre's last user frame of that user has been applied here. */
	static void settle(String userCode) throws InterruptedException {
		// Both records must exist, and the cached USER: object is read again on each poll for up
		// to 5000 ms.
		waitFor("user frame", () -> stub.record("user", userCode) != null && stub.record("user", userCode).get("updatetime")
				.equals(String.valueOf(((UcEpgUserInfo) RedisClient.getObj("USER:" + userCode)).getUpdateTimeNum())), 5000);
	}

	/** The last mail the SMTP stand-in received for the account, null when none. */
	static MimeMessage mailTo(String account) {
		// Keeps the last message received for the address, so a resent mail replaces an older one.
		MimeMessage found = null;
		for (MimeMessage mail : stub.getMail().getReceivedMessagesForDomain(account)) {
			found = mail;
		}
		return found;
	}

	@Test
	void registerAndSignIn() throws Exception {
		Dto registered = register("ann@example.com", "tv");
		assertEquals("200", registered.get("status"));
		UcEpgUserInfo ann = (UcEpgUserInfo) registered.get("userInfo");
		assertEquals(1, ann.getUserStatus());
		// A new user has one account, the default made at registration.
		assertEquals(1, ((List<?>) users.userinfo(dto("usercode", ann.getUserCode())).get("accountList")).size());
		assertEquals(true, users.checkUser(dto("email", "ann@example.com")).get("isexist"));
		settle(ann.getUserCode());
		// UserTask.save hands the default account of a terminal without activation on to the user centre
		waitFor("vbaccountadd", () -> stub.record("vbaccount", hget("VB_E:", "ann@example.com")) != null, 5000);

		// 407 for a taken account; 425 for an account not yet activated, on registration and on
		// login alike.
		assertEquals("407", register("ann@example.com", "tv").get("status"));
		assertEquals(2, ((UcEpgUserInfo) register("bob@example.com", "web").get("userInfo")).getUserStatus());
		assertEquals("425", register("bob@example.com", "web").get("status"));
		assertEquals("425", login("bob@example.com", "secret1").get("status"));

		Dto nick = users.update(dto("usercode", ann.getUserCode(), "nickname", "Annie", "bizline", BIZLINE, "terminal", "tv"));
		assertEquals("200", nick.get("status"));
		// the nickname index comes back with the user centre's user frame
		waitFor("nickname index", () -> exists("USER_NICK_INDEX:annie"), 5000);
		// The nickname check ignores case and gives 427 when taken; passing the owner's userCode
		// accepts the owner's own nickname.
		assertEquals("427", users.checkNickName(dto("nickName", "ANNIE")).get("status"));
		assertEquals("200", users.checkNickName(dto("nickName", "annie", "userCode", ann.getUserCode())).get("status"));
		assertEquals("427", users.register(dto("account", "cat@example.com", "password", "secret1", "nickname", "annie",
				"bizline", BIZLINE, "terminal", "tv")).get("status"));
		// a nickname the user centre changes frees the old one
		post("/api/useredit", "code", ann.getUserCode(), "nickname", "Anna");
		waitFor("changed nickname", () -> exists("USER_NICK_INDEX:anna"), 5000);
		// After the user centre renames the user to Anna, annie is free again.
		assertEquals("200", users.checkNickName(dto("nickName", "annie")).get("status"));

		Dto signedIn = login("ann@example.com", "secret1");
		assertEquals("200", signedIn.get("status"));
		String sid = (String) signedIn.get("sid");
		// A login stores the session under LOGIN_INFO:sid and maps the email to it under LOGIN_E:;
		// logging in again returns the same sid.
		assertEquals(ann.getUserCode(), hget("LOGIN_INFO:" + sid, "userCode"));
		assertEquals(sid, get("LOGIN_E:ann@example.com"));
		assertEquals(sid, login("ann@example.com", "secret1").get("sid"));
		// 402 for a wrong password, 401 for an unknown account.
		assertEquals("402", login("ann@example.com", "wrong1").get("status"));
		assertEquals("401", login("nobody@example.com", "secret1").get("status"));

		// pwdedit gives 408 when the old password does not match.
		assertEquals("408", users.pwdedit(dto("usercode", ann.getUserCode(), "oldpwd", "wrong1", "newpwd", "secret2")).get("status"));
		assertEquals("200", users.pwdedit(dto("usercode", ann.getUserCode(), "oldpwd", "secret1", "newpwd", "secret2",
				"bizline", BIZLINE, "terminal", "tv")).get("status"));
		// The user centre stores the MD5 of the new password; settle then waits for the user frame
		// before the logout.
		waitFor("password edit", () -> MD5.convert32("secret2").equals(stub.record("user", ann.getUserCode()).get("password")), 5000);
		settle(ann.getUserCode());
		// Logout deletes the session hash, after which only the new password signs in and a second
		// logout on that sid gives 426.
		assertEquals("200", users.logout(dto("sid", sid, "usercode", ann.getUserCode())).get("status"));
		assertFalse(exists("LOGIN_INFO:" + sid));
		assertEquals("402", login("ann@example.com", "secret1").get("status"));
		assertEquals("200", login("ann@example.com", "secret2").get("status"));
		assertEquals("426", users.logout(dto("sid", sid)).get("status"));
	}

	@Test
	void activation() throws Exception {
		String code = ((UcEpgUserInfo) register("dan@example.com", "web").get("userInfo")).getUserCode();
		settle(code);
		// activateCode stores a 10-character token under ACTIVATE:account and mails a link
		// carrying the DES-encrypted account, the token and lang=en.
		assertEquals("200", users.activateCode(dto("account", "dan@example.com", "bizline", BIZLINE)).get("status"));
		String token = get("ACTIVATE:dan@example.com");
		assertEquals(10, token.length());
		waitFor("activation mail", () -> mailTo("dan@example.com") != null, 10000);
		MimeMessage mail = mailTo("dan@example.com");
		assertEquals("Activate your account", mail.getSubject());
		assertTrue(GreenMailUtil.getBody(mail).contains("<a href=\"http://127.0.0.1:18080/activate?account="
				+ DES.encrypt("dan@example.com") + "&code=" + token + "&lang=en\">"));

		Dto wrong = users.activate(dto("account", "dan@example.com", "code", "XXXXXXXXXX", "bizline", BIZLINE, "terminal", "web"));
		// A wrong code gives 417.
		assertEquals("417", wrong.get("status"));
		// updateToken with type 0 replaces the activation token, so the first token now gives 417
		// as well.
		users.updateToken(dto("type", "0", "account", "dan@example.com", "code", "NEWTOKEN01"));
		assertEquals("417", users.activate(dto("account", "dan@example.com", "code", token, "bizline", BIZLINE)).get("status"));
		Dto done = users.activate(dto("account", "dan@example.com", "code", "NEWTOKEN01", "bizline", BIZLINE, "terminal", "web"));
		assertEquals("200", done.get("status"));
		// Activation sets status 1 and records the email in VB_E:; asking for a code afterwards
		// gives 418.
		assertEquals(1, ((UcEpgUserInfo) users.userinfo(dto("usercode", code)).get("userInfo")).getUserStatus());
		assertNotNull(hget("VB_E:", "dan@example.com"));
		assertEquals("418", users.activateCode(dto("account", "dan@example.com", "bizline", BIZLINE)).get("status"));
		waitFor("activation reaches the user centre", () -> "1".equals(stub.record("user", code).get("status")), 5000);
	}

	@Test
	void passwordRecovery() throws Exception {
		settle(((UcEpgUserInfo) register("eve@example.com", "tv").get("userInfo")).getUserCode());
		Dto noToken = users.findPwd(dto("account", "eve@example.com", "code", "X", "password", "newpass1", "bizline", BIZLINE));
		// findPwd before any token was issued gives 413.
		assertEquals("413", noToken.get("status"));
		// findPwdCode stores a 30-character token under FINDPWD:account and puts it in the mail.
		assertEquals("200", users.findPwdCode(dto("account", "eve@example.com", "bizline", BIZLINE)).get("status"));
		String token = get("FINDPWD:eve@example.com");
		assertEquals(30, token.length());
		waitFor("recovery mail", () -> mailTo("eve@example.com") != null, 10000);
		assertEquals("Reset your password", mailTo("eve@example.com").getSubject());
		assertTrue(GreenMailUtil.getBody(mailTo("eve@example.com")).contains(token));

		// A wrong token gives 412; the right one sets newpass1, after which the old password gives
		// 402.
		assertEquals("412", users.findPwd(dto("account", "eve@example.com", "code", "X", "password", "newpass1",
				"bizline", BIZLINE)).get("status"));
		assertEquals("200", users.findPwd(dto("account", "eve@example.com", "code", token, "password", "newpass1",
				"bizline", BIZLINE, "terminal", "tv")).get("status"));
		assertEquals("200", login("eve@example.com", "newpass1").get("status"));
		assertEquals("402", login("eve@example.com", "secret1").get("status"));
		// An account registered on web and not activated cannot ask for recovery: 425.
		assertEquals("425", users.findPwdCode(dto("account", ((UcEpgUserInfo) register("fay@example.com", "web")
				.get("userInfo")).getEmail(), "bizline", BIZLINE)).get("status"));
	}

	@Test
	void qrCodeLogin() throws Exception {
		// "#lid" in imgurl is replaced by the new lid, which starts in QRCODE_LID_INFO: with
		// status 429, waiting.
		Dto created = users.qrLoginCreate(dto("bizline", BIZLINE, "imgurl", "http://host/qrimg?lid=#lid"));
		String lid = (String) created.get("lid");
		assertEquals("http://host/qrimg?lid=" + lid, created.get("url"));
		assertEquals("429", hget("QRCODE_LID_INFO:" + lid, "status"));

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		users.qrCodeLoginImg(dto("lid", lid, "bizline", BIZLINE, "response", response(jpeg)));
		// A JPEG starts with the bytes 0xFF 0xD8, so byte 1 shows the image was written as JPEG.
		assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
		// the image is the code alone, with no quiet zone (margin 0): read it as a pure barcode
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
				ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()))))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
		// The code holds the qrlogin address with the lid.
		assertEquals("http://127.0.0.1:18080/qrlogin?lid=" + lid, text);

		// qrCodeStatus compares against the status the caller last saw, 429; isupdate stays false
		// until the lid's status changes.
		Dto waiting = users.qrCodeStatus(dto("lid", lid, "qrstatus", "429"));
		assertEquals("429", waiting.get("status"));
		assertEquals(false, waiting.get("isupdate"));

		register("gus@example.com", "tv");
		// Status 200 with an account logs that account in on the lid, and the next poll returns
		// its sid, login type 1, user info and account list.
		assertEquals("200", users.qrCodeStatusUpdate(dto("lid", lid, "qrstatus", "200", "bizline", BIZLINE,
				"account", "gus@example.com")).get("status"));
		Dto loggedIn = users.qrCodeStatus(dto("lid", lid, "qrstatus", "429"));
		assertEquals("200", loggedIn.get("status"));
		assertEquals(true, loggedIn.get("isupdate"));
		assertEquals(get("LOGIN_E:gus@example.com"), loggedIn.get("sid"));
		assertEquals("1", ((UcEpgLoginInfo) loggedIn.get("loginInfo")).getType());
		assertEquals("gus@example.com", ((UcEpgUserInfo) loggedIn.get("userInfo")).getEmail());
		assertEquals("gus@example.com", ((List<UcEpgUserAccount>) loggedIn.get("accountList")).get(0).getAccount());
		// a login that is done cannot be changed again, and an unknown lid has timed out
		assertEquals("430", users.qrCodeStatusUpdate(dto("lid", lid, "qrstatus", "432", "bizline", BIZLINE)).get("status"));
		assertEquals("430", users.qrCodeStatusUpdate(dto("lid", "NOSUCHLID", "qrstatus", "200", "bizline", BIZLINE)).get("status"));
		assertEquals("430", users.qrCodeStatus(dto("lid", "NOSUCHLID", "qrstatus", "429")).get("status"));
	}

	/** Applies the biz data frame this EPG sent with that sid as the other EPGs get it: a token frame. */
	static void applyAsTokenFrame(String sid) throws Exception {
		// One-element array to carry the matched body out of the polling lambda; the last matching
		// frame wins.
		String[] body = new String[1];
		// Frames are recorded as the sign as an unsigned number, a space, then the body; & 0xFF
		// keeps a sign byte above 127 positive.
		String prefix = (SyncConstants.BIZ_DATA_SIGN & 0xFF) + " ";
		waitFor("biz data frame", () -> {
			stub.getSync().getReceived().stream().filter(f -> f.startsWith(prefix) && f.contains("\"sid\":\"" + sid + "\""))
					.forEach(f -> body[0] = f.substring(prefix.length()));
			return body[0] != null;
		}, 5000);
		apply(SyncConstants.TOKEN_SYNC_SIGN, body[0]);
	}

	@Test
	void loginFramesWithoutIpOsOrThirdPartyTypeApplyAsPlainLoginsOnTheOtherEpgs() throws Exception {
		register("ivy@example.com", "tv");
		String sid = (String) login("ivy@example.com", "secret1").get("sid");
		applyAsTokenFrame(sid);
		// A plain login's frame applies with logintype 1 and an empty ip.
		assertEquals("1", hget("LOGIN_INFO:" + sid, "logintype"));
		assertEquals("", hget("LOGIN_INFO:" + sid, "ip"));

		register("jay@example.com", "tv");
		String lid = (String) users.qrLoginCreate(dto("bizline", BIZLINE, "imgurl", "#lid")).get("lid");
		users.qrCodeStatusUpdate(dto("lid", lid, "qrstatus", "200", "bizline", BIZLINE, "account", "jay@example.com"));
		String qrSid = get("LOGIN_E:jay@example.com");
		applyAsTokenFrame(qrSid);
		// A QR login's frame applies with logintype 1 and leaves thtype unset.
		assertEquals("1", hget("LOGIN_INFO:" + qrSid, "logintype"));
		assertNull(hget("LOGIN_INFO:" + qrSid, "thtype"));
	}

	/** A servlet response whose body goes to the stream. */
	static HttpServletResponse response(ByteArrayOutputStream body) {
		// Only write is used by the service here; isReady always answers true and listeners are
		// ignored.
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// Every call on the proxy other than getOutputStream returns null.
		return (HttpServletResponse) Proxy.newProxyInstance(EpgUserServiceTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
	}

	@Test
	void deferSidRenewsOnlyAnAgedSession() throws Exception {
		register("hal@example.com", "tv");
		String sid = (String) login("hal@example.com", "secret1").get("sid");
		try (Jedis jedis = redis()) {
			// With 3300 s left deferSid leaves the TTL alone; at 3000 s it resets both the session
			// and the LOGIN_E: key to 3600, each checked within 2 s.
			jedis.expire("LOGIN_INFO:" + sid, 3300);
			users.deferSid(dto("sid", sid, "bizline", BIZLINE));
			assertEquals(3300, jedis.ttl("LOGIN_INFO:" + sid), 2);

			jedis.expire("LOGIN_INFO:" + sid, 3000);
			jedis.expire("LOGIN_E:hal@example.com", 3000);
			users.deferSid(dto("sid", sid, "bizline", BIZLINE));
			assertEquals(3600, jedis.ttl("LOGIN_INFO:" + sid), 2);
			assertEquals(3600, jedis.ttl("LOGIN_E:hal@example.com"), 2);
		}
	}
}
