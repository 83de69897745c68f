/*
 * Serves follow-read records: a paged list with each record's ware attached, and a submission flow
 * that stores a recording with its score. insertUserRead takes a per-user Redis lock, loads the
 * ware and inserts the row. For type 0 wares it then mixes the submitted audio over the ware's
 * original video with ffmpeg and uploads the result through the shared OSS client. It measures the
 * audio length from a downloaded temporary copy, settles the score, updates the row, inserts the
 * assessment and raises the ware's read count, all in one transaction. The Redis key is outside
 * that transaction and only expires.
 */
package com.simple.system.service.impl;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;
import com.simple.common.constant.BaseConstant;
import com.simple.common.core.domain.AjaxResult;
import com.simple.common.core.page.TableDataInfo;
import com.simple.common.utils.DateUtils;
import com.simple.common.utils.OssUtil;
import com.simple.common.utils.PageUtils;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 跟读作品Service业务层处理
 *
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

    @Autowired
    private UserReadAssessmentMapper userReadAssessmentMapper;

    /**
     * Key prefix under which mixVideo stores videos in the bucket.
     */
    @Value("${aliyun.oss.file.prefix}")
    private String ossPrefix;
    /**
     * Public base URL. isOssUrl accepts only addresses that share its scheme, host and port, and
     * insertUserRead puts it in front of the stored video key.
     */
    @Value("${aliyun.oss.url}")
    private String ossUrl;

    /**
     * 查询跟读作品
     *
     * @param id 跟读作品ID
     * @return 跟读作品
     */
    @Override
    public UserRead selectUserReadById(Long id) {
        return userReadMapper.selectUserReadById(id);
    }

    /**
     * 查询跟读作品列表
     *
     * @param userRead 跟读作品
     * @return 跟读作品
     */
    @Override
    public AjaxResult selectUserReadList(UserRead userRead) {
        // startPage must run right before the mapper call, because PageHelper pages only the next
        // query on this thread.
        PageUtils.startPage();
        List<UserRead> userReads = userReadMapper.selectUserReadList(userRead);
        // The rows are wrapped before the wares are attached. The table holds the same list
        // objects, so the wares set below still appear in the reply; an empty page skips the ware
        // query.
        TableDataInfo dataTable = PageUtils.getDataTable(userReads);
        List<Long> wareIdList = new ArrayList<>();
        userReads.stream().forEach(r -> wareIdList.add(r.getWareId()));
        if (CollectionUtils.isNotEmpty(wareIdList)) {
            List<Ware> wares = wareMapper.selectWareByIds(wareIdList);
            Map<Long, Ware> wareMap = wares.stream().collect(Collectors.toMap(Ware::getId, obj -> obj));
            for (UserRead ur : userReads) {
                ur.setWare(wareMap.get(ur.getWareId()));
            }
        }
        return AjaxResult.success(dataTable);
    }


    @Override
    @Transactional
    public AjaxResult insertUserRead(UserRead userRead) {
        // Checked before the lock, so a malformed request takes no lock.
        if (Objects.isNull(userRead.getUserReadAssessment()) || userRead.getUserReadAssessment().getScore() == null) {
            return AjaxResult.error("参数错误");
        }
        UserReadAssessment userReadAssessment = userRead.getUserReadAssessment();
        //先获取锁
        String dateStr = DateUtils.dateTime();
        // The key is per uid, the value is today's yyyyMMdd string, and the key expires after 10
        // seconds. Nothing here deletes it, so a second submission from the same uid within those
        // seconds gets a plain success and stores nothing.
        boolean lock = redisHelper.lock(BaseConstant.USER_REDIS_LOCK_KEY + userRead.getUid(), dateStr, 10L);
        if (!lock) {
            return AjaxResult.success();
        }
        Ware ware = wareMapper.selectWareById(userRead.getWareId());
        if(ware==null){
            // This return and the audio check below both happen after the lock is taken, so the
            // uid stays locked until the key expires.
            return AjaxResult.error("课件未找到");
        }
        // The record takes its type from the ware. For type 0 the audio must then sit on the OSS
        // host, because both ffmpeg and the duration download read it from there.
        userRead.setType(ware.getType());
        //视频跟读，音频须在OSS上
        if (ware.getType() == 0 && !isOssUrl(userRead.getAudio())) {
            return AjaxResult.error("参数错误");
        }
        userRead.setCreateTime(DateUtils.getNowDate());
        // The insert comes first, because the id that userRead carries afterwards names the
        // temporary mixed file and the OSS key.
        this.userReadMapper.insertUserRead(userRead);
        // 合成视频
        if (ware.getType() == 0) {
            // A failure in mixing or upload throws an unchecked exception, which rolls back the
            // insert under @Transactional. The url is ossUrl plus the returned key.
            String videoUrl = this.ossUrl + this.mixVideo(userRead.getId(), userRead.getAudio(), ware.getOriginVideo());
            userRead.setUrl(videoUrl);
            userRead.setStatus(0);
        }
        // 音频时长
        try {
            // Any failure here is only printed, and duration keeps whatever value the request
            // sent.
            userRead.setDuration(getAudioDuration(userRead.getAudio()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //查找评分出现异常
        if (userReadAssessment.getSpeed() > 100) {
            // A speed above 100 is capped and the score is rebuilt from its parts; other
            // submissions keep their own score.
            userReadAssessment.setSpeed(100);
            Integer businessType = ware.getBusinessType();
            //类型0评分：完整度50%，准确度30%，流利度10%，语调10%
            //类型1评分：完整度50%，准确度30%，流利度20%
            if (businessType == 0) {
                // Example: complete 81, accuracy 91, speed 100 and intonation 78 give 40.5 + 27.3
                // + 10 + 7.8 = 85.6, truncated to 85. Business types other than 0 and 1 keep the
                // submitted score.
                int score = (int) ((userReadAssessment.getComplete()) * 0.5 + userReadAssessment.getAccuracy() * 0.3 + userReadAssessment.getSpeed() * 0.1 + userReadAssessment.getIntonation() * 0.1);
                userReadAssessment.setScore(score);
            } else if (businessType == 1) {
                // The same example without intonation gives 40.5 + 27.3 + 20 = 87.8, truncated to
                // 87.
                int score = (int) ((userReadAssessment.getComplete()) * 0.5 + userReadAssessment.getAccuracy() * 0.3 + userReadAssessment.getSpeed() * 0.2);
                userReadAssessment.setScore(score);
            }
        }
        // Caps a submitted score as well, because the recompute above only runs for a high speed.
        if (userReadAssessment.getScore() > 100) {
            userReadAssessment.setScore(100);
        }
        userReadAssessment.setUid(userRead.getUid());
        userReadAssessment.setCreateTime(DateUtils.getNowDate());
        //更新分数信息
        userRead.setScore(userReadAssessment.getScore());
        // Second write of the same row, now carrying url, status, duration and score.
        userRead.setUpdateTime(DateUtils.getNowDate());
        this.userReadMapper.updateUserRead(userRead);

        // Links the assessment to the record id obtained from the insert.
        userReadAssessment.setUserReadId(userRead.getId());
        this.userReadAssessmentMapper.insertUserReadAssessment(userReadAssessment);
        // Adds one to the read count loaded at the start of this call.
        ware.setReadCount(ware.getReadCount() + 1);
        this.wareMapper.updateWare(ware);
        return AjaxResult.success();
    }

    /**
     * Accepts a URL only when its scheme and host match ossUrl ignoring case, its port equals
     * ossUrl's port, and it has no user info; the path is not compared. URI.getPort returns -1
     * when no port is written, so a URL with an explicit port does not match a base without one.
     * Null input or a syntax error gives false.
     */
    private boolean isOssUrl(String url) {
        if (url == null || ossUrl == null) {
            return false;
        }
        try {
            URI target = new URI(url);
            URI base = new URI(ossUrl);
            return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                    && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                    && target.getPort() == base.getPort()
                    && target.getRawUserInfo() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Returns the length in milliseconds from the file size, frame size and frame rate. For
     * example, a 320000-byte file of 2-byte frames at 16000 frames per second gives 320000 / 32000
     * * 1000 = 10000. file.length counts every byte of the file.
     */
    private Integer getAudioDuration(String filename) throws Exception {
        // getFile downloads the URL to a temporary file. A format that AudioSystem cannot read
        // throws here, and insertUserRead swallows that exception.
        File file = getFile(filename);
        // 使用getAudioInputStream()方法获得文件的输入流audioInputStream
        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file);
        // 使用getFormat()方法获知audioInputStream的格式
        AudioFormat format = audioInputStream.getFormat();
        // 使用length()方法获知文件的长度
        long audioFileLength = file.length();
        // 使用getFrameSize()方法获知每帧中的字节数
        int frameSize = format.getFrameSize();
        // 使用getFrameRate()方法获知每秒钟播放的帧数
        float frameRate = format.getFrameRate();
        // 计算以毫秒为单位的播放时长
        int duration = (int) (audioFileLength / (frameSize * frameRate) * 1000);

        audioInputStream.close();
        file.delete();
        return duration;
    }

    /**
     * 将临时网络文件创建并保存到本地
     *
     * @param url
     * @return
     * @throws Exception
     */
    private File getFile(String url) throws Exception {
        // Only OSS URLs are fetched. The suffix is everything from the last dot, so a path ending
        // in rec.wav yields .wav, and a URL with no dot throws StringIndexOutOfBoundsException.
        if (!isOssUrl(url)) {
            throw new IOException("不是OSS地址：" + url);
        }
        //(后缀名，如.jpg,.txt)
        String suffix = url.substring(url.lastIndexOf("."));
        //创建临时文件
        File file = null;
        InputStream inStream = null;
        OutputStream os = null;
        try {
            file = File.createTempFile("net_url", suffix);
            //下载
            URL urlfile = new URL(url);
            inStream = urlfile.openStream();
            os = new FileOutputStream(file);
            int bytesRead;
            byte[] buffer = new byte[8192];
            while ((bytesRead = inStream.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("err:" + e.getMessage());
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded; an error while closing is
            // only printed.
            try {
                if (null != os) {
                    os.close();
                }
                if (null != inStream) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("err:" + e.getMessage());
            }
        }
        return file;
    }

    private String mixVideo(Long userReadId, String audioPath, String originVideo) {
        // Output goes to a fixed directory, in a file named by the record id; ffmpeg's -y
        // overwrites any leftover file with that name.
        String filePath = "/data/app/tmp/mpg/simple_mix_" + userReadId + ".mp4";
        long startTime = System.currentTimeMillis();
        //合成函数
        String[] command = {
                "/usr/local/bin/ffmpeg", "-y", "-i", originVideo,
                "-i", audioPath,
                "-c:v", "copy", "-c:a", "aac", "-strict", "experimental",
                "-map", "0:v:0", "-map", "1:a:0", filePath
        };
        // Copies the ware video's first video stream unchanged, encodes the first audio stream of
        // the submitted audio as AAC into it, and blocks until ffmpeg exits; a nonzero exit
        // throws.
        start(command);
        System.out.println("mix time : " + (System.currentTimeMillis() - startTime));
        // For ossPrefix p/ and id 42 the key is p/video/42.mp4; the caller adds ossUrl in front.
        String saveOssPath = ossPrefix + "video/" + userReadId + ".mp4";
        File file = new File(filePath);
        saveOss(file, saveOssPath);
        file.delete();
        log.info("save oss : {}", saveOssPath);
        return saveOssPath;
    }

    /**
     * Uploads the file under saveOssPath in the configured bucket with no-cache headers. An
     * IOException while opening or reading it becomes an UncheckedIOException, so the surrounding
     * transaction rolls back.
     */
    private void saveOss(File file, String saveOssPath) {
        try (InputStream in = new FileInputStream(file)) {
            Long fileSize = file.length();
            log.info("fileSize : {}", fileSize);
            ObjectMetadata metadata = new ObjectMetadata();
            // On the freshly opened file stream, available() gives the number of unread bytes,
            // which here is the whole file.
            metadata.setContentLength(in.available());
            metadata.setCacheControl("no-cache");
            metadata.setHeader("Pragma", "no-cache");
            metadata.setContentEncoding("utf-8");
            metadata.setContentDisposition("filename/filesize=" + fileSize + "Byte.");

            OSSClient ossClient = OssUtil.getInstance();
            ossClient.putObject(OssUtil.BUCKETNAME, saveOssPath, in, metadata);
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Splits a command string on whitespace and runs it, so an argument that contains spaces
     * becomes several arguments.
     */
    private void start(String command) {
        StringTokenizer st = new StringTokenizer(command);
        String[] cmdarray = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdarray[i] = st.nextToken();
        }
        start(cmdarray);
    }

    /**
     * Runs the command, copies its output and error text to stdout on two threads, and waits for
     * the process to exit.
     */
    private void start(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            log.info("start run cmd {}", String.join(" ", command));
            // Both pipes are drained at the same time, so the process cannot stall on a full pipe
            // buffer while waitFor blocks.
            new Thread() {
                @Override
                public void run() {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            process.getInputStream()));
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
            new Thread() {
                @Override
                public void run() {
                    BufferedReader err = new BufferedReader(new InputStreamReader(
                            process.getErrorStream()));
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
            // A nonzero exit code becomes an IOException, which is rethrown below as an
            // UncheckedIOException.
            if (process.waitFor() != 0) {
                throw new IOException("命令失败：" + String.join(" ", command));
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before throwing, so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /**
     * 修改跟读作品
     *
     * @param userRead 跟读作品
     * @return 结果
     */
    @Override
    public int updateUserRead(UserRead userRead) {
        userRead.setUpdateTime(DateUtils.getNowDate());
        return userReadMapper.updateUserRead(userRead);
    }

    /**
     * 批量删除跟读作品
     *
     * @param ids 需要删除的跟读作品ID
     * @return 结果
     */
    @Override
    public int deleteUserReadByIds(Long[] ids) {
        return userReadMapper.deleteUserReadByIds(ids);
    }

    /**
     * 删除跟读作品信息
     *
     * @param id 跟读作品ID
     * @return 结果
     */
    @Override
    public int deleteUserReadById(Long id) {
        return userReadMapper.deleteUserReadById(id);
    }
}
