/*
 * Declares three imports that read an uploaded spreadsheet stream and store wares, category-ware
 * links or categories.
 */
package com.simple.system.service;

import java.io.InputStream;

public interface IDataImportService {
    void dataImportWare(InputStream in, String originalFilename);
    void dataImportCategoryWare(InputStream in, String originalFilename);
    void dataImportCategory(InputStream in, String originalFilename);
}
