/*
 * Exercises the /system/read endpoints end to end. A one-time setup PUTs a generated two-second
 * WAV and an ffmpeg-made one-second MP4 to a local object store on port 9000. Each test then
 * inserts a ware row through jdbc, posts reads through call, and checks what landed in user_read,
 * user_read_assessment and ware. Ware ids, uids and object paths are all offset by RUN from the
 * base class. Every test relies on putMedia having run first, because each read posts AUDIO and
 * each ware row points at video.mp4.
 */
package com.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.ResultActions;

class UserReadControllerTest extends ControllerTestBase
{
    /**
     * One client serves both the setup uploads and the download of the mixed video in videoRead.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Objects go under a folder named by RUN; AUDIO and video.mp4 both sit below this base.
     */
    private static final String OSS = "http://localhost:9000/simple/test/" + RUN;

    /** 2秒的WAV，放在OSS替身上 */
    private static final String AUDIO = OSS + "/audio.wav";

    @BeforeAll
    static void putMedia() throws Exception
    {
        // 16000 samples per second times 2 bytes per sample times 2 seconds gives 64000 bytes of
        // 16-bit mono PCM.
        byte[] samples = new byte[16000 * 2 * 2];
        for (int i = 0; i < samples.length; i += 2)
        {
            // The format is little-endian, so each odd index is a sample's high byte; low bytes
            // stay zero and the high byte swings between about -100 and 100.
            samples[i + 1] = (byte) (Math.sin(i / 20.0) * 100);
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // The length is counted in sample frames of 2 bytes, so 32000 frames covers the whole
        // 64000-byte buffer, which is 2 seconds at 16 kHz.
        AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(16000, 16, 1, true, false), 32000);
        AudioSystem.write(in, AudioFileFormat.Type.WAVE, wav);
        put(AUDIO, wav.toByteArray());
        Path mp4 = Files.createTempFile("video", ".mp4");
        // Renders a 64x48 test pattern at 5 frames per second for 1 second; waitFor blocks so the
        // file is complete before it is read back.
        new ProcessBuilder("/usr/local/bin/ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", "-pix_fmt", "yuv420p", mp4.toString())
                .inheritIO().start().waitFor();
        put(OSS + "/video.mp4", Files.readAllBytes(mp4));
    }

    private static void put(String url, byte[] body) throws Exception
    {
        // Uploads the bytes as the object body and discards the response body.
        HTTP.send(HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.discarding());
    }

    /** 新建课件：type 0 视频、1 音频 */
    private long ware(long id, int type, int businessType)
    {
        // The stored id is RUN + 10 + id, so ware(1, ...) becomes RUN + 11; every ware starts out
        // pointing at the uploaded video.mp4.
        jdbc.update("insert into ware (id, type, business_type, origin_video) values (?, ?, ?, ?)", RUN + 10 + id, type, businessType, OSS + "/video.mp4");
        return RUN + 10 + id;
    }

    private ResultActions read(long uid, long wareId, String audio, String assessment) throws Exception
    {
        // The assessment string is spliced in raw as the inner fields of userReadAssessment, and
        // uid is offset by RUN just as in stored and count.
        return call(HttpMethod.POST, "/system/read", "{\"uid\":" + (RUN + uid) + ",\"wareId\":" + wareId + ",\"audio\":\"" + audio
                + "\",\"userReadAssessment\":{" + assessment + "}}");
    }

    private Map<String, Object> stored(long uid)
    {
        // Aliases auid and ascore keep the assessment columns apart from user_read's own;
        // queryForMap throws unless the uid has exactly one joined row.
        return jdbc.queryForMap("select r.*, a.user_read_id, a.uid auid, a.speed, a.score ascore, w.read_count from user_read r "
                + "join user_read_assessment a on a.user_read_id = r.id join ware w on w.id = r.ware_id where r.uid = ?", RUN + uid);
    }

    private int count(long uid)
    {
        return jdbc.queryForObject("select count(*) from user_read where uid = ?", Integer.class, RUN + uid);
    }

    @Test
    void audioRead() throws Exception
    {
        // Type 1 makes this an audio ware.
        long wareId = ware(1, 1, 1);
        ok(read(1, wareId, AUDIO, "\"score\":77,\"accuracy\":70,\"complete\":80,\"speed\":90"));
        Map<String, Object> row = stored(1);
        assertEquals(2001, row.get("duration"));
        assertEquals(1, row.get("type"));
        assertEquals(77, row.get("score"));
        assertEquals(row.get("id"), row.get("user_read_id"));
        assertEquals(RUN + 1, row.get("auid"));
        assertEquals(1, row.get("read_count"));
        ok(read(11, wareId, AUDIO.replace("localhost", "127.0.0.1"), "\"score\":77,\"speed\":90"));
        assertEquals(null, stored(11).get("duration"));
    }

