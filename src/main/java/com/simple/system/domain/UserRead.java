/*
 * One follow-read submission with Lombok accessors. insertUserRead copies type from the ware and
 * score from the assessment, and sets url and status only for type 0 wares.
 */
package com.simple.system.domain;

import java.util.Date;

import lombok.Data;

/**
 * 跟读作品 user_read
 */
@Data
public class UserRead
{
    private Long id;
    private Long uid;
    private Long wareId;
    private String audio;
    private String url;
    private Integer type;
    private Integer status;
    private Integer score;
    private Integer duration;
    private Date createTime;
    private Date updateTime;
    /** 课件，非表字段 */
    private Ware ware;
    /** 评分，非表字段 */
    private UserReadAssessment userReadAssessment;
}
