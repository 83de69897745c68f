/*
 * Link row pairing a category id with a ware id, plus a sort value.
 */
package com.simple.system.domain;

import lombok.Data;

/**
 * 分类课件关联 category_ware
 */
@Data
public class CategoryWare
{
    private Long categoryId;
    private Long wareId;
    private Integer sort;
}
