/*
 * Checks the frame layer without a network. Frames built by SyncServer.frame go through
 * ByteArrayDecoder in whole and split reads, then through BaseByteToModel's CRC check and body
 * parsing, and into SocketService, which applies a frame to Redis by its sign and builds the
 * acknowledgement. Other cases cover replacing a device in Redis and building the client SSL
 * context from a truststore saved again under another password. The tests that use Redis flush it
 * first. The SSL test assigns static ApiConstants fields, and those values stay for later tests in
 * the same JVM.
 */
package com.gv.epg.syncdata.socket;

import static org.junit.jupiter.api.Assertions.*;

import com.gv.core.datastructure.Dto;
import com.gv.epg.TestSupport;
import com.gv.epg.common.bytedata.BaseByteToModel;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.common.constants.ApiConstants;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.syncdata.socket.client.adapter.ByteArrayDecoder;
import com.gv.epg.syncdata.socket.client.ssl.SSLContextGenerator;
import com.gv.epg.syncdata.socket.service.SocketService;
import com.gv.stub.SyncServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import net.sf.json.JSONObject;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.junit.jupiter.api.Test;

/** The frame rules the sync client rests on: decoding, CRC check, dispatch by sign and acknowledgement. */
class SyncFrameTest {

	/**
	 * A user body with every field present and most of them empty. The sid S-1 must come back in
	 * the acknowledgement.
	 */
	static final String USER = "{\"data\":[{\"code\":\"U9\",\"account\":\"u9@example.com\",\"password\":\"\","
			+ "\"updatetime\":\"5\",\"status\":\"1\",\"nickname\":\"\",\"sex\":\"\",\"birthday\":\"\",\"address\":\"\","
			+ "\"tel\":\"\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"remark\":\"\",\"pic\":\"\",\"createtime\":\"\","
			+ "\"logintime\":\"\",\"qq\":\"\",\"msn\":\"\",\"name\":\"\",\"postal\":\"\",\"phone\":\"\",\"sid\":\"S-1\"}]}";

	@Test
	void twoFramesInOneReadBothComeOutOfTheDecoder() throws Exception {
		byte[] first = SyncServer.frame(SyncConstants.USER_SYNC_SIGN, "{\"data\":[{\"a\":\"1\"}]}");
		byte[] second = SyncServer.frame(SyncConstants.CONFIG_SYNC_SIGN, "{\"data\":[{\"b\":\"22\"}]}");
		// Both frames go into one buffer, which is flipped so the decoder reads them from the
		// start.
		IoBuffer read = IoBuffer.allocate(first.length + second.length).put(first).put(second).flip();
		AbstractProtocolDecoderOutput out = TestSupport.decoderOutput();
		new ByteArrayDecoder().decode(new DummySession(), read, out);
		Queue<Object> frames = out.getMessageQueue();
		// One decode call must give both frames, byte for byte and in order.
		assertEquals(2, frames.size());
		assertArrayEquals(first, (byte[]) frames.poll());
		assertArrayEquals(second, (byte[]) frames.poll());
	}

	@Test
	void aFrameSplitInsideItsBodyComesOutWholeOnceTheRestArrivesAndOneAfterStrayHashesIsFound() throws Exception {
		byte[] frame = SyncServer.frame(SyncConstants.USER_SYNC_SIGN, USER);
		ByteArrayDecoder decoder = new ByteArrayDecoder();
		DummySession session = TestSupport.socketSession();
		AbstractProtocolDecoderOutput out = TestSupport.decoderOutput();
		// The first 40 bytes hold the 13-byte header (8 head bytes, the sign and a 4-byte length)
		// and only part of the body, so nothing may come out yet.
		decoder.decode(session, IoBuffer.wrap(frame, 0, 40), out);
		assertTrue(out.getMessageQueue().isEmpty());
		// The rest of the frame completes it, and exactly one frame comes out, equal to the whole
		// input.
		decoder.decode(session, IoBuffer.wrap(frame, 40, frame.length - 40), out);
		assertEquals(1, out.getMessageQueue().size());
		assertArrayEquals(frame, (byte[]) out.getMessageQueue().poll());

		// Twenty-one bytes of '#' and 'x' with no valid head give nothing. A whole frame fed after
		// them must still be found.
		decoder.decode(session, IoBuffer.wrap("#x#x#x#x#x#x#x#x#x#x#".getBytes()), out);
		assertTrue(out.getMessageQueue().isEmpty());
		decoder.decode(session, IoBuffer.wrap(frame), out);
		assertArrayEquals(frame, (byte[]) out.getMessageQueue().poll());
	}

	@Test
	void aFrameWithABadCrcIsDropped() {
		byte[] frame = SyncServer.frame(SyncConstants.USER_SYNC_SIGN, USER);
		// A frame whose CRC matches comes back with its 4 trailing CRC bytes cut off.
		List<byte[]> legal = BaseByteToModel.getLegalDataByte(frame);
		assertEquals(1, legal.size());
		assertArrayEquals(Arrays.copyOf(frame, frame.length - 4), legal.get(0));

		// Changing the last CRC byte breaks the match, and the frame is dropped from the list
		// without an exception.
		frame[frame.length - 1]++;
		assertTrue(BaseByteToModel.getLegalDataByte(frame).isEmpty());
	}

