package com.gv.epg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gv.core.datastructure.Dto;
import com.gv.core.datastructure.impl.BaseDto;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.cache.FlushCacheData;
import com.gv.epg.common.util.XmlParse;
import com.gv.epg.syncdata.socket.service.SocketService;
import com.gv.stub.SyncServer;
import com.gv.stub.UserCentreStub;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;

import redis.clients.jedis.Jedis;

/** Test helpers: Redis, the user-centre stand-in, API posts, decoding and waiting. */
public class TestSupport {

	public static final String API = "http://127.0.0.1:18080";

	public static final String BIZLINE = "tvshop";

	/** Empties Redis, starts the stand-in (SMTP on 3025) and loads its settings as a host does. */
	public static UserCentreStub startUserCentre() throws Exception {
		// Redis is emptied first so that data from an earlier test cannot satisfy this test's
		// checks.
		flushRedis();
		// EmailUtil copies system properties into each mail session, so mail goes to port 3025.
		System.setProperty("mail.smtp.port", "3025");
		UserCentreStub stub = UserCentreStub.start();
		// Runs after the stub starts, so the cache loads the stub's settings.
		FlushCacheData.flush();
		return stub;
	}

	public static void flushRedis() {
		try (Jedis jedis = redis()) {
			jedis.flushAll();
		}
	}

	public static Jedis redis() {
		// A new connection on each call. Every helper closes its own through try-with-resources.
		return new Jedis("127.0.0.1", 6379);
	}

	public static String get(String key) {
		try (Jedis jedis = redis()) {
			return jedis.get(key);
		}
	}

	public static String hget(String key, String field) {
		try (Jedis jedis = redis()) {
			return jedis.hget(key, field);
		}
	}

	public static boolean exists(String key) {
		try (Jedis jedis = redis()) {
			return jedis.exists(key);
		}
	}

	/** Posts a form to the user centre's API as its other clients do; returns result/status. */
	public static String post(String path, String... nameValues) throws Exception {
		PostMethod post = new PostMethod(API + path);
		// nameValues alternate name and value. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2) {
			post.setParameter(nameValues[i], nameValues[i + 1]);
		}
		new HttpClient().executeMethod(post);
		// The status child of the root's result child.
		return new XmlParse(post.getResponseBodyAsString()).getElementText("result.status");
	}

	/** Applies a frame of that sign and body as the sync client does. */
	public static void apply(byte sign, String body) throws Exception {
		// Only the first frame decoded from the bytes is applied.
		new SocketService(sign).updateModelData(BaseByteToModel.getLegalDataByte(SyncServer.frame(sign, body)).get(0));
	}

	/** A session whose reads are fragments of the stream, as a socket's are. */
	public static DummySession socketSession() {
		DummySession session = new DummySession();
		// The fourth argument marks reads as fragments, so a decoder under test must join partial
		// frames.
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class,
				IoSessionConfig.class, Object.class));
		return session;
	}

	/** Collects what a decoder writes. */
	public static AbstractProtocolDecoderOutput decoderOutput() {
		return new AbstractProtocolDecoderOutput() {
			// flush does nothing, so written messages stay in the output's message queue for the
			// test to read.
			public void flush(org.apache.mina.core.filterchain.IoFilter.NextFilter nextFilter,
					org.apache.mina.core.session.IoSession session) {
			}
		};
	}

	public static Dto dto(Object... keyValues) {
		Dto dto = new BaseDto();
		// Keys must be Strings. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			dto.put((String) keyValues[i], keyValues[i + 1]);
		}
		return dto;
	}

	public static void waitFor(String what, BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// done is checked before the deadline, so a condition met right at the end still passes.
		// Polls every 100 ms.
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(100);
		}
	}
}
