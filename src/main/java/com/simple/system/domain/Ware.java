/*
 * Ware record with Lombok accessors. insertUserRead reads type, businessType and originVideo from
 * it, and adds one to readCount for each stored submission.
 */
package com.simple.system.domain;

import lombok.Data;

/**
 * 课件 ware
 */
@Data
public class Ware
{
    private Long id;
    private String title;
    private String icon;
    private String coverImg;
    private String originVideo;
    private String url;
    private Integer duration;
    private Integer type;
    private Integer businessType;
    private String text;
    private Integer readCount;
}
