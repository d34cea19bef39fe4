/*
 * Tests the XLSX import filter by building workbooks, either with Apache POI or by zipping
 * hand-written package parts, and loading them into a CalcDocument. Every test goes through load,
 * which asks the factory for filter 12, gives it its input, loads it and casts the result back to
 * the model types. write saves a POI workbook to the temporary folder and loads that file. zip
 * builds a package in memory that is read from a byte data source. Expected formulas are parsed by
 * the loaded document's own parser, so formula cells are checked token by token.
 */
package com.tf.calc.ctrl.filter.xlsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcSheetObjects;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.io.ByteArrayDataSource;
import com.tf.io.XFile;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * XLSX import: workbooks made with Apache POI and by hand, read through the filter the factory
 * creates for import id 12.
 */
public class XlsxImportTest {

    /**
     * Relationships namespace that zip uses twice: bound to the r: prefix in workbook.xml, and as
     * the base of every relationship Type URI.
     */
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    /**
     * Gives each test a fresh folder. Because newFile throws when the name already exists, write
     * (fixed name "book.xlsx") can be called only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setInput2 must come before load; failsAsFilterException shows that bad input surfaces as a
     * FilterException from either call. After load, the filter also acts as a WorkbookSource that
     * holds the imported document.
     */
    private static CalcDocument load(FilterInput input) throws IOException {
        ImportFilter filter = (ImportFilter) new ImportFilterFactory().createFilter(12);
        filter.setInput2(input);
        filter.load();
        return (CalcDocument) ((WorkbookSource) filter).getWorkbook();
    }

    /**
     * Closes the POI workbook once it is saved, so the caller must not use wb after this call;
     * only the file on disk is read back.
     */
    private CalcDocument write(XSSFWorkbook wb) throws IOException {
        File f = tmp.newFile("book.xlsx");
        try (FileOutputStream out = new FileOutputStream(f)) {
            wb.write(out);
        }
        wb.close();
        return load(new FilterInput(new XFile(f.getPath())));
    }

    /**
     * Expected tokens come from the document that was just imported. The assertions therefore
     * check that import produced the same token bytes this parse call yields, whatever their
     * encoding.
     */
    private static byte[] tokens(CalcDocument doc, String formula) throws Exception {
        return doc.getFormulaManager().getParser().parse(formula, 0, 0, 0, true);
    }

    /**
     * Round trip of values, formulas, an array formula, a name, a cross-sheet reference, one
     * styled cell and document properties.
     */
    @Test
    public void readsPoiWorkbook() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet s = wb.createSheet("S1");
        Row r = s.createRow(0);
        r.createCell(0).setCellValue(1.5);
        r.createCell(1).setCellValue("hello");
        r.createCell(2).setCellValue(true);
        // POI stores the error as its FormulaError code; the import must map it to the model's
        // ErrorCodes.DIV0.
        r.createCell(3).setCellErrorValue(FormulaError.DIV0.getCode());
        r.createCell(4).setCellFormula("A1*2");
        r.createCell(5).setCellFormula("B1&\"x\"");
        // G1:G2 covers rows 0–1 of column 6, so the model range below is CellRange(0, 6, 1, 6).
        s.setArrayFormula("A1:A1*3", CellRangeAddress.valueOf("G1:G2"));
        wb.createName().setNameName("Total");
        wb.getName("Total").setRefersToFormula("S1!$A$1");
        r.createCell(7).setCellFormula("Total+1");
        // B3 on S2 is model cell (2, 1); its value is 1.5 + 1 = 2.5.
        wb.createSheet("S2").createRow(2).createCell(1).setCellFormula("S1!A1+1");
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setBorderBottom(BorderStyle.THIN);
        style.setDataFormat(wb.createDataFormat().getFormat("0.000"));
        r.getCell(0).setCellStyle(style);
        // Writes cached results into the file, which the import reads instead of calculating. The
        // next test shows that a formula with no cached value imports as blank. Here E1 is 3.0, F1
        // is "hellox", G2 is 4.5 and S2!B3 is 2.5.
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
        wb.getProperties().getCoreProperties().setTitle("Report");
        wb.getProperties().getExtendedProperties().getUnderlyingProperties().setCompany("ACME");

