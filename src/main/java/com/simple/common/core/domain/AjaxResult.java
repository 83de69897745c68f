/*
 * Builds the JSON reply body the controllers return. It is a map holding code and msg, plus data
 * only when data is non-null. success uses code 200 with a fixed message, and error uses 500 with
 * the caller's message.
 */
package com.simple.common.core.domain;

import java.util.HashMap;

/**
 * 操作消息提醒：code、msg、data
 */
public class AjaxResult extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    public AjaxResult(int code, String msg, Object data)
    {
        put("code", code);
        put("msg", msg);
        if (data != null)
        {
            put("data", data);
        }
    }

    public static AjaxResult success()
    {
        return success(null);
    }

    public static AjaxResult success(Object data)
    {
        return new AjaxResult(200, "操作成功", data);
    }

    public static AjaxResult error(String msg)
    {
        return new AjaxResult(500, msg, null);
    }
}
