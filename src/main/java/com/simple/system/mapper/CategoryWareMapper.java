/*
 * MyBatis mapper for category-ware link rows; it returns the inserted row count.
 */
package com.simple.system.mapper;

import com.simple.system.domain.CategoryWare;

/**
 * 分类课件关联Mapper接口
 */
public interface CategoryWareMapper
{
    public int insertCategoryWare(CategoryWare categoryWare);
}
