/*
 * Tests FileConverter.convert, which picks the input and output format by file extension, across
 * CSV, TSV, SpreadsheetML, XLSX and XLS. Each test writes its input into a JUnit temporary folder,
 * either as literal text or as a workbook built with POI, and converts it one or more times. It
 * then reads each result back as UTF-8 text or through POI and checks values, styles, names,
 * formulas, merges and hidden sheets. sample builds a book and checkSample asserts every part of
 * it, so the pair can bracket a round trip. All helpers resolve names against the same folder
 * root, so file names must differ within a test.
 */
package com.tf.calc.ctrl.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start: files converted by their extensions through both factories. */
public class FileConverterTest {

    /**
     * The rule gives each test a new, empty folder and deletes it after the test, so tests never
     * see each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name) {
        return new File(tmp.getRoot(), name);
    }

    /**
     * The output File is returned even when nothing was written; a failed conversion shows only as
     * the IOException from convert.
     */
    private File convert(File in, String outName) throws IOException {
        File out = file(outName);
        FileConverter.convert(in, out);
        return out;
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private File write(String name, String text) throws IOException {
        return Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * The workbook is closed after writing, so the caller must not use it again; the file is
     * returned only after the stream has closed and flushed every byte.
     */
    private File write(String name, Workbook wb) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            wb.write(out);
        }
        wb.close();
        return file(name);
    }

    @Test
    public void csvToTsvToCsvKeepsTheFields() throws IOException {
        // The rows hold a quoted comma, doubled quotes, a line break inside quotes, and 1e3 as a
        // number in exponent form.
        String csv = "text,12,-3.25,1e3\r\n\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\",0.5\r\n";
        File tsv = convert(write("in.csv", csv), "mid.tsv");
        // In TSV, a,b needs no quotes because the comma is no longer the delimiter; the fields
        // with quotes or a line break stay quoted, and 1e3 comes out as 1000.
        assertEquals("text\t12\t-3.25\t1000\r\na,b\t\"say \"\"hi\"\"\"\t\"two\nlines\"\t0.5\r\n", text(tsv));
        // Back in CSV, a,b is quoted again, so the only change from the input is 1e3 written as
        // 1000.
        assertEquals(csv.replace("1e3", "1000"), text(convert(tsv, "out.csv")));
    }

    @Test
    public void unknownTypesAndMissingInputAreRefused() throws IOException {
        write("in.csv", "1");
        write("in.doc", "1");
        // Each case gives the input name, the output name and the start of the expected message;
        // none.csv is never written.
        String[][] cases = {{"in.doc", "out.csv", "unknown input"}, {"in.csv", "out.pdf", "unknown output"},
            {"none.csv", "out.csv", "no such file"}};
        for (String[] c : cases) {
            try {
                FileConverter.convert(file(c[0]), file(c[1]));
                fail(c[0] + " -> " + c[1]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(c[2]));
            }
            // A refused conversion must leave no output file, not even an empty one.
            assertFalse(file(c[1]).exists());
        }
    }

