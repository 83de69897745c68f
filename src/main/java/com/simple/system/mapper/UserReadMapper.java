/*
 * MyBatis mapper behind UserReadServiceImpl. Its int results are affected row counts, and one
 * submission calls insertUserRead and then updateUserRead on the same object.
 */
package com.simple.system.mapper;

import com.simple.system.domain.UserRead;

import java.util.List;

/**
 * 跟读作品Mapper接口
 */
public interface UserReadMapper
{
    public UserRead selectUserReadById(Long id);

    public List<UserRead> selectUserReadList(UserRead userRead);

    public int insertUserRead(UserRead userRead);

    public int updateUserRead(UserRead userRead);

    public int deleteUserReadById(Long id);

    public int deleteUserReadByIds(Long[] ids);
}
