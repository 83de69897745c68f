package com.simple.common.constant;

/**
 * 通用常量
 */
public class BaseConstant
{
    /** 用户提交跟读的redis锁前缀 */
    public static final String USER_REDIS_LOCK_KEY = "simple:user:read:lock:";
}
