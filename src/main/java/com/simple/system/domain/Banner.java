/*
 * Plain banner record; Lombok generates accessors, equals, hashCode and toString from its seven
 * fields.
 */
package com.simple.system.domain;

import java.util.Date;

import lombok.Data;

/**
 * banner管理 banner
 */
@Data
public class Banner
{
    private Long id;
    private String title;
    private String image;
    private String url;
    private Integer sort;
    private Date createTime;
    private Date updateTime;
}
