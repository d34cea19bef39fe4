/*
 * Tests the SpreadsheetML 2003 filters end to end through the factories. load feeds XML text to
 * import filter 4 and returns the workbook it builds. save runs export filter 1 on a workbook and
 * rejects output that does not parse as XML. formula renders a cell's stored tokens back to A1
 * text. Each test either builds a model by hand and searches the exported text, reads BOOK and
 * queries the model, or chains load, save and load again and checks what survives.
 */
package com.tf.calc.ctrl.filter.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.ctrl.filter.xlsx.XlsxWriterFilterTest;
import com.tf.calc.doc.CalcDocument;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.cvcalc.doc.filter.Saver;
import com.tf.cvcalc.doc.formula.FormulaManager;
import com.tf.io.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * SpreadsheetML 2003 export (id 1, {@link XmlSaver}) and import (id 4, {@link WorkbookFilterBuilder}), through the
 * factories.
 */
public class SpreadsheetMLTest {

    /**
     * HEAD opens the Workbook element but never closes it, so every fixture appends its body and
     * the closing tag itself. It declares the default, ss and x namespaces, and later attributes
     * such as x:Orientation rely on the x prefix.
     */
    static final String HEAD = "<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
            + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">";

    /** Two sheets: values of every type, formulas with forward references, a name, styles, a merge, options. */
    static final String BOOK = HEAD
            + "<Styles><Style ss:ID=\"Default\"><Font ss:FontName=\"Arial\" ss:Size=\"10\"/></Style>"
            + "<Style ss:ID=\"b\"><Alignment ss:WrapText=\"1\"/><Borders><Border ss:Position=\"Left\""
            + " ss:LineStyle=\"Dash\" ss:Weight=\"2\" ss:Color=\"#FF0000\"/></Borders><Font ss:Bold=\"1\"/>"
            + "<Interior ss:Color=\"#FFFF00\" ss:Pattern=\"Solid\"/></Style>"
            + "<Style ss:ID=\"f\"><NumberFormat ss:Format=\"0.00\"/></Style>"
            + "<Style ss:ID=\"d\"><NumberFormat ss:Format=\"Short Date\"/></Style></Styles>"
            + "<Names><NamedRange ss:Name=\"Total\" ss:RefersTo=\"=Sheet2!R1C1\"/></Names>"
            + "<Worksheet ss:Name=\"Sheet1\"><Table>"
            + "<Row><Cell ss:StyleID=\"f\"><Data ss:Type=\"Number\">1</Data></Cell>"
            + "<Cell ss:MergeAcross=\"1\" ss:StyleID=\"b\"><Data ss:Type=\"String\">a&amp;b</Data>"
            + "<Comment ss:Author=\"me\"><ss:Data xmlns=\"http://www.w3.org/TR/REC-html40\">see <B>this</B></ss:Data></Comment></Cell>"
            + "<Cell><Data ss:Type=\"DateTime\">2024-03-15T12:00:00.000</Data></Cell></Row>"
            + "<Row><Cell ss:Formula=\"=R[-1]C+Total\"><Data ss:Type=\"Number\">6</Data></Cell>"
            + "<Cell ss:Formula=\"=1/0\"><Data ss:Type=\"Error\">#DIV/0!</Data></Cell>"
            + "<Cell ss:Formula=\"=TRUE()\"><Data ss:Type=\"Boolean\">1</Data></Cell>"
            + "<Cell ss:Index=\"5\" ss:StyleID=\"d\"><Data ss:Type=\"DateTime\">2024-03-15T00:00:00.000</Data></Cell>"
            + "<Cell ss:Formula=\"=SUM(RC[-5]:RC[-4])\"/></Row></Table>"
            + "<WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\"><Selected/><FreezePanes/>"
            + "<SplitHorizontal>1</SplitHorizontal><TopRowBottomPane>1</TopRowBottomPane><ActivePane>2</ActivePane>"
            + "</WorksheetOptions></Worksheet>"
            + "<Worksheet ss:Name=\"Sheet2\"><Names><NamedRange ss:Name=\"Local\" ss:RefersTo=\"=Sheet2!R1C1:R2C1\""
            + " ss:Hidden=\"1\"/></Names><Table><Row><Cell><Data ss:Type=\"Number\">5</Data></Cell></Row></Table>"
            + "<WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\"><Visible>SheetHidden</Visible>"
            + "</WorksheetOptions></Worksheet></Workbook>";

