/*
 * Score breakdown for one submission, with Lombok accessors. insertUserRead fills in uid,
 * createTime and userReadId, and may cap speed and score at 100.
 */
package com.simple.system.domain;

import java.util.Date;

import lombok.Data;

/**
 * 跟读评分 user_read_assessment
 */
@Data
public class UserReadAssessment
{
    private Long id;
    private Long userReadId;
    private Long uid;
    private Integer score;
    private Integer accuracy;
    private Integer complete;
    private Integer speed;
    private Integer intonation;
    private Date createTime;
}
