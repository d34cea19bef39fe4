package com.tf.calc.ctrl.filter.xls;

import static org.junit.Assert.assertEquals;

import com.tf.calc.ctrl.filter.nxl.PivotTableLoaderTest;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.ItemIndexMap;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Workbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Pivot tables and formulas that XLS export (id 0) and import (ids 2 and 14) hand on to each other. */
public class XlsPivotTest {

    @Test
    public void pageFieldsAreWrittenAndReadAsSxpiEntries() throws Exception {
        CalcDocument book = XlsExportTest.pivotBook("Paged");
        PivotTable table = ((CalcSheet) book.getSheet(0)).getPivotTables().get(0);
        table.getRowAxis().getIndexes().clear();
        table.getPageAxis().add(0);
        table.getPageAxis().put(0, 1); // the page shows item "b" of field Name

        CalcDocument loaded = (CalcDocument) XlsImportTest.load(XlsExportTest.export(book));
        ItemIndexMap pages = ((CalcSheet) loaded.getSheet(0)).getPivotTables().get(0).getPageAxis();
        assertEquals(1, pages.getCount());
        assertEquals(0, pages.getFieldIndex(0));
        assertEquals(1, pages.getSortValue(0));
    }

    @Test
    public void aCacheWhoseSourceIsOutsideTheBookStillLoads() throws Exception {
        CalcDocument book = XlsExportTest.pivotBook("External");
        SheetRangeSource external = new SheetRangeSource("\u0001ext.xls", new CellRange(0, 0, 3, 1));
        external.setSheet(book.getSheet(0)); // bound only so that the cache is built
        book.getPivotCaches().getCache(0).setSource(new WorksheetSource(external));

        byte[] file = XlsExportTest.export(book);
        for (Workbook loaded : new Workbook[] {XlsImportTest.load(file), PivotTableLoaderTest.load(file, 13)}) {
            PivotCache cache = ((CalcDocument) loaded).getPivotCaches().getCache(0);
            SheetRangeSource source = (SheetRangeSource) ((WorksheetSource) cache.getSource()).getReference();
            assertEquals("\u0001ext.xls", source.getSheetName());
            assertEquals(cache, ((CalcSheet) loaded.getSheet(0)).getPivotTables().get(0).getCache());
        }
    }

    @Test
    public void widenedArrayConstantsBecomeBiff8Ones() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        PivotTableLoaderTest.rec(s, 0x0809, (short) 0x600, (short) 5);
        PivotTableLoaderTest.rec(s, 0x0085, 0, (byte) 0, (byte) 0, (byte) 4, "Data");
        PivotTableLoaderTest.rec(s, 0x000A);
        PivotTableLoaderTest.rec(s, 0x0809, (short) 0x600, (short) 0x10);
        // =SUM({1,"ab"}): tArray, tFuncVar SUM; the array: i32 last column 1 and last row 0, 2 bytes,
        // a number and a string of i32 length 2
        byte[] tokens = {0x60, 0, 0, 0, 0, 0, 0, 0, 0x42, 1, 4, 0};
        ByteBuffer array = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(0)
                .putShort((short) 0).put((byte) 1).putDouble(1).put((byte) 2).putInt(2)
                .put("ab".getBytes(StandardCharsets.UTF_16LE));
        PivotTableLoaderTest.rec(s, 0x0006, 0, (short) 1, (short) 0, 1.0, (short) 0, 0, (short) tokens.length,
                tokens, array.array());
        PivotTableLoaderTest.rec(s, 0x000A);

        CalcDocument book = (CalcDocument) PivotTableLoaderTest.load(PivotTableLoaderTest.ole(s.toByteArray(), "8.0", null), 14);
        HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(XlsExportTest.export(book)));
        assertEquals("SUM({1,\"ab\"})", read.getSheetAt(0).getRow(0).getCell(1).getCellFormula());
    }
}
