package com.gv.epg.common.cache.redis;

import com.gv.epg.common.util.ByteUtil;
import com.gv.epg.common.util.PropertiesHelper;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 
 * redis操作类.
 */
public class RedisClient {

    /** 连接池 */
    private static JedisPool pool = null;

    /**
     * 构造函数私有化
     */
    private RedisClient() {
    }

    /**
     * 获取redis的连接
     * @return redis的连接
     */
    public static synchronized Jedis getRedis() {
        // The pool is created on first use from the redis.ip and redis.port properties. If reading
        // or parsing them throws, the exception is only printed and pool remains null.
        if (pool == null) {
            try {
                String ip = PropertiesHelper.getProperty("redis.ip");
                Integer port = Integer.valueOf(PropertiesHelper.getProperty("redis.port"));
                pool = new JedisPool(new JedisPoolConfig(), ip, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pool.getResource();
    }

    /**
     * 关闭redis的连接
     * @param jedis
     */
    public static void closeRedis(Jedis jedis) {
        // Every helper below takes a connection from the pool and hands it back here, so a
        // connection left unreturned is lost to the pool.
        pool.returnResource(jedis);
    }

    /**
     * 根据key获取值
     * @param key key
     * @return 返回的值
     */
    public static String get(String key) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            return redis.get(key);
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * 设置值
     * @param key key
     * @param value value
     */
    public static void set(String key, String value) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            redis.set(key, value);
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * 根据key删除缓存
     * @param key key
     */
    public static void delete(String key) {
        Jedis redis = getRedis();
        try {
            // Removes the whole key whatever its type.
            redis.del(key);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * 根据key获取值
     * @param key key
     * @return 值
     */
    public static Object getObj(String key) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        byte[] data;
        try {
            // 使用jedis操作redis服务器
            data = redis.get(key.getBytes());
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
        // The stored bytes come from ByteUtil.serialize in setObj, so a value written another way
        // may not be read back.
        return ByteUtil.unserialize(data);
    }

    /**
     * 设置值
     * @param key key
     * @param obj obj
     */
    public static void setObj(String key, Object obj) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            redis.set(key.getBytes(), ByteUtil.serialize(obj));
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * 根据key删除缓存
     * @param key key
     */
    public static void delObj(String key) {
        Jedis redis = getRedis();
        try {
            // Uses the byte form of the key, matching setObj and getObj, which also use
            // key.getBytes().
            redis.del(key.getBytes());
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * 根据hash key获取值
     * @param mapkey mapkey
     * @param field field
     * @return 值
     */
    public static String hget(String mapkey, String field) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            return redis.hget(mapkey, field);
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * 根据hash key获取值
     * @param mapkey mapkey
     * @return 值
     */
    public static Map<String, String> hgetAll(String mapkey) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            return redis.hgetAll(mapkey);
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * 删除缓存
     * @param key key
     * @param fields fields
     */
    public static void hdel(String key, String fields) {
        Jedis redis = getRedis();
        try {
            // Only the single given field is removed, not the whole hash.
            redis.hdel(key, fields);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * hash值
     * @param key key
     * @param field field
     * @param value value
     */
    public static void hset(String key, String field, String value) {
        Jedis redis = getRedis();
        try {
            redis.hset(key, field, value);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * hash值
     * @param key key
     * @param map map
     */
    public static void hset(String key, Map<String, String> map) {
        Jedis redis = getRedis();
        try {
            // Adds or overwrites the given fields and leaves other fields of the hash in place.
            redis.hmset(key, map);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * 设置list值
     * @param key key
     * @param value value
     */
    public static void lpush(String key, String value) {
        Jedis redis = getRedis();
        try {
            // Removing one earlier copy first moves the value to the head instead of duplicating it.
            // For example pushing b onto [a, b] gives [b, a].
            redis.lrem(key, 1L, value);
            redis.lpush(key, value);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * @param key key
     * @param start start
     * @param end end
     * @return list
     */
    public static List<String> lrange(String key, long start, long end) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            return redis.lrange(key, start, end);
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * 删除值
     * @param key key
     * @param value value
     */
    public static void ldel(String key, String value) {
        Jedis redis = getRedis();
        try {
            // Removes at most one occurrence, counting from the head.
            redis.lrem(key, 1L, value);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * 设置缓存几秒后失效
     * @param key key
     * @param value value
     * @param seconds seconds
     */
    public static void setByTime(String key, String value, int seconds) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            redis.setex(key, seconds, value);
        } finally {
            // 将jedis还给连接池
            closeRedis(redis);
        }
    }

    /**
     * @param key key
     * @param map map
     * @param seconds seconds
     */
    public static void setMapByTime(String key, Map<String, String> map, int seconds) {
        // 从连接池中获取jedis
        Jedis redis = getRedis();
        try {
            // 使用jedis操作redis服务器
            redis.del(key);
            // The key is deleted first so fields from an earlier map do not survive alongside the new
            // ones.
            redis.hmset(key, map);
            // The TTL is set after hmset, because hmset creates a new key without an expiry.
            redis.expire(key,seconds);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * @param key key
     * @param field field
     * @param value value
     * @param seconds seconds
     */
    public static void setMapByTime(String key, String field, String value, int seconds) {
        Jedis redis = getRedis();
        try {
            redis.hset(key, field, value);
            // Each field write resets the expiry of the whole hash, not just that field.
            redis.expire(key,seconds);
        } finally {
            closeRedis(redis);
        }
    }

    /**
     * 更新失效时间
     * @param key key 
     * @param seconds 过期时间
     */
    public static void setOverTime(String key, int seconds) {
        Jedis redis = getRedis();
        try {
            redis.expire(key,seconds);
        } finally {
            closeRedis(redis);
        }
    }
    
    /**
     * 获取key 的剩余时间 
     * @param key key 
     * @return time
     */
    public static Integer getOverTime(String key) {
        Integer time = -1;
        Jedis redis = getRedis();
        try {
            // Redis returns -2 when the key does not exist and -1 when it has no expiry.
            time = redis.ttl(key).intValue();
        } finally {
            closeRedis(redis);
        }
        return time;
    }
    
    public static void main(String[] args) {
        String key = "HD8ZIIMFIW4140792953988034SRW473QX";
        
        Jedis redis = getRedis();
        closeRedis(redis);
    }
}
