/*
 * Shared base for the controller tests. It boots the full application with MockMvc and gives
 * subclasses a JdbcTemplate, a per-run id base and two helpers: call sends a JSON request and ok
 * asserts a code 200 reply. RUN keeps the last eight digits of the clock's milliseconds times 100,
 * so 12345678 becomes 1234567800, and each test can add 0 to 99 to it.
 */
package com.simple;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 控制器测试基类：真实的MariaDB、Redis、ffmpeg和OSS替身（先运行setup.sh）
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ControllerTestBase
{
    /** 本次运行的唯一编号，用作课件、分类和用户的ID */
    protected static final long RUN = System.currentTimeMillis() % 100_000_000L * 100;

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    protected ResultActions call(HttpMethod method, String url, String json) throws Exception
    {
        return mvc.perform(request(method, url).contentType(MediaType.APPLICATION_JSON).content(json == null ? "" : json));
    }

    protected ResultActions ok(ResultActions result) throws Exception
    {
        // Checks the code field of the body, not the HTTP status.
        return result.andExpect(jsonPath("$.code").value(200));
    }
}
