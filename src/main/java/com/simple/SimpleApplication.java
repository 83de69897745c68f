/*
 * Boots the Spring application from main; @MapperScan registers each MyBatis mapper interface in
 * com.simple.system.mapper as a bean.
 */
package com.simple;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动程序
 */
@SpringBootApplication
@MapperScan("com.simple.system.mapper")
public class SimpleApplication
{
    public static void main(String[] args)
    {
        SpringApplication.run(SimpleApplication.class, args);
    }
}
