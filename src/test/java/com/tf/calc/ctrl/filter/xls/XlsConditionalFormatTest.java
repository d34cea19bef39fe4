/*
 * Builds an XLS with conditional formats and an autofilter in POI, loads it through the XLS
 * import, writes it back as XLS or XLSX and reads the result again with POI. loadSample gives the
 * shared starting book. The XLS test compares rules, formulas, formats and the autofilter records
 * one by one, the icon set test checks that the CF12 rules keep their sizes, and the XLSX test
 * checks where the autofilter lands.
 */
package com.tf.calc.ctrl.filter.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tf.calc.ctrl.filter.xlsx.XlsxWriterFilterTest;
import com.tf.calc.doc.CalcDocument;
import org.apache.poi.hssf.record.AutoFilterInfoRecord;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ComparisonOperator;
import org.apache.poi.ss.usermodel.IconMultiStateFormatting.IconSet;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.io.ByteArrayInputStream;

/** Conditional formats and the autofilter of an XLS file through the XLS import, then the XLS and XLSX export. */
public class XlsConditionalFormatTest {

    /** A sheet with two rules on A1:B2, each with a format, and an autofilter on A1:C5. */
    private static CalcDocument loadSample() throws Exception {
        // Both rules share one formatting block on A1:B2, so the export has to keep them together
        // and in order.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Data");
        HSSFSheetConditionalFormatting formats = sheet.getSheetConditionalFormatting();
        HSSFConditionalFormattingRule between =
                formats.createConditionalFormattingRule(ComparisonOperator.BETWEEN, "10", "20");
        // setFontStyle(false, true) asks for bold and not italic; the round trip asserts isBold.
        between.createFontFormatting().setFontStyle(false, true);
        HSSFConditionalFormattingRule greater = formats.createConditionalFormattingRule(ComparisonOperator.GT, "40");
        greater.createPatternFormatting().setFillBackgroundColor(IndexedColors.YELLOW.getIndex());
        formats.addConditionalFormatting(new CellRangeAddress[] {CellRangeAddress.valueOf("A1:B2")}, between, greater);
        // A1:C5 spans three columns, the entry count asserted in the exported AutoFilterInfo
        // record.
        sheet.setAutoFilter(CellRangeAddress.valueOf("A1:C5"));
        return (CalcDocument) XlsImportTest.load(XlsImportTest.toBytes(wb));
    }

    @Test
    public void rulesWithTheirFormatsAndTheAutoFilterSurviveAnXlsRoundTrip() throws Exception {
        HSSFWorkbook out = new HSSFWorkbook(new ByteArrayInputStream(XlsExportTest.export(loadSample())));
        HSSFSheetConditionalFormatting formats = out.getSheetAt(0).getSheetConditionalFormatting();
        // The two rules must come back in one formatting block, not two.
        assertEquals(1, formats.getNumConditionalFormattings());
        HSSFConditionalFormatting format = formats.getConditionalFormattingAt(0);
        assertEquals("A1:B2", format.getFormattingRanges()[0].formatAsString());
        assertEquals(2, format.getNumberOfRules());
        HSSFConditionalFormattingRule between = format.getRule(0);
        assertEquals(ComparisonOperator.BETWEEN, between.getComparisonOperation());
        assertEquals("10", between.getFormula1());
        assertEquals("20", between.getFormula2());
        assertTrue(between.getFontFormatting().isBold());
        HSSFConditionalFormattingRule greater = format.getRule(1);
        assertEquals(ComparisonOperator.GT, greater.getComparisonOperation());
        assertEquals("40", greater.getFormula1());
        assertEquals(IndexedColors.YELLOW.getIndex(), greater.getPatternFormatting().getFillBackgroundColor());

        AutoFilterInfoRecord info = (AutoFilterInfoRecord) out.getSheetAt(0).getSheet()
                .findFirstRecordBySid(AutoFilterInfoRecord.sid);
        assertEquals(3, info.getNumEntries());
        // The autofilter range is also kept as the built-in _FilterDatabase name, with absolute
        // references on the Data sheet.
        assertEquals("Data!$A$1:$C$5", out.getName("_FilterDatabase").getRefersToFormula());
    }

    @Test
    public void iconSetsAndColourScalesKeepTheirCf12Records() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheetConditionalFormatting formats = wb.createSheet("Data").getSheetConditionalFormatting();
        // A four-icon traffic-light set on B1:B5 and a default colour scale on D1:D5, each in its
        // own block.
        formats.addConditionalFormatting(new CellRangeAddress[] {CellRangeAddress.valueOf("B1:B5")},
                formats.createConditionalFormattingRule(IconSet.GYRB_4_TRAFFIC_LIGHTS));
        formats.addConditionalFormatting(new CellRangeAddress[] {CellRangeAddress.valueOf("D1:D5")},
                formats.createConditionalFormattingColorScaleRule());
        CalcDocument book = (CalcDocument) XlsImportTest.load(XlsImportTest.toBytes(wb));
        HSSFSheetConditionalFormatting read = new HSSFWorkbook(new ByteArrayInputStream(XlsExportTest.export(book)))
                .getSheetAt(0).getSheetConditionalFormatting();
        assertEquals(2, read.getNumConditionalFormattings());
        HSSFConditionalFormatting icons = read.getConditionalFormattingAt(0);
        assertEquals("B1:B5", icons.getFormattingRanges()[0].formatAsString());
        assertEquals(IconSet.GYRB_4_TRAFFIC_LIGHTS, icons.getRule(0).getMultiStateFormatting().getIconSet());
        // Four icons need four thresholds.
        assertEquals(4, icons.getRule(0).getMultiStateFormatting().getThresholds().length);
        // POI's default colour scale rule has three control points, and the export must keep all
        // of them.
        assertEquals(3, read.getConditionalFormattingAt(1).getRule(0).getColorScaleFormatting().getNumControlPoints());
    }

    @Test
    public void theAutoFilterGoesToTheXlsxSheet() throws Exception {
        // The same sample goes through the XLSX writer of another test class.
        XSSFWorkbook out = new XSSFWorkbook(new ByteArrayInputStream(XlsxWriterFilterTest.export(loadSample())));
        assertEquals("A1:C5", out.getSheetAt(0).getCTWorksheet().getAutoFilter().getRef());
        // The drop-down buttons (combo box objects) belong to the filter columns, not to the drawing.
        assertNull(out.getSheetAt(0).getDrawingPatriarch());
    }
}