        CalcDocument doc = write(wb);
        assertArrayEquals(new String[] {"S1", "S2"}, doc.getSheetNames());
        assertEquals("Report", doc.getProperties().getSummaryInformation().getTitle());
        assertEquals("ACME", doc.getProperties().getCompany());
        CalcSheet s1 = (CalcSheet) doc.getSheet(0);
        // getCell takes a zero-based row, then a column, so (0, 0) is A1.
        assertEquals(1.5, s1.getCell(0, 0).getNumericValue(), 0);
        assertEquals("hello", s1.getCell(0, 1).getStringValue(doc));
        assertTrue(s1.getCell(0, 2).getBooleanValue());
        assertEquals(ErrorCodes.DIV0, s1.getCell(0, 3).getErrorCode());
        FormulaCell e1 = (FormulaCell) s1.getCell(0, 4);
        assertArrayEquals(tokens(doc, "A1*2"), e1.getFormula());
        assertEquals(3.0, e1.getNumericValue(), 0);
        assertEquals("hellox", s1.getCell(0, 5).getStringValue(doc));
        assertEquals(1, s1.getArrayFormulas().size());
        assertEquals(new CellRange(0, 6, 1, 6), s1.getArrayFormulas().get(0).getRange());
        // Both cells of the array range must carry identical tokens, and G2 holds the cached 1.5 *
        // 3 = 4.5.
        assertArrayEquals(((FormulaCell) s1.getCell(0, 6)).getFormula(),
                ((FormulaCell) s1.getCell(1, 6)).getFormula());
        assertEquals(4.5, s1.getCell(1, 6).getNumericValue(), 0);
        // The name's tokens are compared with the parse overload that takes fewer position
        // arguments than tokens uses.
        assertArrayEquals(doc.getFormulaManager().getParser().parse("S1!$A$1", -1, true),
                doc.getDefinedNames().find("Total").getFormula());
        assertArrayEquals(tokens(doc, "Total+1"), ((FormulaCell) s1.getCell(0, 7)).getFormula());
        assertArrayEquals(tokens(doc, "S1!A1+1"), ((FormulaCell) doc.getSheet(1).getCell(2, 1)).getFormula());
        assertEquals(2.5, doc.getSheet(1).getCell(2, 1).getNumericValue(), 0);

