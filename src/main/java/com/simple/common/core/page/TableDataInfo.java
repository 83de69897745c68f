package com.simple.common.core.page;

import java.util.List;

import lombok.Data;

/**
 * 表格分页数据对象
 */
@Data
public class TableDataInfo
{
    /** 总记录数 */
    private long total;

    /** 列表数据 */
    private List<?> rows;
}