	@Test
	void aFrameIsAppliedByItsSignAndAcknowledgedWithItsSid() throws Exception {
		TestSupport.flushRedis();
		byte[] data = BaseByteToModel.getLegalDataByte(SyncServer.frame(SyncConstants.USER_SYNC_SIGN, USER)).get(0);
		// The service is chosen by the sign that getModelSign reads from the frame.
		SocketService service = new SocketService(BaseByteToModel.getModelSign(data));
		Dto result = service.updateModelData(data);
		// When the user frame is applied, USER_E:<account> maps to the user's code.
		assertEquals("U9", TestSupport.get("USER_E:u9@example.com"));

		// The acknowledgement is laid out as "#head02#", the same sign at byte 8, a 4-byte length,
		// the JSON body, then 11 bytes of end marker and CRC, which the substring leaves out.
		byte[] ack = service.createBackData(result);
		assertEquals("#head02#", new String(ack, 0, 8));
		assertEquals(SyncConstants.USER_SYNC_SIGN, ack[8]);
		JSONObject body = JSONObject.fromObject(new String(ack, 13, ack.length - 13 - 11));
		assertEquals("200", body.getString("status"));
		assertEquals("S-1", body.getString("sid"));

		// a sign without a model: nothing applied, nothing acknowledged
		SocketService unknown = new SocketService(SyncConstants.HEART_SIGN);
		// The heartbeat sign has no model, so updateModelData gives null and createBackData(null)
		// gives null too.
		assertNull(unknown.updateModelData(data));
		assertNull(unknown.createBackData(null));
	}

	/**
	 * Every device built here has user U1, type stb and syscode S1, so all of them compete for the
	 * key DEVICE_NUM:stb:S1.
	 */
	static String device(String code, String status) {
		return "{\"data\":[{\"code\":\"" + code + "\",\"usercode\":\"U1\",\"name\":\"tv\",\"updatetime\":\"1\","
				+ "\"type\":\"stb\",\"syscode\":\"S1\",\"status\":\"" + status + "\",\"createtime\":\"\"}]}";
	}

	@Test
	void aDeviceFrameForABoundSyscodeReplacesTheOldDeviceAndStatusMinusOneRemovesIt() throws Exception {
		TestSupport.flushRedis();
		// After the frame for D2 arrives, the key points at D2, D1's object is gone and the user's
		// list holds only D2.
		TestSupport.apply(SyncConstants.DEVICE_SYNC_SIGN, device("D1", "1"));
		TestSupport.apply(SyncConstants.DEVICE_SYNC_SIGN, device("D2", "1"));
		assertEquals("D2", TestSupport.get("DEVICE_NUM:stb:S1"));
		assertFalse(TestSupport.exists("DEVICE:D1"));
		assertEquals(Arrays.asList("D2"), RedisClient.lrange("USER_DEVICE:U1", 0, -1));

		// Status -1 removes the device object, its DEVICE_NUM key and its entry in the user's
		// list.
		TestSupport.apply(SyncConstants.DEVICE_SYNC_SIGN, device("D2", "-1"));
		assertFalse(TestSupport.exists("DEVICE:D2"));
		assertFalse(TestSupport.exists("DEVICE_NUM:stb:S1"));
		assertTrue(RedisClient.lrange("USER_DEVICE:U1", 0, -1).isEmpty());
	}

	@Test
	void theClientKeyUnlocksWithItsOwnPasswordWhenTheTruststoreHasAnother() throws Exception {
		// Loads the configured truststore with its own password, then saves it to a temporary file
		// under the password "another".
		KeyStore trust = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(ApiConstants.HTTPS_TRUST_DIR)) {
			trust.load(in, ApiConstants.HTTPS_TRUST_PWD.toCharArray());
		}
		File other = File.createTempFile("truststore", ".jks");
		other.deleteOnExit();
		try (OutputStream out = new FileOutputStream(other)) {
			trust.store(out, "another".toCharArray());
		}
		// Points the configured path and password at the copy. getSslContext must still give a
		// context when only the store password has changed.
		ApiConstants.HTTPS_TRUST_DIR = other.getPath();
		ApiConstants.HTTPS_TRUST_PWD = "another";
		assertNotNull(new SSLContextGenerator().getSslContext());
	}

	@Test
	void aBodyLengthPastTheFrameIsRefused() {
		byte[] data = BaseByteToModel.getLegalDataByte(SyncServer.frame(SyncConstants.USER_SYNC_SIGN, USER)).get(0);
		// Overwrites the last byte of the 4-byte body length (bytes 9 to 12) so the length no
		// longer fits the frame. getBodyObj must throw IllegalArgumentException.
		data[12] = (byte) 0x7F;
		assertThrows(IllegalArgumentException.class, () -> new BaseByteToModel().getBodyObj(data));
	}
}
