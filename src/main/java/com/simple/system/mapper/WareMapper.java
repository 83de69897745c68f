/*
 * MyBatis mapper for wares; selectWareByIds feeds the list view, and updateWare stores the raised
 * read count.
 */
package com.simple.system.mapper;

import com.simple.system.domain.Ware;

import java.util.List;

/**
 * 课件Mapper接口
 */
public interface WareMapper
{
    public Ware selectWareById(Long id);

    public List<Ware> selectWareByIds(List<Long> ids);

    public int insertWare(Ware ware);

    public int updateWare(Ware ware);
}
