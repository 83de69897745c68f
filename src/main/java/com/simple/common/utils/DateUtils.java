/*
 * Supplies the current time as a Date, or as an eight-digit yyyyMMdd string built with a fresh
 * SimpleDateFormat on each call.
 */
package com.simple.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils
{
    /**
     * 获取当前Date型日期
     */
    public static Date getNowDate()
    {
        return new Date();
    }

    /**
     * 当前日期，格式为yyyyMMdd
     */
    public static String dateTime()
    {
        return new SimpleDateFormat("yyyyMMdd").format(getNowDate());
    }
}
