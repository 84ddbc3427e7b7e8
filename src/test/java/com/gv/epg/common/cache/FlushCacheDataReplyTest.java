package com.gv.epg.common.cache;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The replies the cache flush rests on: a failed list or page, a removed user. */
class FlushCacheDataReplyTest {

	/**
	 * Reply head with status 200 and totalpage 0, left open so callers append list elements and
	 * the closing </r>; replacing ">0<" sets the page count, e.g. ">1<" gives one page.
	 */
	static final String EMPTY = "<r><result><status>200</status></result><pageinfo><totalpage>0</totalpage></pageinfo>";

	@Test
	void aFailedListStopsOnlyItsOwnCacheAndStatusMinusOneRemovesAUser() throws Exception {
		flushRedis();
		// One-element array, so the handler lambda sees the swap made later in the test; the first
		// reply carries U1 and U2.
		String[] users = { "<user><code>U1</code><account>u1@example.com</account><status>1</status><updatetime>10</updatetime></user>"
				+ "<user><code>U2</code><account>u2@example.com</account><status>1</status><updatetime>11</updatetime></user>" };
		// Fixed loopback port, so only one such server can run at a time, and it must be stopped
		// before the next test binds it.
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		api.createContext("/api/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// configlist gets a status 500 body under HTTP 200, userlist a one-page list holding
			// the users string, and every other list zero pages.
			String body = path.endsWith("configlist") ? "<r><result><status>500</status></result></r>"
					: path.endsWith("userlist") ? EMPTY.replace(">0<", ">1<") + "<userlist>" + users[0] + "</userlist></r>"
					: EMPTY + "<vbaccounts/><devices/><friendlist/></r>";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		api.start();
		try {
			FlushCacheData.flush();
			// The failed config list leaves CONFIG_TIME: unset, yet the users still load;
			// USER_TIME: holds 11, the updatetime of U2, the later record.
			assertNull(get("CONFIG_TIME:"));
			assertEquals("U1", get("USER_E:u1@example.com"));
			assertEquals("11", get("USER_TIME:"));

			// U1 now comes back with status -1 and updatetime 12, above the stored 11, so the
			// flush must drop U1 and its email key, while U2, absent from this reply, stays.
			users[0] = "<user><code>U1</code><account>u1@example.com</account><status>-1</status><updatetime>12</updatetime></user>";
			FlushCacheData.flush();
			assertFalse(exists("USER:U1"));
			assertNull(get("USER_E:u1@example.com"));
			assertTrue(exists("USER:U2"));
		} finally {
			api.stop(0);
		}
	}

	@Test
	void aPageThatFailsStopsItsCacheSoTheNextFlushAsksForItAgain() throws Exception {
		flushRedis();
		// Read by the handler on each request; set to false before the second flush to end the
		// failures.
		boolean[] failing = { true };
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		api.createContext("/api/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The form body must start with pageno= and have another field after it; pageno=2&...
			// gives "2".
			String page = form.substring("pageno=".length(), form.indexOf('&'));
			// Each user and friend reply claims three pages, so a full flush asks for pages 1 to
			// 3.
			String three = EMPTY.replace(">0<", ">3<");
			// Friend page 2 fails at the connection, while user page 2 fails with HTTP 500 further
			// down.
			if (failing[0] && page.equals("2") && path.endsWith("friendlist")) {
				exchange.close(); // the connection drops
				return;
			}
			// Page n carries one record coded Un or Fn with updatetime 1n, e.g. page 2 gives U2
			// with 12, so the stored time shows how far a flush got.
			String body = path.endsWith("userlist") ? three + "<userlist><user><code>U" + page + "</code><account>u" + page
					+ "@example.com</account><status>1</status><updatetime>1" + page + "</updatetime></user></userlist></r>"
					: path.endsWith("friendlist") ? three + "<friendlist><friend><code>F" + page + "</code><usercode>U1</usercode><account>f"
					+ page + "@example.com</account><status>1</status><updatetime>1" + page + "</updatetime></friend></friendlist></r>"
					: EMPTY + "<configs/><vbaccounts/><devices/></r>";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// User page 2 gets a full body but HTTP 500, so the status code alone has to mark the
			// page as failed.
			exchange.sendResponseHeaders(failing[0] && page.equals("2") && path.endsWith("userlist") ? 500 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		api.start();
		try {
			FlushCacheData.flush();
			// page 2 failed: page 3 is not asked for, and the stored time stays at page 1
			assertEquals("11", get("USER_TIME:"));
			assertFalse(exists("USER:U3"));
			assertEquals("11", get("FRIEND_TIME:"));
			assertFalse(exists("FRIEND:F3"));

			failing[0] = false;
			// With failures off, pages 2 and 3 must be asked for again because the stored times
			// stayed at 11.
			FlushCacheData.flush();
			assertTrue(exists("USER:U2") && exists("USER:U3"));
			assertTrue(exists("FRIEND:F2") && exists("FRIEND:F3"));
		} finally {
			api.stop(0);
		}
	}
}
