/*
 * MyBatis mapper registered through @MapperScan; it returns the inserted row count.
 */
package com.simple.system.mapper;

import com.simple.system.domain.Category;

/**
 * 分类Mapper接口
 */
public interface CategoryMapper
{
    public int insertCategory(Category category);
}
