package com.tf.calc.ctrl.filter.xls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotFieldItem;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotTableField;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.cvcalc.base.filter.ColorTables;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FillProperty;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.format.GradientFill;
import com.tf.cvcalc.base.format.GradientStop;
import com.tf.cvcalc.base.format.GradientStops;
import com.tf.cvcalc.base.util.ColorRef;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.formula.FormulaParser;
import com.tf.cvcalc.doc.filter.FilterOptions;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.CRNCountRecord;
import org.apache.poi.hssf.record.CRNRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.WindowTwoRecord;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The XLS export (id 0, through the factory), read back with Apache POI HSSF. */
public class XlsExportTest {

    static byte[] export(CalcDocument book) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterOptions options = new FilterOptions();
        options.setBook(book);
        options.setOutputStream(out);
        SaveFilter writer = (SaveFilter) new ExportFilterFactory().createFilter(0);
        writer.setOptions(options);
        assertTrue(writer.save());
        return out.toByteArray();
    }

    private static HSSFWorkbook read(byte[] data) throws IOException {
        return new HSSFWorkbook(new ByteArrayInputStream(data));
    }

    private static byte[] workbookStream(byte[] data) throws IOException {
        try (InputStream in = new POIFSFileSystem(new ByteArrayInputStream(data))
                .createDocumentInputStream("Workbook")) {
            return in.readAllBytes();
        }
    }

    /** A cell format with the font, number format, rotation, fill pattern and pattern colour. */
    private static CellFormat format(int font, int numberFormat, int rotation, byte pattern,
            byte patternColor) {
        return new CellFormat((short) numberFormat, (short) font, FormatConstants.H_GENERAL,
                FormatConstants.V_BOTTOM, false, (byte) 0, (short) rotation, false, false, (byte) 0,
                (byte) 56, (byte) 0, (byte) 56, (byte) 0, (byte) 56, (byte) 0, (byte) 56, (byte) 0,
                (byte) 56, (byte) 0, (byte) 57, pattern, patternColor, true, false, false, 0);
    }

    @Test
    public void exportsCellsFormulasStylesMergesNamesAndSheets() throws Exception {
        CalcDocument book = new CalcDocument();
        com.tf.cvcalc.doc.CalcDocument sheet = book.addSheet("Sheet1");
        com.tf.cvcalc.doc.CalcDocument second = book.addSheet("Daten \u00dc");
        FormulaParser parser = book.getFormulaManager().getParser();
        sheet.setNumberCell(0, 0, 1.5, 0);
        sheet.setNumberCell(2, 0, 0.1, 0);
        sheet.setStringCell(0, 1, book.addSharedString("hello"), 0);
        sheet.setBooleanCell(1, 0, true, 0);
        sheet.setErrorCell(1, 1, (byte) 7, 0);
        sheet.setFormulaCell(0, 2, parser.parse("A1*2", 0, 0, 2, true),
                Double.doubleToLongBits(3.0), (byte) 0, 0);
        int bold = book.getFontTable().add(new FontRecord("Arial", (short) 10, (byte) 56, true,
                false, (byte) 0, false, (byte) 0));
        int red = ColorTables.PALETTE_INDEXES[10 - 8];
        int style = book.getCellFormats().addFormat(
                format(bold, book.getFormatTable().add("0.000"), 0, FormatConstants.PATTERN_SOLID, (byte) red));
        sheet.setNumberCell(0, 3, 2.25, style);
        sheet.getMergeTable().add(new CellRange(3, 0, 4, 1));
        sheet.setViewZooms(0.75, 0.6);
        book.getDefinedNames().add("Total", parser.parse("Sheet1!$A$1:$A$2", 0, true), 0,
                (short) 0, true);
        second.setStringCell(0, 0, book.addSharedString("\u65e5\u672c\u8a9e"), 0);
        second.setNumberCell(4, 0, -7, 0);
        second.setStringFormulaCell(1, 0, parser.parse("\"x\"&\"y\"", 1, 1, 0, true), "xy",
                (byte) 0, 0);

        byte[] data = export(book);
        HSSFWorkbook wb = read(data);
        assertEquals(2, wb.getNumberOfSheets());
        assertEquals("Daten \u00dc", wb.getSheetName(1));
        HSSFSheet s1 = wb.getSheetAt(0);
        assertEquals(1.5, s1.getRow(0).getCell(0).getNumericCellValue(), 0);
        assertEquals(0.1, s1.getRow(2).getCell(0).getNumericCellValue(), 0);
        assertEquals("hello", s1.getRow(0).getCell(1).getStringCellValue());
        assertTrue(s1.getRow(1).getCell(0).getBooleanCellValue());
        assertEquals(FormulaError.DIV0.getCode(), s1.getRow(1).getCell(1).getErrorCellValue());
        HSSFCell formula = s1.getRow(0).getCell(2);
        assertEquals(CellType.FORMULA, formula.getCellType());
        assertEquals("A1*2", formula.getCellFormula());
        assertEquals(3.0, formula.getNumericCellValue(), 0);
        HSSFCellStyle cellStyle = s1.getRow(0).getCell(3).getCellStyle();
        assertEquals(style + 20, cellStyle.getIndex());
        assertTrue(wb.getFontAt(cellStyle.getFontIndex()).getBold());
        assertEquals("0.000", cellStyle.getDataFormatString());
        assertEquals(FillPatternType.SOLID_FOREGROUND, cellStyle.getFillPattern());
        assertEquals(10, cellStyle.getFillForegroundColor());
        assertEquals(15, s1.getRow(0).getCell(0).getCellStyle().getIndex());
        assertEquals("A4:B5", s1.getMergedRegion(0).formatAsString());
        // WINDOW2 holds the zooms in percent; the model and the XLS import hold fractions.
        WindowTwoRecord window = (WindowTwoRecord) s1.getSheet().findFirstRecordBySid(WindowTwoRecord.sid);
        assertEquals(75, window.getNormalZoom());
        assertEquals(0.75, XlsImportTest.load(data).getSheet(0).getZoomNormal(), 0);
        assertEquals("Sheet1!$A$1:$A$2", wb.getName("Total").getRefersToFormula());
        HSSFSheet s2 = wb.getSheetAt(1);
        assertEquals("\u65e5\u672c\u8a9e", s2.getRow(0).getCell(0).getStringCellValue());
        assertEquals(-7.0, s2.getRow(4).getCell(0).getNumericCellValue(), 0);
        assertEquals("xy", s2.getRow(1).getCell(0).getStringCellValue());

        // Each BOUNDSHEET points at the BOF of its worksheet substream.
        byte[] stream = workbookStream(data);
        int sheets = 0;
        for (Record r : RecordFactory.createRecords(new ByteArrayInputStream(stream))) {
            if (r instanceof BoundSheetRecord) {
                int bof = ((BoundSheetRecord) r).getPositionOfBof();
                assertArrayEquals(new byte[] {0x09, 0x08, 16, 0, 0, 6, 0x10, 0},
                        Arrays.copyOfRange(stream, bof, bof + 8));
                sheets++;
            }
        }
        assertEquals(2, sheets);
    }

    @Test
    public void sharedStringsLongerThanARecordAreSplitOverContinueRecords() throws Exception {
        CalcDocument book = new CalcDocument();
        com.tf.cvcalc.doc.CalcDocument sheet = book.addSheet("S");
        String[] texts = {"a".repeat(10000), "\u4e00".repeat(6001), "b".repeat(8215),
            "\u00e9z".repeat(4100), "tail"};
        for (int i = 0; i < texts.length; i++) {
            sheet.setStringCell(i, 0, book.addSharedString(texts[i]), 0);
        }
        HSSFSheet read = read(export(book)).getSheetAt(0);
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], read.getRow(i).getCell(0).getStringCellValue());
        }
    }

    @Test
    public void cellFormatsFontsAndRotationGetTheirBiffCodes() throws Exception {
        CalcDocument book = new CalcDocument();
        com.tf.cvcalc.doc.CalcDocument sheet = book.addSheet("S");
        int font = 0;
        for (int size = 11; size <= 14; size++) { // model fonts 1..4; BIFF has no font 4
            font = book.getFontTable().add(new FontRecord("Arial", (short) size, (byte) 56,
                    size == 14, false, (byte) 0, false, (byte) 0));
        }
        int first = book.getCellFormats().addFormat(format(0, 0, 0, FormatConstants.PATTERN_NONE, (byte) 57));
        int second = book.getCellFormats().addFormat(format(font, 0, 45, FormatConstants.PATTERN_NONE, (byte) 57));
        sheet.setNumberCell(0, 0, 1, 0);
        sheet.setNumberCell(0, 1, 2, first);
        sheet.setNumberCell(0, 2, 3, second);
        HSSFWorkbook wb = read(export(book));
        HSSFSheet read = wb.getSheetAt(0);
        assertEquals(15, read.getRow(0).getCell(0).getCellStyle().getIndex());
        assertEquals(first + 20, read.getRow(0).getCell(1).getCellStyle().getIndex());
        HSSFCellStyle style = read.getRow(0).getCell(2).getCellStyle();
        assertEquals(second + 20, style.getIndex());
        assertEquals(5, style.getFontIndex());
        assertEquals(45, style.getRotation());
        assertEquals(14, wb.getFontAt(style.getFontIndex()).getFontHeightInPoints());
        assertTrue(wb.getFontAt(style.getFontIndex()).getBold());
    }

    /** The sids of the records of a BIFF stream, in order. */
    private static List<Integer> sids(byte[] stream) {
        List<Integer> sids = new ArrayList<>();
        for (int pos = 0; pos < stream.length; pos += 4 + (stream[pos + 2] & 0xFF | (stream[pos + 3] & 0xFF) << 8)) {
            sids.add(stream[pos] & 0xFF | (stream[pos + 1] & 0xFF) << 8);
        }
        return sids;
    }

    /** A book whose sheet Data holds Name/Value rows a, b, a / 1, 2, 3 with a pivot cache and a table over them. */
    public static CalcDocument pivotBook(String tableName) throws Exception {
        CalcDocument book = new CalcDocument();
        CalcSheet data = (CalcSheet) book.addSheet("Data");
        data.setStringCell(0, 0, book.addSharedString("Name"), 0);
        data.setStringCell(0, 1, book.addSharedString("Value"), 0);
        for (int i = 1; i <= 3; i++) {
            data.setStringCell(i, 0, book.addSharedString(i == 2 ? "b" : "a"), 0);
            data.setNumberCell(i, 1, i, 0);
        }
        SheetRangeSource source = new SheetRangeSource("\u0002Data", new CellRange(0, 0, 3, 1));
        source.setSheet(data);
        PivotCache cache = new PivotCache(new WorksheetSource(source), false);
        cache.setSource(new WorksheetSource(source));
        cache.setSaveData(true);
        cache.setName("me");
        book.getPivotCaches().add(cache);
        PivotTable table = new PivotTable(cache, new CellRange(0, 3, 0, 3), data, tableName, false);
        for (int i = 0; i < cache.getFieldCount(); i++) {
            PivotTableField field = new PivotTableField();
            field.bindCacheField(cache.getField(i), true);
            table.addField(field);
        }
        table.getRowAxis().add((short) 0);
        PivotFieldItem sum = new PivotFieldItem(1, (byte) 0);
        sum.setName("Sum of Value");
        table.getDataAxis().add(sum);
        table.setDataCaption("Values");
        data.getPivotTables().add(table);
        return book;
    }

    @Test
    public void pivotCachesAndTablesGoToTheirRecordsAndStreams() throws Exception {
        CalcDocument book = pivotBook("PivotTable1");

        byte[] bytes = export(book);
        assertEquals("b", read(bytes).getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
        POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(bytes));
        List<Integer> cacheSids;
        try (InputStream in = ((DirectoryNode) fs.getRoot().getEntry("_SX_DB_CUR"))
                .createDocumentInputStream(PivotUtil.getStreamName(1))) {
            cacheSids = sids(in.readAllBytes());
        }
        assertEquals(0xC6, (int) cacheSids.get(0)); // SXDB
        assertEquals(0x0A, (int) cacheSids.get(cacheSids.size() - 1));
        List<Integer> bookSids = sids(workbookStream(bytes));
        // SXSTREAMID, SXVS and DCONREF in the globals, before BOUNDSHEET; SXVIEW in the sheet
        int streamId = bookSids.indexOf(0xD5);
        assertEquals(List.of(0xD5, 0xE3, 0x51), bookSids.subList(streamId, streamId + 3));
        assertTrue(streamId < bookSids.indexOf(0x85));
        assertTrue(bookSids.indexOf(0xB0) > bookSids.indexOf(0x0A));
    }

    @Test
    public void aFieldOf32500SharedItemsWritesThemAll() throws Exception {
        CalcDocument book = new CalcDocument();
        CalcSheet data = (CalcSheet) book.addSheet("Data");
        data.setStringCell(0, 0, book.addSharedString("Number"), 0);
        for (int i = 1; i <= 32500; i++) {
            data.setNumberCell(i, 0, i, 0);
        }
        SheetRangeSource source = new SheetRangeSource("\u0002Data", new CellRange(0, 0, 32500, 0));
        source.setSheet(data);
        book.getPivotCaches().add(new PivotCache(new WorksheetSource(source), false));
        book.getPivotCaches().getCache(0).setSource(new WorksheetSource(source));

        POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(export(book)));
        try (InputStream in = ((DirectoryNode) fs.getRoot().getEntry("_SX_DB_CUR"))
                .createDocumentInputStream(PivotUtil.getStreamName(1))) {
            assertEquals(32500, sids(in.readAllBytes()).stream().filter(sid -> sid == 0xC9).count()); // SXNUM
        }
    }

    @Test
    public void aCf12GradientFormatCountsItsStopsWithinTheGradient() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheetConditionalFormatting formats = wb.createSheet("Data").getSheetConditionalFormatting();
        formats.addConditionalFormatting(new CellRangeAddress[] {CellRangeAddress.valueOf("A1:A5")},
                formats.createConditionalFormattingColorScaleRule());
        CalcDocument book = (CalcDocument) XlsImportTest.load(XlsImportTest.toBytes(wb));
        CellFormat gradient = new CellFormat();
        gradient.add(new FillProperty(new GradientFill(true, 90, 0, 0, 0, 0)));
        gradient.add(new GradientStops(List.of(new GradientStop(new ColorRef(ColorRef.RGB, 0xFF0000), 0),
                new GradientStop(new ColorRef(ColorRef.RGB, 0x0000FF), 1))));
        ((CalcSheet) book.getSheet(0)).getConditionalFormats().get(0)
                .setFormatIndex(book.getFormatPool().addFormat(gradient));

        byte[] stream = workbookStream(export(book));
        int pos = 0;
        while ((stream[pos] & 0xFF | (stream[pos + 1] & 0xFF) << 8) != 0x087A) { // CF12
            pos += 4 + (stream[pos + 2] & 0xFF | (stream[pos + 3] & 0xFF) << 8);
        }
        // past the record header, FrtRefHeader, type, 0, formula lengths, cbdxf, the DXFN
        // (header and pattern) and 6 reserved bytes: the count of ExtProps, then the gradient's
        ByteBuffer ext = ByteBuffer.wrap(stream, pos + 42, 4).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, ext.getShort());
        assertEquals(6, ext.getShort());
    }

    @Test
    public void externalBooksCarryTheirSheetsAndCachedValues() throws Exception {
        CalcDocument book = new CalcDocument();
        book.addSheet("S1").setFormulaCell(0, 0, book.getFormulaManager().getParser().parse(
                "[ext.xls]S!A1*2", 0, 0, 0, true), Double.doubleToLongBits(10), (byte) 0, 0);
        com.tf.cvcalc.doc.CalcDocument cached = book.getExternalBooks().getBook(0).getSheet(0, book);
        cached.setNumberCell(0, 0, 5, 0);
        cached.setStringCell(0, 1, book.addSharedString("s"), 0);
        cached.setBooleanCell(0, 3, true, 0);
        byte[] bytes = export(book);
        assertEquals("[ext.xls]S!A1*2", read(bytes).getSheetAt(0).getRow(0).getCell(0).getCellFormula());
        List<Object> rows = new ArrayList<>();
        for (Record r : RecordFactory.createRecords(new ByteArrayInputStream(workbookStream(bytes)))) {
            if (r instanceof CRNRecord) {
                rows.add(Arrays.asList((Object[]) r.getGenericProperties().get("constantValues").get()));
            } else if (r instanceof CRNCountRecord) {
                assertEquals(2, ((CRNCountRecord) r).getNumberOfCRNs());
            }
        }
        assertEquals(List.of(List.of(5.0, "s"), List.of(true)), rows);
    }

    @Test
    public void missingOutputIsAFilterError() throws Exception {
        FilterOptions options = new FilterOptions();
        options.setBook(new CalcDocument());
        try {
            ((SaveFilter) new ExportFilterFactory().createFilter(0)).setOptions(options);
            fail();
        } catch (FilterException e) {
            assertEquals(3, e.getErrorCode());
        }
    }
}
