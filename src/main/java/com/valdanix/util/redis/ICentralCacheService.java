/*
 * Stores and reads objects in a shared cache, keyed by string.
 */
package com.valdanix.util.redis;

/**
 *  中心缓存
 */
public interface ICentralCacheService {

    void putObject(String key, Object value);

    <T> T getObject(String key, Class<T> clazz);
}
