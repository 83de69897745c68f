/*
 * Bridges PageHelper to the web request. startPage reads pageNum and pageSize from the current
 * request and, only when both are present, marks the next query on this thread for paging.
 * getDataTable wraps the returned list together with its total.
 */
package com.simple.common.utils;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.simple.common.core.page.TableDataInfo;

import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 分页工具类
 */
public class PageUtils
{
    /**
     * 按请求的pageNum、pageSize为下一个查询分页
     */
    public static void startPage()
    {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String pageNum = request.getParameter("pageNum");
        String pageSize = request.getParameter("pageSize");
        if (pageNum != null && pageSize != null)
        {
            PageHelper.startPage(Integer.parseInt(pageNum), Integer.parseInt(pageSize));
        }
    }

    /**
     * 分页查询的结果
     */
    public static TableDataInfo getDataTable(List<?> list)
    {
        TableDataInfo rspData = new TableDataInfo();
        rspData.setRows(list);
        // For a list returned by a paged query, PageInfo reports the row count across all pages;
        // for any other list it reports the list size.
        rspData.setTotal(new PageInfo<>(list).getTotal());
        return rspData;
    }
}