        CellFormat format = s1.getCellFormat(0, 0);
        FontRecord bold = doc.getFontTable().get(format.getFontIndex());
        assertEquals("0.000", doc.getFormatTable().getFormat(format.getNumberFormatIndex()).getFormatCode());
        assertTrue(bold.isBold());
        // POI palette indexes are converted to the model's colour indexes before being compared.
        assertEquals(ColorIndexConverter.toModelIndex(IndexedColors.RED.getIndex()), bold.getColorIndex());
        assertEquals(CellFormat.PATTERN_SOLID, format.getFillPattern());
        assertEquals(ColorIndexConverter.toModelIndex(IndexedColors.YELLOW.getIndex()), format.getPatternColor());
        assertEquals(CellFormat.BORDER_THIN, format.getBottomBorder());
        // B1 was given no style, so it keeps format 0, whose vertical alignment is bottom.
        assertEquals(0, s1.getCell(0, 1).getStyleIndex());
        assertEquals(CellFormat.V_BOTTOM, s1.getCellFormat(0, 1).getVerticalAlignment());
    }

    /**
     * A sheet POI does not write: a shared formula, whose members get its tokens moved to their
     * cells; one whose formula cannot be parsed (a row beyond BIFF8), whose cells keep their
     * cached values; a formula without a cached value; a number typed "n"; an inline string;
     * names, one using a name further on, and a chart sheet. Read from bytes, not a file.
     */
    @Test
    public void readsSharedFormulasAndInlineStrings() throws Exception {
        // Row 3 has no r attribute and its first cell none either, so import has to place them by
        // position: the row after row 2, starting at column A. That is why A3 reads 2.0. B3 and B4
        // hold only an si reference to the shared formula anchored at B2. E2's formula names row
        // 70000, and its cells must keep the cached values 7 and 8.
        String sheet = "<row r=\"2\"><c r=\"A2\" t=\"n\"><v>1</v></c>"
                + "<c r=\"B2\"><f t=\"shared\" ref=\"B2:B4\" si=\"0\">A2*2</f><v>2</v></c>"
                + "<c r=\"C2\" t=\"inlineStr\"><is><r><t>in_x000D_</t></r><r><t>line</t></r><rPh><t>x</t></rPh></is></c>"
                + "<c r=\"D2\"><f>A2+1</f></c>"
                + "<c r=\"E2\"><f t=\"shared\" ref=\"E2:E3\" si=\"1\">A70000</f><v>7</v></c></row>"
                + "<row><c><v>2</v></c><c r=\"B3\"><f t=\"shared\" si=\"0\"/><v>4</v></c>"
                + "<c r=\"E3\"><f t=\"shared\" si=\"1\"/><v>8</v></c></row>"
                + "<row r=\"4\"><c r=\"A4\"><v>3</v></c><c r=\"B4\"><f t=\"shared\" si=\"0\"/><v>6</v></c></row>";
        // There is no file, so the name "hand.xlsx" is passed with the bytes.
        CalcDocument doc = load(new FilterInput(new ByteArrayDataSource(zip(sheet)), "hand.xlsx"));
        CalcSheet s = (CalcSheet) doc.getSheet(0);
        assertEquals("Data", s.getName());
        assertEquals(1.0, s.getCell(1, 0).getNumericValue(), 0);
        assertEquals(2.0, s.getCell(2, 0).getNumericValue(), 0);
        // Moving the shared formula A2*2 to its members gives A3*2 and A4*2. The cached values are
        // 2, 4 and 6, i.e. 2 * row for model rows 1 to 3.
        for (int row = 1; row <= 3; row++) {
            FormulaCell b = (FormulaCell) s.getCell(row, 1);
            assertArrayEquals(tokens(doc, "A" + (row + 1) + "*2"), b.getFormula());
            assertEquals(2.0 * row, b.getNumericValue(), 0);
        }
        // The two text runs are joined, the _x000D_ escape becomes a carriage return, and the rPh
        // phonetic run adds nothing.
        assertEquals("in\rline", s.getCell(1, 2).getStringValue(doc));
        assertArrayEquals(tokens(doc, "A2+1"), ((FormulaCell) s.getCell(1, 3)).getFormula());
        // D2 keeps its tokens but, having no v element, imports as a blank cell.
        assertEquals(Cell.TYPE_BLANK, s.getCell(1, 3).getType());
        assertFalse(s.getCell(1, 4).isFormula());
        assertEquals(7.0, s.getCell(1, 4).getNumericValue(), 0);
        assertEquals(8.0, s.getCell(2, 4).getNumericValue(), 0);

        // Twice is declared before Base yet refers to it. Its tokens must still equal "Base*2"
        // parsed once the whole workbook is loaded.
        assertArrayEquals(tokens(doc, "Base*2"), doc.getDefinedNames().find("Twice").getFormula());
        // _xlnm.Print_Area with localSheetId 0 is found as "Print_Area" scoped to sheet 0 and
        // flagged as built in.
        DefinedName area = doc.getDefinedNames().findInSheet("Print_Area", 0);
        assertTrue((area.getFlags() & DefinedName.FLAG_BUILTIN) != 0);
        // The chart sheet from rId2 becomes the document's second sheet.
        assertEquals("Chart", doc.getSheet(1).getName());
    }

    /**
     * Merged cells, a hyperlink, columns, rows, frozen panes, sheet states, and a drawing with a
     * chart, which gives the sheet its drawing objects.
     */
    @Test
    public void readsSheetLayoutAndDrawing() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet s = wb.createSheet("A");
        // Column A holds i and column B holds i * i for rows 0 to 2; the chart below plots A1:A3
        // against B1:B3.
        for (int i = 0; i < 3; i++) {
            Row r = s.createRow(i);
            r.createCell(0).setCellValue(i);
            r.createCell(1).setCellValue(i * i);
        }
        // C1:D2 is expected as CellRange(0, 2, 1, 3): first row, first column, last row, last
        // column.
        s.addMergedRegion(CellRangeAddress.valueOf("C1:D2"));
        XSSFHyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
        link.setAddress("https://example.com/x");
        s.getRow(0).getCell(0).setHyperlink(link);
        // POI widths are in 1/256 of a character, so this is 20 characters; the model gives it as
        // 20 times its character width.
        s.setColumnWidth(1, 20 * 256);
        s.setColumnHidden(4, true);
        // The first argument is the column split and the second the row split, so the model
        // expects split column 1 and split row 2.
        s.createFreezePane(1, 2);
        // Expected as 600, i.e. 30 points times 20.
        s.getRow(1).setHeightInPoints(30);
        s.setZoom(150);
        XSSFDrawing drawing = s.createDrawingPatriarch();
        XSSFChart chart = drawing.createChart(drawing.createAnchor(0, 0, 0, 0, 5, 5, 10, 15));
        XDDFChartData data = chart.createData(ChartTypes.LINE, chart.createCategoryAxis(AxisPosition.BOTTOM),
                chart.createValueAxis(AxisPosition.LEFT));
        data.addSeries(XDDFDataSourcesFactory.fromNumericCellRange(s, CellRangeAddress.valueOf("A1:A3")),
                XDDFDataSourcesFactory.fromNumericCellRange(s, CellRangeAddress.valueOf("B1:B3")));
        chart.plot(data);
        wb.createSheet("B");
        // A hidden sheet shows up in the model as visibility 1.
        wb.setSheetHidden(1, true);
        wb.createSheet("C");
        wb.setActiveSheet(2);

        CalcDocument doc = write(wb);
        com.tf.cvcalc.doc.CalcDocument a = doc.getSheet(0);
        assertEquals(new CellRange(0, 2, 1, 3), a.getMergeTable().getMerge(0));
        assertEquals("https://example.com/x", a.getHyperlinks().get(0).getUrl());
        assertEquals(new CellRange(0, 0, 0, 0), a.getHyperlinks().get(0).getRange());
        assertEquals(20 * a.getColumnModel().getCharWidth(), a.getColumnModel().getColumn(1).getWidth());
        assertTrue(a.getColumnModel().getColumn(4).isHidden());
        assertEquals(600, a.getRow(1).getHeight());
        assertTrue(a.isFrozen());
        assertEquals(2, a.getSplitRow());
        assertEquals(1, a.getSplitColumn());
        assertEquals(150, a.getZoom());
        // A sheet with a drawing gets a CalcSheetObjects as its drawing context.
        assertTrue(a.getDrawingContext() instanceof CalcSheetObjects);
        assertEquals(1, doc.getSheet(1).getVisibility());
        assertEquals(2, doc.getActiveSheetIndex());
    }

    /**
     * Load failures must arrive as FilterException, and for files the message must name the file.
     */
    @Test
    public void failsAsFilterException() throws Exception {
        File text = tmp.newFile("text.xlsx");
        // Plain text saved with an .xlsx name, so it is not a zip.
        Files.write(text.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
        File noBook = tmp.newFile("nobook.xlsx");
        // A valid zip whose only entry is readme.txt, so it holds no workbook.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(noBook))) {
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.closeEntry();
        }
        for (File f : new File[] {text, noBook}) {
            try {
                load(new FilterInput(new XFile(f.getPath())));
                fail(f.getName());
            } catch (FilterException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(f.getName()));
            }
        }
        // Here the error is raised by setInput2 itself when the data source is null, before load
        // is ever called, and its error code is 2.
        try {
            ((ImportFilter) new ImportFilterFactory().createFilter(12)).setInput2(new FilterInput((com.tf.io.DataSource) null, "none.xlsx"));
            fail();
        } catch (FilterException expected) {
            assertEquals(2, expected.getErrorCode());
        }
    }

    /**
     * A package with the worksheet "Data" holding the sheet data, a chart sheet "Chart", a
     * built-in name and two names of which the first uses the second.
     */
    private static byte[] zip(String sheetData) throws IOException {
        // Namespace for relationship parts; the variable name is used as it stands.
        String types = "http://schemas.openxmlformats.org/package/2006/relationships";
        String main = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            // Root rels point to /xl/workbook.xml. The workbook rels map rId1 to the worksheet and
            // rId2 to an empty chartsheet. The workbook also declares Twice before Base, plus a
            // print area local to sheet 0.
            String[][] parts = {
                {"_rels/.rels", "<Relationships xmlns=\"" + types + "\"><Relationship Id=\"rId1\" Type=\""
                    + REL + "/officeDocument\" Target=\"/xl/workbook.xml\"/></Relationships>"},
                {"xl/workbook.xml", "<workbook xmlns=\"" + main + "\" xmlns:r=\"" + REL + "\"><sheets>"
                    + "<sheet name=\"Data\" sheetId=\"1\" r:id=\"rId1\"/><sheet name=\"Chart\" sheetId=\"2\""
                    + " r:id=\"rId2\"/></sheets><definedNames><definedName name=\"Twice\">Base*2</definedName>"
                    + "<definedName name=\"Base\">Data!$A$2</definedName><definedName name=\"_xlnm.Print_Area\""
                    + " localSheetId=\"0\">Data!$A$1:$B$4</definedName></definedNames></workbook>"},
                {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + types + "\"><Relationship Id=\"rId1\""
                    + " Type=\"" + REL + "/worksheet\" Target=\"worksheets/sheet1.xml\"/><Relationship Id=\"rId2\""
                    + " Type=\"" + REL + "/chartsheet\" Target=\"chartsheets/sheet1.xml\"/></Relationships>"},
                {"xl/worksheets/sheet1.xml", "<worksheet xmlns=\"" + main + "\"><sheetData>" + sheetData
                    + "</sheetData></worksheet>"},
                {"xl/chartsheets/sheet1.xml", "<chartsheet xmlns=\"" + main + "\"/>"}};
            // Each part is written as a UTF-8 entry and closed before the next one starts.
            for (String[] part : parts) {
                z.putNextEntry(new ZipEntry(part[0]));
                z.write(part[1].getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        // Read only after try-with-resources has closed the zip stream, which writes the central
        // directory; bytes taken earlier would not be a readable zip.
        return bytes.toByteArray();
    }
}