    /**
     * The XML text is encoded as UTF-8 bytes and wrapped with a file name, then loaded in one
     * pass. The result is read through WorkbookSource, so filter 4 must implement that interface
     * for the cast to succeed. A refused document surfaces from load as a FilterException, as
     * invalidNamedRangeIsRefused relies on.
     */
    static Workbook load(String xml) throws IOException {
        ImportFilter filter = (ImportFilter) new ImportFilterFactory().createFilter(4);
        filter.setInput2(new FilterInput(new ByteArrayDataSource(xml.getBytes(StandardCharsets.UTF_8)), "t.xml"));
        filter.load();
        return ((WorkbookSource) filter).getWorkbook();
    }

    /**
     * The options carry both the workbook and the target stream, and they must be set before save
     * runs.
     */
    static String save(Workbook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterOptions options = new FilterOptions();
        options.setBook(book);
        options.setOutputStream(out);
        Saver saver = (Saver) new ExportFilterFactory().createFilter(1);
        saver.setInput3(options);
        saver.save();
        byte[] bytes = out.toByteArray();
        // The DOM parse throws on malformed markup, so every export in these tests doubles as a
        // well-formedness check before the text is returned.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes)); // well-formed
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Relative references are stored relative to their own cell, so the converter must get the
     * same sheet, row and column. For example, tokens for R[-1]C read at row 1, column 0 render as
     * A1.
     */
    static String formula(Workbook book, int sheet, int row, int col) {
        byte[] tokens = book.getSheet(sheet).getFormulaTokens(row, col);
        return book.getFormulaManager().getConverter().toText(FormulaManager.CELL, tokens, sheet, row, col);
    }

    @Test
    public void exportWritesWorkbookFromModel() throws Exception {
        // Builds a two-sheet model by hand, without any import, so the export is checked against
        // known content.
        CalcDocument book = new CalcDocument();
        com.tf.cvcalc.doc.CalcDocument s1 = book.addSheet("Sheet1");
        s1.setNumberCell(0, 0, 1, 0);
        s1.setStringCell(0, 1, book.addSharedString("x<y"), 0);
        // The cached result is 2, because A1 holds 1, and it is passed as raw double bits. The
        // formula sits at A2 (row 1, col 0), so A1 is one row up, and the export writes it as
        // R[-1]C*2.
        s1.setFormulaCell(1, 0, book.getFormulaManager().getParser().parse("=A1*2", 0, 1, 0, true),
                Double.doubleToLongBits(2), (byte) 0, 0);
        // Sheet index -1 makes MyName workbook-wide. Its $A$1 is written in R1C1 form, and A1
        // gains a NamedCell child because the name points at it.
        book.getDefinedNames().add("MyName", book.getFormulaManager().getParser().parse("=Sheet1!$A$1", -1, true),
                -1, (short) 0, true);
        // Visibility 1 is exported as SheetHidden, and only the first sheet carries Selected.
        book.addSheet("Sheet2").setVisibility(1);
        String xml = save(book);
        assertTrue(xml.startsWith("<?xml version='1.0'?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""));
        assertTrue(xml.contains("<Style ss:ID=\"Default\" ss:Name=\"Normal\">"));
        assertTrue(xml.contains("<NamedRange ss:Name=\"MyName\" ss:RefersTo=\"=Sheet1!R1C1\"/>"));
        // A1:B2 is the used area, so both expanded counts are 2.
        assertTrue(xml.contains("<Worksheet ss:Name=\"Sheet1\">\n  <Table ss:ExpandedColumnCount=\"2\""
                + " ss:ExpandedRowCount=\"2\" x:FullColumns=\"1\" x:FullRows=\"1\">"));
        assertTrue(xml.contains("<Cell><Data ss:Type=\"Number\">1</Data><NamedCell ss:Name=\"MyName\"/></Cell>"));
        assertTrue(xml.contains("<Cell><Data ss:Type=\"String\">x&lt;y</Data></Cell>"));
        assertTrue(xml.contains("<Interior/>")); // no fill: no colour
        assertTrue(xml.contains("<Cell ss:Formula=\"=R[-1]C*2\"><Data ss:Type=\"Number\">2</Data></Cell>"));
        // Splitting on "<Worksheet " leaves the prologue in slot 0, so slot 1 is Sheet1 and slot 2
        // is Sheet2.
        String[] sheets = xml.split("<Worksheet ");
        assertTrue(sheets[1].contains("<Selected/>") && !sheets[1].contains("<Visible>"));
        assertTrue(sheets[2].contains("<Visible>SheetHidden</Visible>") && !sheets[2].contains("<Selected/>"));
    }

    @Test
    public void importReadsValuesFormulasNamesAndOptions() throws Exception {
        Workbook book = load(BOOK);
        assertEquals(2, book.getSheetCount());
        com.tf.cvcalc.doc.CalcDocument s1 = book.getSheet(0);
        assertEquals(1, s1.getNumericValue(0, 0), 0);
        assertEquals("a&b", s1.getCell(0, 1).getStringValue(book));
        assertEquals("see this", s1.getComments().find(0, 1).getText());
        // The only merge comes from MergeAcross on the second cell of row 1. That merge pushes the
        // following cell, whose time of 12:00 gives the 0.5 fraction, to column 3.
        assertEquals(1, s1.getMergeTable().getCount());
        assertEquals(0.5, s1.getNumericValue(0, 3) % 1, 1e-9); // C-D merged, the date goes to D1
        // the relative R[-1]C is taken at A2, the name and Sheet2 lie ahead of it
        assertEquals("=A1+Total", formula(book, 0, 1, 0));
        // 6 equals A1 (1) plus Total, which names Sheet2!A1 holding 5.
        assertEquals(6, s1.getNumericValue(1, 0), 0);
        // The cell takes its error from the Error-typed Data of the =1/0 cell.
        assertEquals(0x07, s1.getCell(1, 1).getErrorCode());
        assertTrue(s1.getCell(1, 2).getBooleanValue());
        // ss:Index=5 puts the date in E2, so the next Cell is F2 (column 5). From F2, RC[-5] and
        // RC[-4] are A2 and B2.
        assertEquals("=SUM(A2:B2)", formula(book, 0, 1, 5)); // no Data: a formula with an empty result
        assertTrue(s1.getCell(1, 5).isEmpty());
        // Names keep document order. Total, from the workbook-level Names, is index 0 with sheet
        // -1. Local, declared inside the second Worksheet, is index 1 with sheet 1 and keeps its
        // Hidden flag.
        assertEquals("Total", book.getDefinedNames().get(0).getName());
        assertEquals(-1, book.getDefinedNames().get(0).getSheetIndex());
        assertEquals(1, book.getDefinedNames().get(1).getSheetIndex());
        assertTrue(book.getDefinedNames().get(1).isHidden());
        // FreezePanes, SplitHorizontal 1 and ActivePane 2 from Sheet1's WorksheetOptions all reach
        // the sheet.
        assertTrue(s1.isFrozen());
        assertEquals(1, s1.getSplitRow());
        assertEquals(2, s1.getActivePane());
        assertEquals(1, book.getSheet(1).getVisibility());
        // CSV shows numbers in their formats and formulas by their results
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterOptions options = new FilterOptions();
        options.setBook(book);
        options.setOutputStream(out);
        // Only the first sheet appears in the expected text, which is what the CSV export is given
        // here.
        options.setRangeMode(1);
        options.setEncoding("UTF-8");
        SaveFilter csv = (SaveFilter) new ExportFilterFactory().createFilter(2);
        csv.setOptions(options);
        csv.save();
        // Each row of A1:F2 has six fields and ends in CRLF. Row 1 is 1.00 (style f, format 0.00),
        // a&b, the empty merged C1, the unformatted serial 45366.5 in D1, then two empty fields.
        // Row 2 is 6, #DIV/0!, TRUE, an empty D2, the Short Date 3/15/2024 in E2, and an empty F2
        // for the formula with no result.
        assertEquals("1.00,a&b,,45366.5,,\r\n6,#DIV/0!,TRUE,,3/15/2024,\r\n", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void roundTripKeepsValuesFormulasNamesStylesAndVisibility() throws Exception {
        // The first export is reloaded and exported again, and the two texts must match exactly.
        // That proves the saved form is stable after one pass.
        Workbook first = load(BOOK);
        String xml = save(first);
        Workbook book = load(xml);
        assertEquals(xml, save(book));
        assertTrue(xml.contains("<Cell ss:Formula=\"=R[-1]C+Total\"><Data ss:Type=\"Number\">6</Data></Cell>"));
        // The comment's HTML bold markup is flattened to plain text in the exported Data.
        assertTrue(xml.contains("<Data ss:Type=\"String\">a&amp;b</Data><Comment ss:Author=\"me\"><Data>see this</Data></Comment>"));
        // The export assigns its own style IDs, so the date style read as "d" is written as s3.
        assertTrue(xml.contains("<Cell ss:Index=\"5\" ss:StyleID=\"s3\"><Data ss:Type=\"DateTime\">2024-03-15T00:00:00.000</Data></Cell>"));
        com.tf.cvcalc.doc.CalcDocument s1 = book.getSheet(0);
        assertEquals("=A1+Total", formula(book, 0, 1, 0));
        // The R1C1 RefersTo values of both names come back as absolute A1 references.
        assertEquals("=Sheet2!$A$1", book.getDefinedNames().get(0).getText());
        assertEquals("=Sheet2!$A$1:$A$2", book.getDefinedNames().get(1).getText());
        assertEquals(1, book.getSheet(1).getVisibility());
        assertEquals(0, book.getActiveSheetIndex());
        CellFormat bold = s1.getCellFormat(0, 1);
        assertTrue(book.getFontTable().get(bold.getFontIndex()).isBold());
        assertTrue(bold.isWrapText());
        // Dash at weight 2 becomes medium dashed. Palette colours are masked to 24 bits before
        // comparing.
        assertEquals(CellFormat.BORDER_MEDIUM_DASHED, bold.getLeftBorder());
        assertEquals(0xFF0000, book.getPalette().getColor(bold.getLeftBorderColor()) & 0xFFFFFF);
        assertEquals(CellFormat.PATTERN_SOLID, bold.getFillPattern());
        assertEquals(0xFFFF00, book.getPalette().getColor(bold.getPatternColor()) & 0xFFFFFF);
        assertEquals("0.00", book.getFormatTable().getFormat(s1.getCellFormat(0, 0).getNumberFormatIndex()).getFormatCode());
    }

    @Test
    public void roundTripKeepsColumnsRowsMergesAndPageSetup() throws Exception {
        // Column Index=2 is one-based and Span=1 adds one more column, giving zero-based columns 1
        // to 2. MergeDown=1 on A1 covers A2, so the second row's Index=2 cell is B2. Row Index=5
        // with Span=1 covers zero-based rows 4 and 5, so the next Row is row 6.
        Workbook book = load(save(load(HEAD + "<Styles><Style ss:ID=\"r\"><Font ss:Italic=\"1\"/></Style></Styles>"
                + "<Worksheet ss:Name=\"L\"><Table><Column ss:Index=\"2\" ss:Width=\"30\" ss:Span=\"1\" ss:Hidden=\"1\"/>"
                + "<Row><Cell ss:MergeDown=\"1\"><Data ss:Type=\"Number\">1</Data></Cell>"
                + "<Cell><Data ss:Type=\"Number\">2</Data></Cell></Row>"
                + "<Row><Cell ss:Index=\"2\"><Data ss:Type=\"Number\">3</Data></Cell></Row>"
                + "<Row ss:Index=\"5\" ss:Height=\"30\" ss:StyleID=\"r\" ss:Span=\"1\"/>"
                + "<Row><Cell><Data ss:Type=\"Number\">4</Data></Cell></Row></Table>"
                + "<WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\"><PageSetup>"
                + "<Layout x:Orientation=\"Landscape\"/><Header x:Margin=\"0.3\" x:Data=\"&amp;CPage &amp;P\"/>"
                + "<PageMargins x:Left=\"0.5\"/></PageSetup><FitToPage/><Print><FitHeight>0</FitHeight><Scale>80</Scale>"
                + "<Gridlines/></Print><Zoom>85</Zoom></WorksheetOptions></Worksheet></Workbook>")));
        com.tf.cvcalc.doc.CalcDocument sheet = book.getSheet(0);
        // Asking for column 2 returns the ColumnInfo that spans columns 1 to 2.
        ColumnInfo column = sheet.getColumnModel().getColumn(2);
        assertEquals(1, column.getStart());
        assertEquals(2, column.getLast());
        assertEquals(40, column.getWidth());
        assertTrue(column.isHidden());
        assertTrue(sheet.isMergedCovered(1, 0));
        assertEquals(2, sheet.getNumericValue(0, 1), 0);
        assertEquals(3, sheet.getNumericValue(1, 1), 0);
        assertEquals(4, sheet.getNumericValue(6, 0), 0);
        for (int row = 4; row <= 5; row++) {
            // A height of 30 points is stored as 600, that is 30 × 20. The italic font of style r
            // reaches each spanned row.
            assertEquals(600, sheet.getRow(row).getHeight());
            assertTrue(book.getFontTable().get(book.getCellFormats().get(sheet.getRow(row).getStyleIndex()).getFontIndex()).isItalic());
        }
        PageSetup setup = sheet.getPageSetup();
        assertTrue(setup.isLandscape());
        // Margins are stored at 1440 per inch: the 0.3 header margin becomes 432 and the 0.5 left
        // margin becomes 720.
        assertEquals(432, setup.getHeaderMargin(), 0.5);
        assertEquals("&CPage &P", setup.getHeader().getCode());
        assertEquals(720, setup.getLeftMargin(), 0.5);
        assertTrue(setup.isFitToPage() && setup.isPrintGridLines());
        // A FitHeight of 0 survives as 0 rather than being dropped.
        assertEquals(0, setup.getFitHeight());
        assertEquals(80, setup.getScale());
        assertEquals(85, sheet.getZoom());
    }

    @Test
    public void objectAndScenarioProtectionAreSaved() throws Exception {
        // The True text of ProtectObjects and ProtectScenarios survives a save and reload as 1.
        Workbook book = load(save(load(HEAD + "<Worksheet ss:Name=\"P\"><WorksheetOptions"
                + " xmlns=\"urn:schemas-microsoft-com:office:excel\"><ProtectObjects>True</ProtectObjects>"
                + "<ProtectScenarios>True</ProtectScenarios></WorksheetOptions></Worksheet></Workbook>")));
        assertEquals(1, book.getSheet(0).getSheetSettings().getObjectProtection());
        assertEquals(1, book.getSheet(0).getSheetSettings().getScenarioProtection());
    }

    @Test
    public void externalNamesLoadAndGoToXlsxWithTheirLinkNumber() throws Exception {
        // The external book name is bracketed and contains a space. The import keeps it as text,
        // and the formula helper renders it back unchanged.
        Workbook book = load(HEAD + "<Worksheet ss:Name=\"S\"><Table><Row><Cell ss:Formula=\"=[ref book.xlsx]!Rate*2\">"
                + "<Data ss:Type=\"Number\">1</Data></Cell></Row></Table></Worksheet></Workbook>");
        assertEquals("=[ref book.xlsx]!Rate*2", formula(book, 0, 0, 0));
        // POI's XSSFWorkbook reads the exported xlsx bytes. The external book becomes link number
        // 1, so the formula reads [1]!Rate*2.
        XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(XlsxWriterFilterTest.export(book)));
        assertEquals("[1]!Rate*2", xlsx.getSheetAt(0).getRow(0).getCell(0).getCellFormula());
    }

    @Test
    public void invalidNamedRangeIsRefused() throws IOException {
        // The first range lacks RefersTo, and the second carries a Hidden value of 2. Each must
        // make the load throw.
        for (String range : new String[] {"ss:Name=\"N\"", "ss:Name=\"N\" ss:RefersTo=\"=R1C1\" ss:Hidden=\"2\""}) {
            try {
                load(HEAD + "<Names><NamedRange " + range + "/></Names></Workbook>");
                // Reached only when the load accepts the range, and the range text then becomes
                // the failure message.
                fail(range);
            } catch (FilterException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid NamedRange"));
            }
        }
    }
}
