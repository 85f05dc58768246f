/*
 * Backs the central cache with Redis value operations: putObject sets the key with no expiry, and
 * getObject reads it back and casts it to the requested class.
 */
package com.valdanix.util.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 *  中心缓存 Redis实现
 */
@Service
public class RedisCentralCacheService implements ICentralCacheService {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Override
    public void putObject(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    @Override
    public <T> T getObject(String key, Class<T> clazz) {
        // An absent key gives null, which cast passes through; a stored value of another type
        // throws ClassCastException.
        return clazz.cast(redisTemplate.opsForValue().get(key));
    }
}