    /** SpreadsheetML with a name, a formula using it, styles, a merge, a comment and a hidden sheet, as XLSX. */
    @Test
    public void spreadsheetMlToXlsx() throws Exception {
        // R[-1]C in row 2, column 1 points one row up in the same column, which is A1; Rates!R1C1
        // has no brackets, so it is absolute. MergeAcross 1 on the second cell spans B1:C1, and
        // SheetHidden hides the second sheet, index 1.
        File xml = write("in.xml", "<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">"
                + "<Styles><Style ss:ID=\"b\"><Font ss:Bold=\"1\"/><NumberFormat ss:Format=\"0.00\"/></Style></Styles>"
                + "<Names><NamedRange ss:Name=\"Rate\" ss:RefersTo=\"=Rates!R1C1\"/></Names>"
                + "<Worksheet ss:Name=\"Data\"><Table><Row><Cell ss:StyleID=\"b\"><Data ss:Type=\"Number\">2.5</Data>"
                + "<Comment ss:Author=\"me\"><ss:Data>see</ss:Data></Comment></Cell>"
                + "<Cell ss:MergeAcross=\"1\"><Data ss:Type=\"String\">a&amp;b</Data></Cell></Row>"
                + "<Row><Cell ss:Formula=\"=R[-1]C*Rate\"><Data ss:Type=\"Number\">10</Data></Cell></Row></Table></Worksheet>"
                + "<Worksheet ss:Name=\"Rates\"><Table><Row><Cell><Data ss:Type=\"Number\">4</Data></Cell></Row></Table>"
                + "<WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\"><Visible>SheetHidden</Visible>"
                + "</WorksheetOptions></Worksheet></Workbook>");
        try (XSSFWorkbook wb = new XSSFWorkbook(convert(xml, "out.xlsx"))) {
            Sheet data = wb.getSheet("Data");
            assertEquals(2.5, data.getRow(0).getCell(0).getNumericCellValue(), 0);
            CellStyle style = data.getRow(0).getCell(0).getCellStyle();
            assertEquals("0.00", style.getDataFormatString());
            assertTrue(wb.getFontAt(style.getFontIndex()).getBold());
            assertEquals("see", data.getRow(0).getCell(0).getCellComment().getString().getString());
            assertEquals("a&b", data.getRow(0).getCell(1).getStringCellValue());
            assertEquals("B1:C1", data.getMergedRegion(0).formatAsString());
            // The relative R[-1]C from A2 becomes A1, with no dollar signs.
            assertEquals("A1*Rate", data.getRow(1).getCell(0).getCellFormula());
            assertEquals(10, data.getRow(1).getCell(0).getNumericCellValue(), 0);
            assertEquals("Rates!$A$1", wb.getName("Rate").getRefersToFormula());
            assertTrue(wb.isSheetHidden(1));
        }
    }

    /** A book of values, a formula, a name, a styled cell and a merge; written by POI in the given format. */
    private static Workbook sample(Workbook wb) {
        // S is sheet 0 and T is sheet 1; the name Seven points at T!$A$1, which holds 7.
        Sheet sheet = wb.createSheet("S");
        wb.createSheet("T").createRow(0).createCell(0).setCellValue(7);
        Row row = sheet.createRow(0);
        row.createCell(0).setCellValue(1.5);
        row.createCell(1).setCellValue("x<y");
        row.createCell(2).setCellValue(true);
        wb.createName().setNameName("Seven");
        wb.getName("Seven").setRefersToFormula("T!$A$1");
        row.createCell(3).setCellFormula("A1*2+Seven");
        // Setting a value on a formula cell stores the cached result: 1.5*2+7 = 10, so the cache
        // matches the formula.
        row.getCell(3).setCellValue(10);
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        font.setItalic(true);
        style.setFont(font);
        style.setDataFormat(wb.createDataFormat().getFormat("0.000"));
        row.getCell(0).setCellStyle(style);
        sheet.addMergedRegion(CellRangeAddress.valueOf("B1:C1"));
        return wb;
    }

    /**
     * Each assertion matches one thing sample set, so a book that survives a conversion passes
     * unchanged.
     */
    private static void checkSample(Workbook wb) {
        Row row = wb.getSheet("S").getRow(0);
        assertEquals(1.5, row.getCell(0).getNumericCellValue(), 0);
        assertEquals("0.000", row.getCell(0).getCellStyle().getDataFormatString());
        assertTrue(wb.getFontAt(row.getCell(0).getCellStyle().getFontIndex()).getItalic());
        assertEquals("x<y", row.getCell(1).getStringCellValue());
        assertTrue(row.getCell(2).getBooleanCellValue());
        assertEquals("A1*2+Seven", row.getCell(3).getCellFormula());
        assertEquals(10, row.getCell(3).getNumericCellValue(), 0);
        assertEquals("T!$A$1", wb.getName("Seven").getRefersToFormula());
        assertEquals("B1:C1", wb.getSheet("S").getMergedRegion(0).formatAsString());
        assertEquals(7, wb.getSheet("T").getRow(0).getCell(0).getNumericCellValue(), 0);
    }

