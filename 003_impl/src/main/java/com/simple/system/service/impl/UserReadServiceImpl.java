package com.simple.system.service.impl;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;
import com.simple.common.constant.BaseConstant;
import com.simple.common.core.domain.AjaxResult;
import com.simple.common.utils.DateUtils;
import com.simple.common.utils.OssUtil;
import com.simple.common.utils.RedisHelper;
import com.simple.system.domain.UserRead;
import com.simple.system.domain.UserReadAssessment;
import com.simple.system.domain.Ware;
import com.simple.system.mapper.UserReadAssessmentMapper;
import com.simple.system.mapper.UserReadMapper;
import com.simple.system.mapper.WareMapper;
import com.simple.system.service.IUserReadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 用户跟读记录Service业务层处理
 * 
 */
@Service
public class UserReadServiceImpl implements IUserReadService 
{


    private static final Logger log = LoggerFactory.getLogger(UserReadServiceImpl.class);

    @Autowired
    private UserReadMapper userReadMapper;
    @Autowired
    private WareMapper wareMapper;
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private UserReadAssessmentMapper userReadAssessmentMapper;
    @Value("${aliyun.oss.file.prefix}")
    private String ossPrefix;
    @Value("${aliyun.oss.url}")
    private String imgURL;

    /**
     * 查询用户跟读记录
     * 
     * @param id 用户跟读记录主键
     * @return 用户跟读记录
     */
    @Override
    public UserRead selectUserReadById(Long id)
    {
        return userReadMapper.selectUserReadById(id);
    }

    /**
     * 查询用户跟读记录列表
     * 
     * @param userRead 用户跟读记录
     * @return 用户跟读记录
     */
    @Override
    public List<UserRead> selectUserReadList(UserRead userRead)
    {
        return userReadMapper.selectUserReadList(userRead);
    }

    /**
     * 新增用户跟读记录
     * 
     * @param userRead 用户跟读记录
     * @return 结果
     */
    @Override
    public AjaxResult insertUserRead(UserRead userRead)
    {
        if(Objects.isNull(userRead.getUserReadAssessment()) || userRead.getUserReadAssessment().getScore() == null){
            return AjaxResult.error("参数错误");
        }
        UserReadAssessment userReadAssessment = userRead.getUserReadAssessment();
        //redis锁，10s内只能提交一次分数
        String dateStr = DateUtils.dateTime();
        boolean lock = redisHelper.lock(BaseConstant.USER_REDIS_LOCK_KEY + userRead.getUid(), dateStr, 10L);
        if(!lock){
            redisHelper.unLock(BaseConstant.USER_REDIS_LOCK_KEY + userRead.getUid());
            return AjaxResult.success();
        }
        Ware ware = wareMapper.selectWareById(userRead.getWareId());
        if(ware==null){
            return AjaxResult.error("课件未找到");
        }
        userRead.setType(ware.getType());
        //视频跟读，需要合成视频,并将合成好的视频上传到OSS，保存oss路径
        if(ware.getType()==0){
            if(!isOssUrl(userRead.getAudio())){
                return AjaxResult.error("参数错误");
            }
            String s = mixVideo(userRead.getId(), userRead.getAudio(), ware.getOriginVideo());
            String videoUrl = imgURL+s;
            userRead.setUrl(videoUrl);
            userRead.setStatus(0);
        }
        //查找评分出现异常
        if(userReadAssessment.getSpeed() > 100){
            userReadAssessment.setSpeed(100);
            Integer businessType = ware.getBusinessType();
            //类型0评分：完整度50%，准确度30%，流利度10%，语调10%
            //类型1评分：完整度50%，准确度30%，流利度20%
            if(businessType == 0){
                int score = (int) ((userReadAssessment.getComplete()) * 0.5 + userReadAssessment.getAccuracy() * 0.3 + userReadAssessment.getSpeed() * 0.1 + userReadAssessment.getIntonation() * 0.1);
                userReadAssessment.setScore(score);
            }else if(businessType == 1){
                int score = (int) ((userReadAssessment.getComplete()) * 0.5 + userReadAssessment.getAccuracy() * 0.3 + userReadAssessment.getSpeed() * 0.2);
                userReadAssessment.setScore(score);
            }
        }
        if(userReadAssessment.getScore()>100){
            userReadAssessment.setScore(100);
        }
        userReadAssessment.setUid(userRead.getUid());
        userReadAssessment.setCreateTime(DateUtils.getNowDate());
        userRead.setScore(userReadAssessment.getScore());
        userRead.setCreateTime(DateUtils.getNowDate());
        userReadMapper.insertUserRead(userRead);
        userReadAssessment.setUserReadId(userRead.getId());
        userReadAssessmentMapper.insertUserReadAssessment(userReadAssessment);
        //被跟读次数+1
        ware.setReadCount(ware.getReadCount() + 1);
        wareMapper.updateWare(ware);
        return AjaxResult.success();
    }

    private boolean isOssUrl(String url){
        if(url == null || imgURL == null){
            return false;
        }
        try {
            URI target = new URI(url);
            URI base = new URI(imgURL);
            return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                    && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                    && target.getPort() == base.getPort()
                    && target.getRawUserInfo() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private String mixVideo(Long userReadId,String audioPath,String originVideo){
        String filePath = "/data/app/tmp/mpg/simple_mix_" + userReadId + ".mp4";
        long startTime = System.currentTimeMillis();
        //ffmpeg -i a.mp4 -i a2.mp3 -c:v copy -c:a aac -strict experimental -map 0:v:0 -map 1:a:0 a3.mp4
        String[] command = {"/usr/local/bin/ffmpeg", "-y", "-i", String.valueOf(originVideo), "-i", String.valueOf(audioPath), "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-map", "0:v:0", "-map", "1:a:0", filePath};
        start(command);
        System.out.println("mix time : " + (System.currentTimeMillis() - startTime));
        String saveOssPath = ossPrefix + "video/" + userReadId + ".mp4";
        File file = new File(filePath);
        saveOss(file,saveOssPath);
        log.info("save oss : {}",saveOssPath);
        return saveOssPath;
    }

    private void saveOss(File file,String saveOssPath){
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Long fileSize = file.length();
            log.info("fileSize : {}",fileSize);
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

    private void start(String[] command){
        try {
            Process process = Runtime.getRuntime().exec(command);
            log.info("start run cmd {}",String.join(" ", command));
            new Thread(){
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
                    }finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            new Thread(){
                @Override
                public void run() {
                    BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line = null;
                    try {
                        while((line = err.readLine()) != null) {
                            System.out.println("err:" + line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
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
     * 修改用户跟读记录
     * 
     * @param userRead 用户跟读记录
     * @return 结果
     */
    @Override
    public int updateUserRead(UserRead userRead)
    {
        userRead.setUpdateTime(DateUtils.getNowDate());
        return userReadMapper.updateUserRead(userRead);
    }

    /**
     * 删除用户跟读记录对象
     * 
     * @param ids 需要删除的数据主键
     * @return 结果
     */
    @Override
    public int deleteUserReadByIds(Long[] ids)
    {
        return userReadMapper.deleteUserReadByIds(ids);
    }

    /**
     * 删除用户跟读记录信息
     * 
     * @param id 用户跟读记录主键
     * @return 结果
     */
    @Override
    public int deleteUserReadById(Long id)
    {
        return userReadMapper.deleteUserReadById(id);
    }
}
