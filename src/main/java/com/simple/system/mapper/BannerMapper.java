package com.simple.system.mapper;

import com.simple.system.domain.Banner;

import java.util.List;

/**
 * banner管理Mapper接口
 * 
 */
public interface BannerMapper 
{
    /**
     * 查询banner管理
     * 
     * @param id banner管理ID
     * @return banner管理
     */
    public Banner selectBannerById(Long id);

    /**
     * 查询banner管理列表
     * 
     * @param banner banner管理
     * @return banner管理集合
     */
    public List<Banner> selectBannerList(Banner banner);

    /**
     * 新增banner管理
     * 
     * @param banner banner管理
     * @return 结果
     */
    public int insertBanner(Banner banner);

    /**
     * 修改banner管理
     * 
     * @param banner banner管理
     * @return 结果
     */
    public int updateBanner(Banner banner);

    /**
     * 删除banner管理
     * 
     * @param id banner管理ID
     * @return 结果
     */
    public int deleteBannerById(Long id);

    /**
     * 批量删除banner管理
     * 
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    public int deleteBannerByIds(Long[] ids);
}