    /** Also a merge over empty cells and an array formula; SpreadsheetML back to SpreadsheetML and to XLS. */
    @Test
    public void xlsxToSpreadsheetMl() throws Exception {
        Workbook wb = sample(new XSSFWorkbook());
        // The merge H2:I3 covers cells that were never created, so it must be written without any
        // cell values.
        wb.getSheet("S").addMergedRegion(CellRangeAddress.valueOf("H2:I3"));
        wb.getSheet("S").setArrayFormula("A1:A2*3", CellRangeAddress.valueOf("F3:F4"));
        // Row 3 and column 5 are F4, the second cell of the array F3:F4; its cached result is 6.
        wb.getSheet("S").getRow(3).getCell(5).setCellValue(6);
        File out = convert(write("in.xlsx", wb), "out.xml");
        String xml = text(out);
        assertTrue(xml.contains("<NamedRange ss:Name=\"Seven\" ss:RefersTo=\"=T!R1C1\"/>"));
        assertTrue(xml.contains("<NumberFormat ss:Format=\"0.000\"/>"));
        assertTrue(xml.contains("<Data ss:Type=\"String\">x&lt;y</Data>"));
        // The formula sits in D1, so A1 is the same row and three columns left: RC[-3].
        assertTrue(xml.contains("<Cell ss:Formula=\"=RC[-3]*2+Seven\"><Data ss:Type=\"Number\">10</Data></Cell>"));
        assertTrue(xml.contains(" ss:MergeAcross=\"1\""));
        assertTrue(xml.contains("<Cell ss:Index=\"8\" ss:MergeAcross=\"1\" ss:MergeDown=\"1\">"));
        // From F3, A1 is two rows up and five columns left, so it is R[-2]C[-5]. The array range
        // RC:R[1]C is F3:F4, counted from F3.
        assertTrue(xml.contains("<Cell ss:Index=\"6\" ss:Formula=\"=R[-2]C[-5]:R[-1]C[-5]*3\" ss:ArrayRange=\"RC:R[1]C\">"));
        // F4, the second array cell, carries only its cached value, with no formula attribute.
        assertTrue(xml.contains("<Cell ss:Index=\"6\"><Data ss:Type=\"Number\">6</Data></Cell>"));
        // the same again (the document properties aside, which the import does not read): rows keep the default height
        String again = text(convert(out, "again.xml"));
        // The text before Styles, the document properties, is left out of the comparison; from
        // Styles on, both conversions must match exactly.
        assertEquals(xml.substring(xml.indexOf("<Styles>")), again.substring(again.indexOf("<Styles>")));
        try (Workbook xls = WorkbookFactory.create(convert(out, "out.xls"))) {
            Sheet sheet = xls.getSheet("S");
            // The merge is at index 1 because sample added B1:C1 first.
            assertEquals("H2:I3", sheet.getMergedRegion(1).formatAsString());
            assertEquals("F3:F4", sheet.getRow(3).getCell(5).getArrayFormulaRange().formatAsString());
            assertEquals("A1:A2*3", sheet.getRow(3).getCell(5).getCellFormula());
            assertEquals(6, sheet.getRow(3).getCell(5).getNumericCellValue(), 0);
        }
    }

    /** Cells past the BIFF8 bounds are left out of an XLS file, not wrapped onto other cells. */
    @Test
    public void xlsxToXlsLeavesOutCellsPastTheBiff8Bounds() throws Exception {
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("S");
        sheet.createRow(0).createCell(0).setCellValue("top");
        // Column index 256 is column 257, one past BIFF8's 256 columns; row index 65536 is one
        // past its 65536 rows.
        sheet.getRow(0).createCell(256).setCellValue("column 257");
        sheet.createRow(65536).createCell(0).setCellValue("row 65537");
        try (Workbook xls = WorkbookFactory.create(convert(write("far.xlsx", wb), "far.xls"))) {
            Sheet read = xls.getSheet("S");
            assertEquals("top", read.getRow(0).getCell(0).getStringCellValue());
            // getLastCellNum is one more than the last column index, so 1 means only A1 is left in
            // row 1.
            assertEquals(1, read.getRow(0).getLastCellNum());
            assertEquals(0, read.getLastRowNum());
        }
    }

    /** XLS made by POI to XLSX and back to XLS, each read with POI. */
    @Test
    public void xlsToXlsxToXls() throws Exception {
        File xlsx = convert(write("in.xls", sample(new HSSFWorkbook())), "mid.xlsx");
        try (Workbook wb = WorkbookFactory.create(xlsx)) {
            // WorkbookFactory chooses the type from the file's content, so this proves the .xlsx
            // extension produced XLSX, not a copy of the XLS input.
            assertTrue(wb instanceof XSSFWorkbook);
            checkSample(wb);
        }
        try (Workbook wb = WorkbookFactory.create(convert(xlsx, "out.xls"))) {
            assertTrue(wb instanceof HSSFWorkbook);
            checkSample(wb);
        }
    }
}
