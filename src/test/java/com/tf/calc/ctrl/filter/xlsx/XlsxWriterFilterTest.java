/*
 * Tests the XLSX export by building CalcDocuments in memory, writing them with export (factory
 * filter 9) to a byte array, and reading the bytes back with Apache POI. Most checks open the
 * bytes as an XSSFWorkbook and compare values, formulas, names, merges and styles. One check opens
 * them as a raw zip and OPC package to verify the package structure. sampleBook supplies the
 * two-sheet book used by the first two tests. format builds every cell format with the same border
 * colours and fixed values for its other arguments.
 */
package com.tf.calc.ctrl.filter.xlsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.base.filter.ColorTables;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterOptions;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The XLSX export (id 9, through the factory), read back with Apache POI. */
public class XlsxWriterFilterTest {

    /**
     * The palette array is indexed from BIFF colour 8, so element 10 - 8 is the model byte for
     * colour 10, which exports as FFFF0000. YELLOW is colour 13 and exports as FFFFFF00.
     */
    private static final byte RED = (byte) ColorTables.PALETTE_INDEXES[10 - 8];
    private static final byte YELLOW = (byte) ColorTables.PALETTE_INDEXES[13 - 8];
    private static final byte AUTO = FormatConstants.COLOR_AUTO_FOREGROUND;

    /**
     * The options carry both the book and the stream. configure must run before write, and write
     * must report success before the bytes are used.
     */
    public static byte[] export(Workbook book) throws Exception {
        final FilterOptions options = new FilterOptions();
        options.setBook(book);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        options.setOutputStream(out);
        final ExportFilter filter = (ExportFilter) new ExportFilterFactory().createFilter(9);
        filter.configure(options);
        assertTrue(filter.write());
        return out.toByteArray();
    }

    /** A cell format with the given font, number format, alignment, border, fill and locking. */
    private static CellFormat format(int font, int numberFormat, int horizontal, int vertical, byte border,
            byte pattern, byte patternColor, boolean locked) {
        // The same border byte, each side with colour RED, is used for all four sides. Border 1
        // therefore reads back as THIN on top and left, and border 2 as MEDIUM on the bottom.
        return new CellFormat((short) numberFormat, (short) font, horizontal, vertical, false, (byte) 0, (short) 0,
                false, false, border, RED, border, RED, border, RED, border, RED, (byte) 0, AUTO, (byte) 0,
                FormatConstants.COLOR_AUTO_BACKGROUND, pattern, patternColor, locked, false, false, 0);
    }

