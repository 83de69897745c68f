/*
 * Turns any exception escaping a controller into an AjaxResult with code 500, whose msg is the
 * exception's toString: the class name plus the message.
 */
package com.simple.common.exception;

import com.simple.common.core.domain.AjaxResult;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 异常时回复AjaxResult错误
 */
@RestControllerAdvice
public class GlobalExceptionHandler
{
    @ExceptionHandler(Exception.class)
    public AjaxResult handleException(Exception e)
    {
        return AjaxResult.error(String.valueOf(e));
    }
}
