/*
 * Drives one banner through add, list, edit, fetch and delete over HTTP, checking the replies and
 * the database. The title carries RUN, so the row can be found again and does not clash with rows
 * from earlier runs.
 */
package com.simple;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class BannerControllerTest extends ControllerTestBase
{
    @Test
    void addFindEditDelete() throws Exception
    {
        String title = "banner" + RUN;
        ok(call(HttpMethod.POST, "/system/banner", "{\"title\":\"" + title + "\",\"image\":\"a.png\",\"sort\":1}"));
        // add replies without the new id, so the id is looked up by title through JDBC.
        Long id = jdbc.queryForObject("select id from banner where title = ?", Long.class, title);
        ok(call(HttpMethod.GET, "/system/banner/list?title=" + title, null)).andExpect(jsonPath("$.data[0].id").value(id))
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].createTime").isNotEmpty());
        // The edit body sends only url, and the later fetch expects image to be unchanged and
        // updateTime to be set.
        ok(call(HttpMethod.PUT, "/system/banner", "{\"id\":" + id + ",\"url\":\"http://x\"}"));
        ok(call(HttpMethod.GET, "/system/banner/" + id, null)).andExpect(jsonPath("$.data.url").value("http://x"))
                .andExpect(jsonPath("$.data.image").value("a.png")).andExpect(jsonPath("$.data.updateTime").isNotEmpty());
        // Deleting the ids id and 0 expects a count of 1.
        ok(call(HttpMethod.DELETE, "/system/banner/" + id + ",0", null)).andExpect(jsonPath("$.data").value(1));
        ok(call(HttpMethod.GET, "/system/banner/list?title=" + title, null)).andExpect(jsonPath("$.data.length()").value(0));
    }
}