    /**
     * Two sheets (the second hidden) with a number, a shared string used twice, a rich string, a
     * boolean, an error, a formula with its cached value, an array formula, a merge, a defined name
     * and one style on a number and on a blank cell.
     */
    private static CalcDocument sampleBook() throws Exception {
        final CalcDocument book = new CalcDocument();
        final com.tf.cvcalc.doc.CalcDocument data = book.addSheet("Data");
        // Visibility 1 is written as a hidden sheet; the sheet still holds 42 in A1.
        book.addSheet("Hidden").setVisibility(1);
        book.getSheet(1).setNumberCell(0, 0, 42, 0);

        final int bold = book.getFontTable().add(new FontRecord("Arial", (short) 12, RED, true, false,
                (byte) 0, false, (byte) 0));
        final int percent = book.getFormatTable().add("0.0%");
        // Pattern 1 reads back as solid fill in yellow. The format is unlocked, while format 0 on
        // other cells stays locked.
        final int styled = book.getCellFormats().addFormat(format(bold, percent, FormatConstants.H_CENTER,
                FormatConstants.V_CENTER, (byte) 1, (byte) 1, YELLOW, false));

        data.setNumberCell(0, 0, 1.5, styled);
        data.setStringCell(1, 0, book.addSharedString("a&b"), 0);
        // The same text is added twice, yet readback expects two unique strings ("a&b" and "plain
        // bold") and three references. The ampersand also has to survive XML escaping.
        data.setStringCell(1, 1, book.addSharedString("a&b"), 0);
        data.setBooleanCell(2, 0, true, 0);
        // Error byte 7 must be written as #DIV/0!.
        data.setErrorCell(3, 0, (byte) 7, 0);
        final byte[] tokens = book.getFormulaManager().getParser().parse("A1*2+SUM(Hidden!A1)", 0, 4, 0, true);
        // The cached result 45 is passed as raw double bits and must read back as the formula's
        // numeric value.
        data.setFormulaCell(4, 0, tokens, Double.doubleToLongBits(45), (byte) 0, 0);
        data.setStringCell(5, 0, book.addSharedString(new SharedString("plain bold",
                new FormatRun[] {new FormatRun((short) 6, (short) bold)})), 0);
        // Model range (row 0, columns 1–2) is written as B1:C1.
        data.getMergeTable().add(new CellRange(0, 1, 0, 2));
        // The blank cell exists only to carry the style, and it must share the number cell's POI
        // style.
        data.setBlankCell(6, 1, styled);
        // D1:D2. D1 must report the text "A1*{2;3}", and D2 must report the range.
        final CellRange array = new CellRange(0, 3, 1, 3);
        data.getArrayFormulas().add(new ArrayFormula((CalcSheet) data, array,
                book.getFormulaManager().getParser().parse("A1*{2;3}", 0, 0, 3, true), (byte) 0));
        // Each cell of the range gets an array reference plus a cached value of 1.5 * (row + 2):
        // 3.0 in D1 and 4.5 in D2.
        for (int row = 0; row < 2; row++) {
            data.setFormulaCell(row, 3, book.getFormulaManager().getParser().createArrayReference(book, 0, 3),
                    Double.doubleToLongBits(1.5 * (row + 2)), (byte) 0, 0);
        }
        book.getDefinedNames().add("Total", book.getFormulaManager().getParser().parse("Data!$A$1:$A$5", 0, true),
                -1, (short) 0, true);
        return book;
    }

