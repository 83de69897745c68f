package com.simple.system.service.impl;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;
import com.simple.common.constant.BaseConstant;
import com.simple.common.core.domain.AjaxResult;
import com.simple.common.utils.DateUtils;
import com.simple.common.utils.OssUtil;
import com.simple.common.utils.RedisHelper;
import com.simple.system.domain.UserRead;
import com.simple.system.domain.Ware;
import com.simple.system.mapper.UserReadMapper;
import com.simple.system.mapper.WareMapper;
import com.simple.system.service.IUserReadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 用户读Service业务层处理
 */
@Service
public class UserReadServiceImpl implements IUserReadService {
    private static final Logger log = LoggerFactory.getLogger(UserReadServiceImpl.class);

    @Autowired
    private UserReadMapper userReadMapper;
    @Autowired
    private WareMapper wareMapper;
    @Autowired
    private RedisHelper redisHelper;

    @Value("${aliyun.oss.file.prefix}")
    private String ossPrefix;
    @Value("${aliyun.oss.url}")
    private String imgURL;

    /**
     * 查询用户读
     *
     * @param id 用户读ID
     * @return 用户读
     */
    @Override
    public UserRead selectUserReadById(Long id) {
        return userReadMapper.selectUserReadById(id);
    }

    /**
     * 查询用户读列表
     *
     * @param userRead 用户读
     * @return 用户读
     */
    @Override
    public List<UserRead> selectUserReadList(UserRead userRead) {
        return userReadMapper.selectUserReadList(userRead);
    }

    /**
     * 新增用户读
     *
     * @param userRead 用户读
     * @return 结果
     */
    @Override
    public AjaxResult insertUserRead(UserRead userRead) {
        String dateStr = DateUtils.dateTime();
        boolean redisLock = redisHelper.lock(BaseConstant.USER_REDIS_LOCK_KEY + userRead.getUid(), dateStr, 10L);
        if (!redisLock) {
            redisHelper.unLock(BaseConstant.USER_REDIS_LOCK_KEY + userRead.getUid());
            return AjaxResult.success();
        }
        Ware ware = wareMapper.selectWareById(userRead.getWareId());
        if (ware == null) {
            return AjaxResult.error("课件未找到");
        }
        userRead.setType(ware.getType());

        if (ware.getType() == 0) {
            String videoUrl = imgURL + mixVideo(userRead.getId(), userRead.getAudio(), ware.getOriginVideo());
            userRead.setUrl(videoUrl);
            userRead.setStatus(0);
        }
        userRead.setCreateTime(DateUtils.getNowDate());
        userReadMapper.insertUserRead(userRead);
        return AjaxResult.success();
    }

    private String mixVideo(Long userReadId, String audioPath, String originVideo) {
        String filePath = "/data/app/tmp/mpg/simple_mix_" + userReadId + ".mp4";
        long startTime = System.currentTimeMillis();
        StringBuilder command = new StringBuilder();
        command.append("/usr/local/bin/ffmpeg -y ")
        .append("-i ").append(originVideo).append(" ")
        .append("-i ").append(audioPath).append(" ")
        .append("-c:v copy -c:a aac -strict experimental ")
        .append("-map 0:v:0 -map 1:a:0 ")
        .append(filePath);
        start(command.toString());
        System.out.println("mix time : " + (System.currentTimeMillis() - startTime));
        String saveOssPath = ossPrefix + "video/" + userReadId + ".mp4";
        File file = new File(filePath);
        saveOss(file, saveOssPath);
        log.info("save oss : {}", saveOssPath);
        return saveOssPath;
    }

    private void saveOss(File file, String saveOssPath) {
        try {
            InputStream in = new FileInputStream(file);
            Long fileSize = file.length();
            log.info("fileSize : {}", fileSize);
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(in.available());
            metadata.setCacheControl("no-cache");
            metadata.setHeader("Pragma", "no-cache");
            metadata.setContentEncoding("utf-8");
            metadata.setContentDisposition("filename/filesize=" + fileSize + "Byte.");
            OSSClient ossClient = OssUtil.getInstance();
            ossClient.putObject(OssUtil.BUCKETNAME, saveOssPath, in, metadata);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void start(String command) {
        Process process;
        try {
            process = Runtime.getRuntime().exec(command);
            log.info("start run cmd {}", command);
            //用一个读输出流类去读
            new Thread() {
                @Override
                public void run() {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    try {
                        while ((line = in.readLine()) != null) {
                            System.out.println("output:" + line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            //用一个读输出流类去读错误输出流
            new Thread() {
                @Override
                public void run() {
                    BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line = null;
                    try {
                        while ((line = err.readLine()) != null) {
                            System.out.println("err:" + line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            err.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改用户读
     *
     * @param userRead 用户读
     * @return 结果
     */
    @Override
    public int updateUserRead(UserRead userRead) {
        userRead.setUpdateTime(DateUtils.getNowDate());
        return userReadMapper.updateUserRead(userRead);
    }

    /**
     * 批量删除用户读
     *
     * @param ids 需要删除的用户读ID
     * @return 结果
     */
    @Override
    public int deleteUserReadByIds(Long[] ids) {
        return userReadMapper.deleteUserReadByIds(ids);
    }

    /**
     * 删除用户读信息
     *
     * @param id 用户读ID
     * @return 结果
     */
    @Override
    public int deleteUserReadById(Long id) {
        return userReadMapper.deleteUserReadById(id);
    }
}