    @Test
    void videoRead() throws Exception
    {
        long wareId = ware(2, 0, 0);
        // Type 0 makes this a video ware, so the read is mixed with the ware's origin video.
        ok(read(2, wareId, AUDIO, "\"score\":60,\"accuracy\":60,\"complete\":60,\"speed\":60,\"intonation\":60"));
        Map<String, Object> row = stored(2);
        assertEquals("http://localhost:9000/simple/read/video/" + row.get("id") + ".mp4", row.get("url"));
        assertEquals(0, row.get("status"));
        Path mix = Files.createTempFile("mix", ".mp4");
        HTTP.send(HttpRequest.newBuilder(URI.create((String) row.get("url"))).build(), HttpResponse.BodyHandlers.ofFile(mix));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv", mix.toString()).start();
        String streams = new String(probe.getInputStream().readAllBytes());
        // ffprobe's csv lines show the video keeping its 1 second and the audio its 2 seconds.
        assertTrue(streams.contains("stream,video,1.0") && streams.contains("stream,audio,2.0"), streams);
        // Pointing the ware at an absent object makes the read fail with code 500, and no
        // user_read row is left behind.
        jdbc.update("update ware set origin_video = ? where id = ?", OSS + "/none.mp4", wareId);
        read(20, wareId, AUDIO, "\"score\":60,\"speed\":60").andExpect(jsonPath("$.code").value(500));
        assertEquals(0, count(20));
    }

    @Test
    void listsPageWithWares() throws Exception
    {
        long wareId = ware(3, 1, 1);
        for (int uid = 30; uid < 33; uid++)
        {
            ok(read(uid, wareId, AUDIO, "\"score\":50,\"speed\":50"));
        }
        // Three reads with a page size of 2 give a total of 3 and 2 rows on page 1, each row
        // carrying its ware.
        ok(call(HttpMethod.GET, "/system/read/list?wareId=" + wareId + "&pageNum=1&pageSize=2", null)).andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.rows.length()").value(2)).andExpect(jsonPath("$.data.rows[1].ware.id").value(wareId));
    }

    @Test
    void showEditDelete() throws Exception
    {
        long wareId = ware(4, 1, 1);
        ok(read(40, wareId, AUDIO, "\"score\":50,\"speed\":50"));
        ok(read(41, wareId, AUDIO, "\"score\":50,\"speed\":50"));
        Object id = stored(40).get("id");
        ok(call(HttpMethod.PUT, "/system/read", "{\"id\":" + id + ",\"status\":1}"));
        ok(call(HttpMethod.GET, "/system/read/" + id, null)).andExpect(jsonPath("$.data.status").value(1)).andExpect(jsonPath("$.data.score").value(50));
        // Deletion takes comma-separated ids and reports 2 rows removed.
        ok(call(HttpMethod.DELETE, "/system/read/" + id + "," + stored(41).get("id"), null)).andExpect(jsonPath("$.data").value(2));
        assertEquals(0, count(40) + count(41));
    }

    @Test
    void refusals() throws Exception
    {
        long videoWare = ware(5, 0, 0);
        // A missing score is refused as 参数错误, and so is an audio host outside the store.
        read(50, videoWare, AUDIO, "\"speed\":50").andExpect(jsonPath("$.msg").value("参数错误"));
        read(51, RUN + 99, AUDIO, "\"score\":50,\"speed\":50").andExpect(jsonPath("$.msg").value("课件未找到"));
        read(52, videoWare, "http://elsewhere:9000/simple/a.wav", "\"score\":50,\"speed\":50").andExpect(jsonPath("$.msg").value("参数错误"));
        assertEquals(0, count(50) + count(51) + count(52));
    }

    @Test
    void lockStoresOneReadIn10Seconds() throws Exception
    {
        // Three reads by one uid in quick succession leave only one stored row.
        long wareId = ware(6, 1, 1);
        ok(read(60, wareId, AUDIO, "\"score\":50,\"speed\":50"));
        ok(read(60, wareId, AUDIO, "\"score\":70,\"speed\":50"));
        ok(read(60, wareId, AUDIO, "\"score\":80,\"speed\":50"));
        assertEquals(1, count(60));
    }

    @Test
    void speedOver100RescoresByBusinessType() throws Exception
    {
        // Speed 150 is above 100, so the score is recomputed; business type 0 expects score 84
        // with speed cut to 100, and business type 1 expects an assessment score of 87.
        String assessment = "\"score\":10,\"accuracy\":90,\"complete\":80,\"speed\":150,\"intonation\":70";
        ok(read(70, ware(7, 1, 0), AUDIO, assessment));
        ok(read(71, ware(8, 1, 1), AUDIO, assessment));
        Map<String, Object> type0 = stored(70);
        assertEquals(84, type0.get("score"));
        assertEquals(100, type0.get("speed"));
        assertEquals(87, stored(71).get("ascore"));
    }

    @Test
    void scoreCappedAt100() throws Exception
    {
        // A score of 130 is stored as 100 in both user_read and user_read_assessment.
        ok(read(80, ware(9, 1, 1), AUDIO, "\"score\":130,\"speed\":50"));
        Map<String, Object> row = stored(80);
        assertEquals(100, row.get("score"));
        assertEquals(100, row.get("ascore"));
    }
}
