package com.simple.system.service;

import com.simple.common.core.domain.AjaxResult;
import com.simple.system.domain.UserRead;

public interface IUserReadService {
    /**
     * 查询用户读
     *
     * @param id 用户读ID
     * @return 用户读
     */
    public UserRead selectUserReadById(Long id);

    /**
     * 查询用户读列表
     *
     * @param userRead 用户读
     * @return 用户读集合
     */
    public AjaxResult selectUserReadList(UserRead userRead);

    /**
     * 新增用户读
     *
     * @param userRead 用户读
     * @return 结果
     */
    public AjaxResult insertUserRead(UserRead userRead);

    /**
     * 修改用户读
     *
     * @param userRead 用户读
     * @return 结果
     */
    public int updateUserRead(UserRead userRead);

    /**
     * 批量删除用户读
     *
     * @param ids 需要删除的用户读ID
     * @return 结果
     */
    public int deleteUserReadByIds(Long[] ids);

    /**
     * 删除用户读信息
     *
     * @param id 用户读ID
     * @return 结果
     */
    public int deleteUserReadById(Long id);
}
