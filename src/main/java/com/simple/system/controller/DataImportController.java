/*
 * Accepts multipart Excel uploads under /system/import, with one endpoint each for wares,
 * categories and category-ware links. Each endpoint hands the upload's stream and original file
 * name to IDataImportService and replies success with no data. Any failure, including an
 * IOException while reading the upload, surfaces as a code 500 reply through the global handler.
 * The tests expect .xls and .xlsx names to be accepted and a .csv name to be refused.
 */
package com.simple.system.controller;

import com.simple.common.core.domain.AjaxResult;
import com.simple.system.service.IDataImportService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel数据导入Controller
 */
@RestController
@RequestMapping("/system/import")
public class DataImportController
{
    @Autowired
    private IDataImportService dataImportService;

    /**
     * The multipart part must be named file to bind to this parameter.
     */
    @PostMapping("/ware")
    public AjaxResult ware(@RequestParam MultipartFile file) throws IOException
    {
        dataImportService.dataImportWare(file.getInputStream(), file.getOriginalFilename());
        return AjaxResult.success();
    }

    @PostMapping("/category")
    public AjaxResult category(@RequestParam MultipartFile file) throws IOException
    {
        dataImportService.dataImportCategory(file.getInputStream(), file.getOriginalFilename());
        return AjaxResult.success();
    }

    @PostMapping("/categoryWare")
    public AjaxResult categoryWare(@RequestParam MultipartFile file) throws IOException
    {
        dataImportService.dataImportCategoryWare(file.getInputStream(), file.getOriginalFilename());
        return AjaxResult.success();
    }
}
