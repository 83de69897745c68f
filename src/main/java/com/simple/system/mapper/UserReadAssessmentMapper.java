/*
 * MyBatis mapper that insertUserRead calls once, after the record's id is known.
 */
package com.simple.system.mapper;

import com.simple.system.domain.UserReadAssessment;

/**
 * 跟读评分Mapper接口
 */
public interface UserReadAssessmentMapper
{
    public int insertUserReadAssessment(UserReadAssessment userReadAssessment);
}
