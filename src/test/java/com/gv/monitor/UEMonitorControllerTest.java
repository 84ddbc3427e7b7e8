package com.gv.monitor;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.stub.UserCentreStub;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/** Job 3: the monitor reports the EPG's state in a status frame. */
class UEMonitorControllerTest {

	@Test
	void statusFrameReachesTheMonitorPort() throws Exception {
		UserCentreStub stub = startUserCentre();
		try {
			UEMonitorController.getInstance().syncStatusDate();
			// the listener checks the frame's head and CRC before it takes the body
			waitFor("status frame", () -> stub.getSync().getReceived().stream().anyMatch(f -> f.startsWith("monitor ")), 10000);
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
}
