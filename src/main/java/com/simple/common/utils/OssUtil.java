/*
 * Holds the OSS settings and one shared client in static fields, so static callers such as the
 * upload code can reach them. Spring creates the bean, and its constructor copies the four
 * configured values into the statics. getInstance must therefore run after that. It builds the
 * client lazily from those fields on the first call and returns that same client on every later
 * call.
 */
package com.simple.common.utils;

import com.aliyun.oss.OSSClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 阿里云OSS客户端，端点、密钥和bucket取自配置
 */
@Component
public class OssUtil
{
    public static String BUCKETNAME;

    private static String endpoint;

    private static String accessKeyId;

    private static String accessKeySecret;

    private static OSSClient ossClient;

    public OssUtil(@Value("${aliyun.oss.endpoint}") String endpoint, @Value("${aliyun.oss.accessKeyId}") String accessKeyId,
            @Value("${aliyun.oss.accessKeySecret}") String accessKeySecret, @Value("${aliyun.oss.bucketName}") String bucketName)
    {
        OssUtil.endpoint = endpoint;
        OssUtil.accessKeyId = accessKeyId;
        OssUtil.accessKeySecret = accessKeySecret;
        OssUtil.BUCKETNAME = bucketName;
    }

    public static synchronized OSSClient getInstance()
    {
        if (ossClient == null)
        {
            ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        }
        return ossClient;
    }
}
