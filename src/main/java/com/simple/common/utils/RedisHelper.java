/*
 * Wraps Redis set-if-absent with expiry as a simple lock. lock returns true only when this call
 * created the key, and Boolean.TRUE.equals turns a null reply into false.
 */
package com.simple.common.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * redis锁
 */
@Component
public class RedisHelper
{
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * 键不存在时设置并过期，返回是否设置
     */
    public boolean lock(String key, String value, Long seconds)
    {
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, value, seconds, TimeUnit.SECONDS));
    }
}
