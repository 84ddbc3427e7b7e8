/*
 * Tests UcApiService's task calls against local HTTP servers. The first test saves a device, waits
 * until the user-centre stub records it through devicebindadd, and expects the task's callback to
 * copy the stub's times into DEVICE:<code> in Redis. The second test sets the overtime and repeat
 * settings through EpgConfigService, serves a devicebindedit path that always answers 503, and
 * counts and times the resends. It reads the checker thread's static checknum by reflection, so
 * that the repeat count runs past one round of the checker.
 */
package com.gv.epg.ucapi;

import static com.gv.epg.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.cache.redis.RedisClient;
import com.gv.epg.model.config.service.EpgConfigService;
import com.gv.epg.model.device.service.EpgDeviceService;
import com.gv.epg.model.device.task.DeviceTask;
import com.gv.epg.pojo.UcEpgUserDevice;
import com.gv.epg.ucapi.repeat.thread.WaitRepaertQueueThread;
import com.gv.epg.ucapi.thread.TaskParam;
import com.gv.stub.UserCentreStub;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** Tasks are posted to their API path, their callback runs, unanswered ones are resent. */
class UcApiServiceTest {

	@Test
	void taskIsPostedToItsPathAndItsCallbackCopiesTheTimesBack() throws Exception {
		UserCentreStub stub = startUserCentre();
		try {
			Dto dto = new EpgDeviceService().save(dto("usercode", "U1", "devicename", "tv", "syscode", "S1", "type", "stb",
					"bizline", BIZLINE, "terminal", "tv"));
			String code = ((UcEpgUserDevice) dto.get("userDevice")).getCode();
			// Waits until the stub holds a record under the code that the save generated.
			waitFor("devicebindadd", () -> stub.record("device", code) != null, 5000);
			String updatetime = stub.record("device", code).get("updatetime");
			// The callback must copy the stub's updatetime into the device in Redis; the two are
			// compared as numbers.
			waitFor("DeviceTask.save", () -> ((UcEpgUserDevice) RedisClient.getObj("DEVICE:" + code)).getUpdateTimeNum()
					.equals(Long.valueOf(updatetime)), 5000);
			UcEpgUserDevice device = (UcEpgUserDevice) RedisClient.getObj("DEVICE:" + code);
			// createtime must be copied too; it is compared as the formatted string.
			assertEquals(stub.record("device", code).get("createtime"), device.getCreateTimeString());
		} finally {
			stub.stop();
		}
	}

	@Test
	void aTaskNotAnsweredWith200IsResentAfterTheOvertimeAndOnlyRepeatTimes() throws Exception {
		flushRedis();
		EpgConfigService config = new EpgConfigService();
		config.update(dto("type", "0", "status", "1", "name", "visit.api.repeat.overtime", "value", "2"));
		// enough resends to run past one round of the checker: the ticks fixed when its thread was first
		// made, 3 where this execute makes it with overtime 2
		Field round = WaitRepaertQueueThread.class.getDeclaredField("checknum");
		round.setAccessible(true);
		// repeat is max(checknum, 3) / 2 + 2. For example, a checknum of 3 gives 3 resends and a
		// checknum of 10 gives 7.
		int repeat = Math.max(round.getInt(null), 3) / 2 + 2;
		config.update(dto("type", "0", "status", "1", "name", "visit.api.repeat.time", "value", String.valueOf(repeat)));
		List<Long> posts = new CopyOnWriteArrayList<Long>();
		// The port is fixed at 18080. The answer is 503 with no body (-1), so no post counts as
		// answered with 200.
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		api.createContext("/api/devicebindedit", exchange -> {
			posts.add(System.currentTimeMillis());
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		api.start();
		try {
			TaskParam param = new TaskParam();
			param.set("codes", "D1");
			new UcApiService().execute(DeviceTask.class, "update", param);
			// Expects the first post plus repeat resends, and allows about 3 seconds per post.
			waitFor(repeat + " resends", () -> posts.size() == repeat + 1, (repeat + 2) * 3000);
			// Waits 5 more seconds to show that no resend comes after the limit.
			Thread.sleep(5000);
			assertEquals(repeat + 1, posts.size());
			for (int i = 1; i <= repeat; i++) {
				// Each gap must lie between 1 and 3.5 seconds, around the overtime of 2 set above.
				long gap = posts.get(i) - posts.get(i - 1);
				assertTrue(gap > 1000 && gap < 3500, "resent after " + gap + " ms");
			}
		} finally {
			api.stop(0);
		}
	}
}
