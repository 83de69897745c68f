/*
 * Uploads workbooks built in memory to the three import endpoints and reads the stored rows back
 * through JDBC. upload turns each row array into a sheet row, and the tests use ids from RUN
 * onward so that runs do not share rows. Together the tests pin the column order of each sheet.
 * They also show that one failing row stores nothing from its file, and that the file name's
 * extension decides whether the file is read at all.
 */
package com.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

class DataImportControllerTest extends ControllerTestBase
{
    /** 表头行，导入时跳过 */
    private static final Object[] HEAD = {"h"};

    /** 上传由给定行（首行为表头）生成的工作簿 */
    private ResultActions upload(String path, String fileName, Object[]... rows) throws Exception
    {
        // Names ending in .xls get the older binary HSSF format; all other names get the XLSX
        // format, whatever their extension.
        Workbook book = fileName.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
        Sheet sheet = book.createSheet();
        for (int r = 0; r < rows.length; r++)
        {
            Object[] values = rows[r];
            Row row = sheet.createRow(r);
            for (int i = 0; i < values.length; i++)
            {
                // Numbers become numeric cells and strings become string cells, while null leaves
                // the cell absent.
                if (values[i] instanceof Number number)
                {
                    row.createCell(i).setCellValue(number.doubleValue());
                }
                else if (values[i] != null)
                {
                    row.createCell(i).setCellValue((String) values[i]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        // The part is named file to match the controller's parameter.
        return mvc.perform(multipart("/system/import/" + path).file(new MockMultipartFile("file", fileName, null, out.toByteArray())));
    }

    @Test
    void importWares() throws Exception
    {
        // Ware columns run id, title, a column left null here, icon, cover, origin video, url,
        // duration, type, business type and text; the ids go in as strings.
        ok(upload("ware", "ware.xlsx", HEAD,
                new Object[] {"" + RUN, "ware one", null, "icon", "cover", "video.mp4", "url", 30, 0, 1, "text one"},
                new Object[] {"" + (RUN + 1), "ware two", null, null, null, null, null, 20, 1, 0, "text two"}));
        List<Map<String, Object>> wares = jdbc.queryForList("select * from ware where id in (?, ?) order by id", RUN, RUN + 1);
        // read_count is 0 even though the sheet gives no value for it.
        assertEquals("{id=" + RUN + ", title=ware one, icon=icon, cover_img=cover, origin_video=video.mp4, url=url, duration=30, type=0, "
                + "business_type=1, text=text one, read_count=0}", wares.get(0).toString());
        assertEquals("ware two", wares.get(1).get("title"));
        assertEquals(0, wares.get(1).get("read_count"));
        // The second row lacks a type, so the whole upload fails with code 500 and the first row
        // is not stored either.
        upload("ware", "ware.xlsx", HEAD, new Object[] {"" + (RUN + 2), "t", null, null, null, null, null, 1, 1, 1, "x"},
                new Object[] {"" + (RUN + 3), "no type", null, null, null, null, null, 1, null, 1, "x"}).andExpect(jsonPath("$.code").value(500));
        assertEquals(0, jdbc.queryForObject("select count(*) from ware where id = ?", Integer.class, RUN + 2));
    }

    @Test
    void importCategories() throws Exception
    {
        // Category ids go in as numeric cells; the second row gives only the id and the father id,
        // and the rest stay null.
        ok(upload("category", "category.xlsx", HEAD, new Object[] {RUN, 0, "icon", "category one", 3}, new Object[] {RUN + 1, RUN}));
        assertEquals("[{id=" + RUN + ", father_id=0, icon=icon, title=category one, sort=3}, {id=" + (RUN + 1) + ", father_id=" + RUN
                + ", icon=null, title=null, sort=null}]", jdbc.queryForList("select * from category where id >= ? and id <= ? order by id", RUN, RUN + 1).toString());
    }

    @Test
    void importCategoryWaresFromXls() throws Exception
    {
        // Uses the .xls format. The category id is numeric, the ware id is a string, and the
        // missing sort stays null.
        ok(upload("categoryWare", "links.xls", HEAD, new Object[] {RUN + 5, "" + RUN, 2}, new Object[] {RUN + 5, "" + (RUN + 1)}));
        assertEquals("[{category_id=" + (RUN + 5) + ", ware_id=" + RUN + ", sort=2}, {category_id=" + (RUN + 5) + ", ware_id=" + (RUN + 1)
                + ", sort=null}]", jdbc.queryForList("select * from category_ware where category_id = ? order by ware_id", RUN + 5).toString());
    }

    @Test
    void refusesOtherFiles() throws Exception
    {
        // The content is a valid workbook, so only the .csv name can cause the refusal.
        upload("ware", "ware.csv", HEAD, new Object[] {"" + (RUN + 9), "t", null, null, null, null, null, 1, 1, 1, "x"})
                .andExpect(jsonPath("$.code").value(500));
        assertEquals(0, jdbc.queryForObject("select count(*) from ware where id = ?", Integer.class, RUN + 9));
    }
}
