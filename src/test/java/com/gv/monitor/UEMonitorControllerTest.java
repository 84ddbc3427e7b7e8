/*
 * Checks the monitor side. syncStatusDate must send a status frame that the stub's monitor
 * listener logs as "monitor <json>". The monitor's own ByteArrayDecoder must rebuild a frame split
 * across two reads and find a frame that follows stray '#' bytes. The JSON must carry syncmina,
 * syncmq and queuemq set to 2, the bizline, and a time in the form yyyy-MM-dd HH:mm:ss.
 */
package com.gv.monitor;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.monitor.client.adapter.ByteArrayDecoder;
import com.gv.stub.SyncServer;
import com.gv.stub.UserCentreStub;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;

import org.junit.jupiter.api.Test;

/** The monitor reports the EPG's state in a status frame; its decoder's rules. */
class UEMonitorControllerTest {

	@Test
	void statusFrameReachesTheMonitorPort() throws Exception {
		UserCentreStub stub = startUserCentre();
		try {
			UEMonitorController.getInstance().syncStatusDate();
			// the listener checks the frame's head and CRC before it takes the body
			waitFor("status frame", () -> stub.getSync().getReceived().stream().anyMatch(f -> f.startsWith("monitor ")), 10000);
			// The log only grows, so the first frame that matches is taken.
			String frame = stub.getSync().getReceived().stream().filter(f -> f.startsWith("monitor ")).findFirst().get();
			JSONObject status = JSONObject.fromObject(frame.substring("monitor ".length()));
			assertEquals(2, status.getInt("syncmina"));
			assertEquals(2, status.getInt("syncmq"));
			assertEquals(2, status.getInt("queuemq"));
			assertEquals(BIZLINE, status.getString("bizline"));
			assertTrue(status.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		} finally {
			stub.stop();
		}
	}

	@Test
	void theDecoderKeepsASplitFrameWholeAndFindsAHeaderAfterStrayHashes() throws Exception {
		// The login sign and the sync server's frame builder only supply the decoder's input here.
		byte[] frame = SyncServer.frame(SyncConstants.LOGIN_SIGN, "{\"status\":\"200\",\"bizline\":\"tvshop\"}");
		ByteArrayDecoder decoder = new ByteArrayDecoder();
		DummySession session = socketSession();
		AbstractProtocolDecoderOutput out = decoderOutput();
		// Thirty bytes hold the 13-byte header and part of the body, so no frame may come out
		// until the rest arrives.
		decoder.decode(session, IoBuffer.wrap(frame, 0, 30), out);
		assertTrue(out.getMessageQueue().isEmpty());
		decoder.decode(session, IoBuffer.wrap(frame, 30, frame.length - 30), out);
		assertArrayEquals(frame, (byte[]) out.getMessageQueue().poll());

		byte[] stray = "#x#x#x#x#x#x#x#x#x#x#".getBytes(StandardCharsets.US_ASCII);
		// The stray bytes and the frame share one buffer. A new decoder and a new session are
		// used, so nothing is left over from the split case.
		IoBuffer read = IoBuffer.allocate(stray.length + frame.length).put(stray).put(frame).flip();
		new ByteArrayDecoder().decode(socketSession(), read, out);
		// The stray bytes are skipped and only the frame comes out.
		assertArrayEquals(frame, (byte[]) out.getMessageQueue().poll());
	}
}