    @Test
    public void exportedBookReadsBackWithPoi() throws Exception {
        // The export is read from memory without a temporary file.
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(export(sampleBook())))) {
            assertEquals(2, wb.getNumberOfSheets());
            assertEquals("Hidden", wb.getSheetName(1));
            assertTrue(wb.isSheetHidden(1));
            assertFalse(wb.isSheetHidden(0));
            assertEquals(42, wb.getSheetAt(1).getRow(0).getCell(0).getNumericCellValue(), 0);

            final XSSFSheet sheet = wb.getSheet("Data");
            final XSSFCell number = sheet.getRow(0).getCell(0);
            assertEquals(1.5, number.getNumericCellValue(), 0);
            assertEquals("a&b", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("a&b", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals(2, wb.getSharedStringSource().getUniqueCount());
            assertEquals(3, wb.getSharedStringSource().getCount());
            assertTrue(sheet.getRow(2).getCell(0).getBooleanCellValue());
            assertEquals("#DIV/0!", sheet.getRow(3).getCell(0).getErrorCellString());
            final XSSFCell formula = sheet.getRow(4).getCell(0);
            assertEquals(CellType.FORMULA, formula.getCellType());
            assertEquals("A1*2+SUM(Hidden!A1)", formula.getCellFormula());
            assertEquals(45, formula.getNumericCellValue(), 0);
            // D2 is the last cell of the array. It must report the whole range and the cached 4.5.
            final XSSFCell arrayEnd = sheet.getRow(1).getCell(3);
            assertEquals("D1:D2", arrayEnd.getArrayFormulaRange().formatAsString());
            assertEquals("A1*{2;3}", sheet.getRow(0).getCell(3).getCellFormula());
            assertEquals(4.5, arrayEnd.getNumericCellValue(), 0);

            final XSSFRichTextString rich = sheet.getRow(5).getCell(0).getRichStringCellValue();
            assertEquals("plain bold", rich.getString());
            assertEquals(6, rich.getIndexOfFormattingRun(1));
            assertTrue(rich.getFontOfFormattingRun(1).getBold());

            assertEquals("B1:C1", sheet.getMergedRegion(0).formatAsString());
            assertEquals("Data!$A$1:$A$5", wb.getName("Total").getRefersToFormula());

            final XSSFCellStyle style = number.getCellStyle();
            assertEquals("0.0%", style.getDataFormatString());
            assertTrue(style.getFont().getBold());
            assertEquals(12, style.getFont().getFontHeightInPoints());
            assertEquals("FFFF0000", style.getFont().getXSSFColor().getARGBHex());
            assertEquals(FillPatternType.SOLID_FOREGROUND, style.getFillPattern());
            assertEquals("FFFFFF00", style.getFillForegroundXSSFColor().getARGBHex());
            assertEquals(BorderStyle.THIN, style.getBorderTop());
            assertEquals(HorizontalAlignment.CENTER, style.getAlignment());
            assertFalse(style.getLocked());
            // A1 of row 1 uses format 0, which is locked.
            assertTrue(sheet.getRow(1).getCell(0).getCellStyle().getLocked());
            final XSSFCell blank = sheet.getRow(6).getCell(1);
            assertEquals(CellType.BLANK, blank.getCellType());
            assertEquals(style, blank.getCellStyle());
        }
    }

    @Test
    public void everyRelationshipResolvesAndEveryPartHasAContentType() throws Exception {
        final byte[] xlsx = export(sampleBook());
        final List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xlsx))) {
            // Entry names are collected from the raw zip so that every stored entry is checked,
            // not just the parts POI finds.
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.contains("[Content_Types].xml"));
        assertTrue(entries.contains("_rels/.rels"));
        assertTrue(entries.contains("xl/_rels/workbook.xml.rels"));
        try (OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(xlsx))) {
            for (String name : entries) {
                // [Content_Types].xml is skipped because it is not a package part; each other
                // entry must be a part with a content type.
                if (!name.equals("[Content_Types].xml")) {
                    final PackagePart part = pkg.getPart(PackagingURIHelper.createPartName("/" + name));
                    assertNotNull(name, part);
                    assertFalse(name, part.getContentType().isEmpty());
                }
            }
            // Package-level relationships and those of every non-relationship part are pooled.
            final List<PackageRelationship> rels = new ArrayList<>();
            pkg.getRelationships().forEach(rels::add);
            for (PackagePart part : pkg.getParts()) {
                if (!part.isRelationshipPart()) {
                    part.getRelationships().forEach(rels::add);
                }
            }
            // The total count is fixed, so one extra or missing relationship fails the test.
            assertEquals(3 + 4, rels.size());
            for (PackageRelationship rel : rels) {
                assertEquals(TargetMode.INTERNAL, rel.getTargetMode());
                // Each target is resolved against its source part and must name an existing part.
                final PackagePart target = pkg.getPart(PackagingURIHelper.createPartName(
                        PackagingURIHelper.resolvePartUri(rel.getSourceURI(), rel.getTargetURI())));
                assertNotNull(rel.toString(), target);
            }
        }
    }

    /**
     * Equal fonts, fills and borders share one entry; document fills follow the two fills every
     * styles part starts with; alignment, locking and number formats go to the right attributes;
     * a changed palette is written in BIFF index order.
     */
    @Test
    public void cellFormatsShareFontFillAndBorderEntries() throws Exception {
        final CalcDocument book = new CalcDocument();
        book.addSheet("S");
        final int bold = book.getFontTable().add(new FontRecord("Arial", (short) 10, AUTO, true, false,
                (byte) 0, false, (byte) 0));
        final int percent = book.getFormatTable().add("0.0%");
        // a and b share the bold font and the yellow pattern and differ in border, alignment,
        // format and locking. c uses font 0, border 2 and a red pattern.
        final int a = book.getCellFormats().addFormat(format(bold, 14, FormatConstants.H_LEFT,
                FormatConstants.V_TOP, (byte) 1, (byte) 1, YELLOW, true));
        final int b = book.getCellFormats().addFormat(format(bold, percent, FormatConstants.H_RIGHT,
                FormatConstants.V_TOP, (byte) 0, (byte) 1, YELLOW, false));
        final int c = book.getCellFormats().addFormat(format(0, 0, FormatConstants.H_GENERAL,
                FormatConstants.V_TOP, (byte) 2, (byte) 1, RED, true));
        // Changing palette colour RED must change both c's fill colour and entry 10 of the written
        // indexed colours.
        book.getPalette().setColor(RED, 0x123456);
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(export(book)))) {
            final XSSFCellStyle sa = wb.getCellStyleAt(a);
            final XSSFCellStyle sb = wb.getCellStyleAt(b);
            final XSSFCellStyle sc = wb.getCellStyleAt(c);
            final XSSFCellStyle s0 = wb.getCellStyleAt(0);
            // The POI style count equals the model format count, so each model format index can be
            // used directly as an xf index.
            assertEquals(book.getCellFormats().size(), wb.getNumCellStyles());

            assertEquals(sa.getFontIndex(), sb.getFontIndex());
            // Fonts are shared by value: a and b use one entry, c and the default use another, for
            // two in total.
            assertEquals(s0.getFontIndex(), sc.getFontIndex());
            assertNotEquals(sa.getFontIndex(), s0.getFontIndex());
            assertEquals(2, wb.getStylesSource().getFonts().size());

            // Fill ids 0 and 1 are the two fixed leading fills. a and b's equal fill is entry 2,
            // c's red fill is entry 3, and format 0 uses fill 0.
            assertEquals(2, sa.getCoreXf().getFillId());
            assertEquals(2, sb.getCoreXf().getFillId());
            assertEquals(3, sc.getCoreXf().getFillId());
            assertEquals(0, s0.getCoreXf().getFillId());
            assertEquals("FF123456", sc.getFillForegroundXSSFColor().getARGBHex());
            assertArrayEquals(new byte[] {0, 0x12, 0x34, 0x56}, wb.getStylesSource().getIndexedColors().getRGB(10));
            // Colour 8 is unchanged by setColor and reads back as zeros.
            assertArrayEquals(new byte[] {0, 0, 0, 0}, wb.getStylesSource().getIndexedColors().getRGB(8));

            // Border 0 reuses border entry 0, the one shared with the default format.
            assertEquals(0, sb.getCoreXf().getBorderId());
            assertEquals(BorderStyle.THIN, sa.getBorderLeft());
            assertEquals(BorderStyle.MEDIUM, sc.getBorderBottom());
            assertEquals(BorderStyle.NONE, sb.getBorderLeft());

            assertEquals(HorizontalAlignment.LEFT, sa.getAlignment());
            assertEquals(HorizontalAlignment.RIGHT, sb.getAlignment());
            assertEquals(VerticalAlignment.TOP, sb.getVerticalAlignment());

            assertTrue(sa.getLocked());
            assertFalse(sb.getLocked());
            // Built-in number format 14 keeps its id, and the added "0.0%" keeps the model's
            // format index.
            assertEquals(14, sa.getDataFormat());
            assertEquals(percent, sb.getDataFormat());
            assertEquals("0.0%", sb.getDataFormatString());
        }
    }

    /** A font name with XML markup characters is written escaped, so the styles part reads back. */
    @Test
    public void fontNameWithAmpersandReadsBack() throws Exception {
        final CalcDocument book = new CalcDocument();
        book.addSheet("S");
        // The font name contains an ampersand, quotes and angle brackets, so it is written
        // escaped.
        final int font = book.getFontTable().add(new FontRecord("A&B \"<Sans>\"", (short) 10, AUTO, false, false,
                (byte) 0, false, (byte) 0));
        final int styled = book.getCellFormats().addFormat(format(font, 0, FormatConstants.H_GENERAL,
                FormatConstants.V_TOP, (byte) 0, (byte) 0, AUTO, true));
        book.getSheet(0).setNumberCell(0, 0, 1, styled);
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(export(book)))) {
            assertEquals("A&B \"<Sans>\"", wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getFont().getFontName());
        }
    }
}
