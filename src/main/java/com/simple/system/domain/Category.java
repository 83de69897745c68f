/*
 * Category row with Lombok-generated accessors, written through CategoryMapper.insertCategory.
 */
package com.simple.system.domain;

import lombok.Data;

/**
 * 分类 category
 */
@Data
public class Category
{
    private Long id;
    private Long fatherId;
    private String icon;
    private String title;
    private Integer sort;
}
