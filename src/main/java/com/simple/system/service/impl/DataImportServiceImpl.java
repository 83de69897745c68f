/*
 * Reads the first sheet of an uploaded Excel workbook and inserts one database record per data
 * row, using the ware, category-ware or category mapper depending on the method called. Each
 * public method first passes the stream and file name to getWorkbook, which chooses the .xls or
 * .xlsx reader from the extension. Row 0 is skipped as a header, and each later row is read by
 * fixed column positions and inserted at once. Each method is transactional, so a runtime
 * exception part way through rolls back the rows already inserted.
 */
package com.simple.system.service.impl;

import com.simple.system.domain.Category;
import com.simple.system.domain.CategoryWare;
import com.simple.system.domain.Ware;
import com.simple.system.mapper.CategoryMapper;
import com.simple.system.mapper.CategoryWareMapper;
import com.simple.system.mapper.WareMapper;
import com.simple.system.service.IDataImportService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataImportServiceImpl implements IDataImportService {
    private static final Logger log = LoggerFactory.getLogger(DataImportServiceImpl.class);

    /**
     * Compared exactly, including the dot and letter case, against the file name suffix in
     * getWorkbook.
     */
    private final static String excel2003L = ".xls";    //2003- 版本的excel
    private final static String excel2007U = ".xlsx";   //2007+ 版本的excel

    @Autowired
    private CategoryMapper categoryMapper;
    @Autowired
    private CategoryWareMapper categoryWareMapper;
    @Autowired
    private WareMapper wareMapper;

    @Override
    @Transactional
    public void dataImportWare(InputStream in, String originalFilename){
        Workbook rwb = null;
        // Any failure to open the workbook, including an unsupported extension, is rethrown
        // unchecked so that the transaction rolls back.
        try {
            rwb = getWorkbook(in, originalFilename);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        List<Ware> wareList = new ArrayList<>();
        Sheet sheet = rwb.getSheetAt(0);
        // getLastRowNum is zero-based and the bound includes it; a header plus three data rows
        // gives 3, so i runs 1, 2, 3.
        for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {
            Ware ware = new Ware();
            // Column 0 must be a text cell holding a whole number; a numeric-typed cell makes
            // getStringCellValue throw, and non-digit text makes parseLong throw.
            String s1 = sheet.getRow(i).getCell(0).getStringCellValue();
            String s2 = sheet.getRow(i).getCell(1).getStringCellValue();
            ware.setId(Long.parseLong(s1));
            ware.setTitle(s2);
            // Column 2 is not read; columns 3 to 6 are optional and set only when the cell exists.
            Cell cell = sheet.getRow(i).getCell(3);
            if(cell!=null){
                ware.setIcon(cell.getStringCellValue());
            }
            Cell cell3 = sheet.getRow(i).getCell(4);
            if(cell3!=null){
                ware.setCoverImg(cell3.getStringCellValue());
            }
            Cell cell4 = sheet.getRow(i).getCell(5);
            if(cell4!=null){
                ware.setOriginVideo(cell4.getStringCellValue());
            }
            Cell cell5 = sheet.getRow(i).getCell(6);
            if(cell5!=null){
                ware.setUrl(cell5.getStringCellValue());
            }
            // Columns 7 to 9 are required numeric cells cast to int, so 12.9 becomes 12; column 10
            // is required text.
            ware.setDuration((int)sheet.getRow(i).getCell(7).getNumericCellValue());
            ware.setType((int)sheet.getRow(i).getCell(8).getNumericCellValue());
            ware.setBusinessType((int)sheet.getRow(i).getCell(9).getNumericCellValue());
            ware.setText(sheet.getRow(i).getCell(10).getStringCellValue());

            // A row that fails stops the loop after earlier inserts, which the transaction then
            // undoes.
            wareMapper.insertWare(ware);
        }
        log.info("insertDevice yuedaoDeviceList: {}", wareList);
    }


    @Override
    @Transactional
    public void dataImportCategoryWare(InputStream in, String originalFilename){
        Workbook rwb = null;
        try {
            rwb = getWorkbook(in, originalFilename);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        List<CategoryWare> categoryWareList = new ArrayList<>();
        Sheet sheet = rwb.getSheetAt(0);
        for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {

            System.out.println("" + i + ":" + sheet.getRow(i).getCell(0).toString());
            System.out.println("" + i + ":" + sheet.getRow(i).getCell(1).toString());
            CategoryWare categoryWare = new CategoryWare();

            // Here the category id is a numeric cell cast to long, while the ware id in column 1
            // is text parsed with parseLong.
            double s1 = sheet.getRow(i).getCell(0).getNumericCellValue();
            String s2 = sheet.getRow(i).getCell(1).getStringCellValue();
            categoryWare.setCategoryId((long)s1);
            categoryWare.setWareId(Long.parseLong(s2));

            // When the sort cell is absent, sort is left unset on the entity.
            Cell cell4 = sheet.getRow(i).getCell(2);
            if(cell4!=null){
                categoryWare.setSort((int)cell4.getNumericCellValue());
            }

            categoryWareMapper.insertCategoryWare(categoryWare);
        }
        log.info("insertDevice yuedaoDeviceList: {}", categoryWareList);
    }

    @Override
    @Transactional
    public void dataImportCategory(InputStream in, String originalFilename){
        Workbook rwb = null;
        try {
            rwb = getWorkbook(in, originalFilename);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        List<Category> categoryList = new ArrayList<>();
        Sheet sheet = rwb.getSheetAt(0);
        for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {

            System.out.println("" + i + ":" + sheet.getRow(i).getCell(0).toString());
            System.out.println("" + i + ":" + sheet.getRow(i).getCell(1).toString());
            Category category = new Category();

            // Both ids are numeric cells truncated to long, so 105.0 becomes 105.
            double s1 = sheet.getRow(i).getCell(0).getNumericCellValue();
            double s2 = sheet.getRow(i).getCell(1).getNumericCellValue();
            category.setId((long) s1);
            category.setFatherId((long)s2);

            // Icon, title and sort in columns 2 to 4 are each optional.
            Cell cell = sheet.getRow(i).getCell(2);
            if(cell!=null){
                category.setIcon(cell.getStringCellValue());
            }
            Cell cell3 = sheet.getRow(i).getCell(3);
            if(cell3!=null){
                category.setTitle(cell3.getStringCellValue());
            }
            Cell cell4 = sheet.getRow(i).getCell(4);
            if(cell4!=null){
                category.setSort((int)cell4.getNumericCellValue());
            }

            categoryMapper.insertCategory(category);
        }
        log.info("insertDevice yuedaoDeviceList: {}", categoryList);
    }

    private Workbook getWorkbook(InputStream inStr, String fileName)
            throws Exception {
        Workbook wb = null;
        // The suffix starts at the last dot, so report.v2.xlsx yields .xlsx; the comparison is
        // case-sensitive, so .XLSX is rejected.
        String fileType = fileName.substring(fileName.lastIndexOf("."));
        if (excel2003L.equals(fileType)) {
            wb = new HSSFWorkbook(inStr);  //2003-
        } else if (excel2007U.equals(fileType)) {
            wb = new XSSFWorkbook(inStr);  //2007+
        } else {
            // Each caller wraps this checked exception in an IllegalArgumentException.
            throw new Exception("解析的文件格式有误！");
        }
        return wb;
    }
}
