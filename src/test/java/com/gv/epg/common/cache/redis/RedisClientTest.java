package com.gv.epg.common.cache.redis;

import static org.junit.jupiter.api.Assertions.*;

import com.gv.epg.TestSupport;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.exceptions.JedisDataException;

/** The Redis helpers every job rests on. */
class RedisClientTest {

	@Test
	void aCommandThatFailsHandsItsConnectionBackToThePool() {
		TestSupport.flushRedis();
		RedisClient.hset("HASH", "field", "value");
		// The timeout turns a pool drained by connections that never return into a failure instead
		// of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// more failures than the pool has connections
			for (int i = 0; i < 10; i++) {
				// GET on a hash key fails in Redis with a wrong-type error.
				assertThrows(JedisDataException.class, () -> RedisClient.get("HASH"));
			}
			assertEquals("value", RedisClient.hget("HASH", "field"));
		});
	}
}
