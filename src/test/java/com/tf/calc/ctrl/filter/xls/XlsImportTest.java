/*
 * Feeds XLS bytes to the import filter and checks the model it builds. Most tests write a workbook
 * with Apache POI, turn it into bytes with toBytes and open it through load. The rest assemble raw
 * little-endian BIFF8 records with Bytes and wrap them in a one-sheet OLE2 file with
 * bookWithSheet. That lets record forms be fed in directly: RK and MULRK numbers, shared formulas
 * and chart substreams. The package-visible helpers (load, toBytes, body, Bytes, bookWithSheet)
 * are also called from the other XLS filter tests in this package.
 */
package com.tf.calc.ctrl.filter.xls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.doc.CalcChartDocument;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.doc.Comment;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.io.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;

/**
 * XLS import (id 2): files written with Apache POI, read through the factory's {@link XlsLoader}.
 */
public class XlsImportTest {

    /**
     * The filter is created by id 2 and given the bytes under the name "test.xls". The workbook is
     * only read back after load() returns, by casting the filter to WorkbookSource.
     */
    static Workbook load(byte[] bytes) throws IOException {
        ImportFilter loader = (ImportFilter) new ImportFilterFactory().createFilter(2);
        loader.setInput2(new FilterInput(new ByteArrayDataSource(bytes), "test.xls"));
        loader.load();
        return ((WorkbookSource) loader).getWorkbook();
    }

    /**
     * Encodes a blank 4 by 3 RGB image as PNG. The picture test can then compare the bytes held in
     * the image store with this input, byte for byte.
     */
    static byte[] pngBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", out);
        return out.toByteArray();
    }

    /**
     * Serializes a POI workbook exactly as it would be saved, which gives load its input.
     */
    static byte[] toBytes(HSSFWorkbook wb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    @Test
    public void opensCellsFormulasNamesStylesAndSheets() throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s1 = wb.createSheet("Data");
        HSSFSheet s2 = wb.createSheet("Other");
        HSSFRow r0 = s1.createRow(0);
        r0.createCell(0).setCellValue(1.5);
        r0.createCell(1).setCellValue("hello");
        r0.createCell(2).setCellValue(true);
        r0.createCell(3).setCellFormula("A1*2");
        r0.createCell(4).setCellFormula("B1&\"x\"");
        // This cell holds the same text as B1, so the check below can require both cells to share
        // one string index.
        s1.createRow(1).createCell(0).setCellValue("hello");
        s1.getRow(1).createCell(1).setCellValue(123456.0);
        HSSFCellStyle style = wb.createCellStyle();
        HSSFFont font = wb.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setDataFormat(wb.createDataFormat().getFormat("0.000"));
        r0.getCell(0).setCellStyle(style);
        s1.addMergedRegion(new CellRangeAddress(3, 4, 0, 2));
        s2.createRow(2).createCell(1).setCellValue("second");
        byte[] png = pngBytes();
        // The picture is anchored from B2 to D5 on the second sheet. Its bytes are later looked up
        // as image 1 in the drawing group's image store.
        s2.createDrawingPatriarch().createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 3, 4),
                wb.addPicture(png, HSSFWorkbook.PICTURE_TYPE_PNG));
        // The array formula covers A7:A8. findArray(7, 0) below asks for A8, the second cell of
        // the array, so the import must record the whole range, not just its first cell.
        s1.setArrayFormula("A1:A2&\"!\"", new CellRangeAddress(6, 7, 0, 0));
        HSSFPatriarch drawing = s1.createDrawingPatriarch();
        HSSFComment comment = drawing.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 3, 3, (short) 5, 6));
        comment.setString(new HSSFRichTextString("check this"));
        comment.setAuthor("Ann");
        r0.getCell(1).setCellComment(comment);
        HSSFHyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
        link.setAddress("http://example.org/x");
        r0.getCell(2).setHyperlink(link);
        Name name = wb.createName();
        name.setNameName("Total");
        name.setRefersToFormula("Data!$A$1:$B$2");
        wb.setActiveSheet(1);
        // Fills in the cached result of each formula before writing. The value checks on D1 (3.0)
        // and E1 ("hellox") below read those results back.
        HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);

        Workbook book = load(toBytes(wb));

        assertEquals(2, book.getSheetCount());
        assertEquals("Data", book.getSheet(0).getName());
        assertEquals("Other", book.getSheet(1).getName());
        assertEquals(1, book.getActiveSheetIndex());
        com.tf.cvcalc.doc.CalcDocument sheet = book.getSheet(0);
        assertEquals(1.5, sheet.getCell(0, 0).getNumericValue(), 0);
        assertEquals(64, sheet.getColumnModel().getDefaultWidth()); // DEFCOLWIDTH 8
        assertEquals("hello", sheet.getCell(0, 1).getStringValue(book));
        assertEquals(sheet.getCell(0, 1).getStringIndex(), sheet.getCell(1, 0).getStringIndex());
        assertTrue(sheet.getCell(0, 2).getBooleanValue());
        assertEquals(123456.0, sheet.getCell(1, 1).getNumericValue(), 0);
        FormulaCell formula = (FormulaCell) sheet.getCell(0, 3);
        assertEquals(3.0, formula.getNumericValue(), 0);
        assertEquals("=A1*2", book.getFormulaManager().getConverter().toText((byte) 100, formula.getFormula(), sheet.getFormulaContext(), 0, 3));
        assertEquals("hellox", sheet.getCell(0, 4).getStringValue(book));
        assertTrue(sheet.getCell(0, 4).isFormula());
        CellFormat format = book.getCellFormats().get(sheet.getCell(0, 0).getStyleIndex());
        assertEquals("0.000", book.getFormatTable().getFormat(format.getNumberFormatIndex()).getFormatCode());
        assertTrue(book.getFontTable().get(format.getFontIndex()).isBold());
        assertEquals(1, sheet.getMergeTable().getCount());
        assertNotNull(sheet.getArrayFormulas().findArray(7, 0));
        assertTrue(sheet.getCell(7, 0).isFormula());
        assertEquals("second", book.getSheet(1).getCell(2, 1).getStringValue(book));
        DefinedName total = book.getDefinedNames().find("Total");
        assertNotNull(total);
        assertEquals("=Data!$A$1:$B$2", total.getText());
        Comment note = sheet.getComments().find(0, 1);
        assertEquals("check this", note.getText());
        assertEquals("Ann", note.getAuthor());
        assertNotNull(note.getShape());
        com.tf.drawing.DrawingShape picture = book.getSheet(1).getShapes().getShape(0);
        assertEquals(1, picture.getProperty(0x0104));
        assertArrayEquals(png, ((ByteArrayDataSource) book.getDrawingGroup().getImageStore().getImage(1)
                .getContent()).getBytes());
        assertEquals(1, sheet.getHyperlinks().getCount());
        assertEquals("http://example.org/x", sheet.getHyperlinks().get(0).getUrl());
        // The link was set on C1, so its range starts at column 2.
        assertEquals(2, sheet.getHyperlinks().get(0).getRange().getFirstColumn());
    }

    /** Little-endian record bytes. */
    static final class Bytes extends ByteArrayOutputStream {
        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits. u16 and i32 can therefore pass
         * wider values and still emit the least significant byte first; for example, u16(0x0809)
         * writes 09 08.
         */
        Bytes u8(int v) { write(v); return this; }
        Bytes u16(int v) { return u8(v).u8(v >> 8); }
        Bytes i32(int v) { return u16(v).u16(v >> 16); }
        /**
         * Writes the IEEE 754 bits as two 32-bit halves, low word first, which gives the
         * little-endian 8-byte double that BIFF uses.
         */
        Bytes f64(double v) { long b = Double.doubleToLongBits(v); return i32((int) b).i32((int) (b >> 32)); }
        Bytes add(byte[] b) { writeBytes(b); return this; }
        /**
         * Writes the type and the body length, then the body. The length field keeps only 16 bits,
         * so a body must stay under 65536 bytes. The body is copied, so one empty Bytes can serve
         * as the body of many records.
         */
        Bytes rec(int type, Bytes body) { return u16(type).u16(body.size()).add(body.toByteArray()); }
    }

    static Bytes body() {
        return new Bytes();
    }

    /** An OLE2 file whose Workbook stream holds one sheet "S" (a chart sheet if chart) with the records. */
    static byte[] bookWithSheet(Bytes sheetRecords, boolean chart) throws IOException {
        return bookWithSheet(body(), sheetRecords, chart);
    }

    /** As {@link #bookWithSheet(Bytes, boolean)}, with the global records after the sheet list. */
    static byte[] bookWithSheet(Bytes globals, Bytes sheetRecords, boolean chart) throws IOException {
        // The sheet's BOF uses BIFF8 version 0x600 with substream type 0x10 for a worksheet or
        // 0x20 for a chart. This matches the BOUNDSHEET type of 0 or 2 written below.
        Bytes bof = body().rec(0x0809, body().u16(0x600).u16(chart ? 0x20 : 0x10).i32(0).i32(0));
        int boundSheetLength = 4 + 8 + 1;
        // The BOUNDSHEET offset is summed from the lengths of the records that precede the sheet's
        // BOF, the caller's globals among them. Any record added ahead of the sheet has to be
        // counted here as well.
        int sheetOffset = 20 + 4 + boundSheetLength + globals.size() + 4;
        // The globals substream is a BOF of type 5, then one BOUNDSHEET naming the sheet "S" as a
        // one-character 8-bit string, then the caller's records, then EOF. The sheet substream
        // follows with its own BOF and EOF.
        Bytes stream = body().rec(0x0809, body().u16(0x600).u16(5).i32(0).i32(0))
                .rec(0x0085, body().i32(sheetOffset).u8(0).u8(chart ? 2 : 0).u8(1).u8(0).u8('S'))
                .add(globals.toByteArray()).rec(0x000A, body()).add(bof.toByteArray()).add(sheetRecords.toByteArray()).rec(0x000A, body());
        POIFSFileSystem fs = new POIFSFileSystem();
        // The stream is stored under the OLE2 entry name "Workbook", where an XLS reader looks for
        // it.
        fs.createDocument(new java.io.ByteArrayInputStream(stream.toByteArray()), "Workbook");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }

    @Test
    public void readsRkNumbersSingleAndMultiple() throws IOException {
        // In an RK value, bit 1 marks an integer held in the upper 30 bits and bit 0 divides the
        // result by 100; otherwise the upper 30 bits are the top of a double. So 1234<<2|2 reads
        // as 1234, and setting bit 0 gives 12.34. 0x3FF80000 is the high word of 1.5, and with bit
        // 0 set it reads as 0.015. The MULRK gives columns 0 and 1 of row 1 the values -5 and 10.
        Bytes records = body()
                .rec(0x027E, body().u16(0).u16(0).u16(0).i32(1234 << 2 | 2))
                .rec(0x027E, body().u16(0).u16(1).u16(0).i32(1234 << 2 | 3))
                .rec(0x027E, body().u16(0).u16(2).u16(0).i32(0x3FF80000))
                .rec(0x027E, body().u16(0).u16(3).u16(0).i32(0x3FF80000 | 1))
                .rec(0x00BD, body().u16(1).u16(0).u16(0).i32(-5 << 2 | 2).u16(0).i32(0x40240000).u16(1));
        com.tf.cvcalc.doc.CalcDocument sheet = load(bookWithSheet(records, false)).getSheet(0);
        assertEquals(1234, sheet.getCell(0, 0).getNumericValue(), 0);
        assertEquals(12.34, sheet.getCell(0, 1).getNumericValue(), 1e-12);
        assertEquals(1.5, sheet.getCell(0, 2).getNumericValue(), 0);
        assertEquals(0.015, sheet.getCell(0, 3).getNumericValue(), 1e-15);
        assertEquals(-5, sheet.getCell(1, 0).getNumericValue(), 0);
        assertEquals(10, sheet.getCell(1, 1).getNumericValue(), 0);
    }

    @Test
    public void readsSharedStringsSplitAcrossContinueRecords() throws IOException {
        // Three of the texts exceed the 8224-byte body a BIFF8 record can hold, so the SST
        // continues in CONTINUE records. The Greek text needs two bytes per character. "after"
        // checks that reading resumes at the right string after a split.
        String wide = "\u03b1\u03b2\u03b3".repeat(3000);
        String narrow = "abcdefghij".repeat(900);
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("S");
        String[] texts = {narrow, wide, "after", narrow + "\u00e9" + wide};
        for (int i = 0; i < texts.length; i++) {
            sheet.createRow(i).createCell(0).setCellValue(texts[i]);
        }
        Workbook book = load(toBytes(wb));
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], book.getSheet(0).getCell(i, 0).getStringValue(book));
        }
    }

    @Test
    public void relocatesSharedFormulasToEachCell() throws IOException {
        Bytes records = body();
        for (int row = 0; row < 3; row++) {
            // Column A gets the value row + 1 through a NUMBER record.
            records.rec(0x0203, body().u16(row).u16(0).u16(0).f64(row + 1));
            // Column B gets a FORMULA with the shared flag 0x08 and a cached result of twice
            // column A. Its only token is tExp pointing at B1, the anchor of the shared formula.
            records.rec(0x0006, body().u16(row).u16(1).u16(0).f64(2 * (row + 1)).u16(0x08).i32(0)
                    .u16(5).u8(0x01).u16(0).u16(1));
            if (row == 0) {
                // The SHRFMLA comes right after the first FORMULA that refers to it and covers
                // rows 0 to 2 of column B, with 3 users. Its tokens are tRefN with row offset 0
                // and column field 0xC0FF (both relative, column offset -1), then tInt 2 and tMul.
                // So B2 resolves to A2*2 and B3 to A3*2.
                records.rec(0x04BC, body().u16(0).u16(2).u8(1).u8(1).u8(0).u8(3)
                        .u16(9).u8(0x2C).u16(0).u16(0xC0FF).u8(0x1E).u16(2).u8(0x05));
            }
        }
        Workbook book = load(bookWithSheet(records, false));
        com.tf.cvcalc.doc.CalcDocument sheet = book.getSheet(0);
        for (int row = 0; row < 3; row++) {
            FormulaCell cell = (FormulaCell) sheet.getCell(row, 1);
            assertEquals(2.0 * (row + 1), cell.getNumericValue(), 0);
            assertEquals("=A" + (row + 1) + "*2", book.getFormulaManager().getConverter()
                    .toText((byte) 100, cell.getFormula(), sheet.getFormulaContext(), row, 1));
        }
    }

    static Bytes seriesText(String text) {
        // A SERIESTEXT body is a zero id, the character count in one byte (so the text must stay
        // under 256 characters), a flag of 0 for 8-bit characters, then the Latin-1 bytes.
        return body().u16(0).u8(text.length()).u8(0).add(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Test
    public void readsAChartSheet() throws IOException {
        Bytes begin = body(), end = body();
        // The chart records nest inside BEGIN and END pairs. They hold a series named "Sales" by a
        // SERIESTEXT, an axis group whose chart format holds a bar record with gap 150, and a text
        // linked to the chart title. begin and end stay empty, so reusing them for every marker is
        // fine.
        Bytes records = body().rec(0x1002, body().add(new byte[16])).rec(0x1033, begin)
                .rec(0x1003, body().u16(1).u16(1).u16(3).u16(3).u16(1).u16(0)).rec(0x1033, begin)
                .rec(0x1051, body().u8(0).u8(1).u16(0).u16(0).u16(0)).rec(0x100D, seriesText("Sales"))
                .rec(0x1045, body().u16(0)).rec(0x1034, end)
                .rec(0x1041, body().u16(0).add(new byte[16])).rec(0x1033, begin)
                .rec(0x101D, body().u16(0).add(new byte[16]))
                .rec(0x1014, body().add(new byte[20])).rec(0x1033, begin)
                .rec(0x1017, body().u16(0).u16(150).u16(0)).rec(0x1034, end).rec(0x1034, end)
                .rec(0x1025, body().add(new byte[32])).rec(0x1033, begin)
                .rec(0x1027, body().u16(1).u16(0).u16(0)).rec(0x100D, seriesText("Title"))
                .rec(0x1034, end).rec(0x1034, end);
        com.tf.cvcalc.doc.CalcDocument sheet = load(bookWithSheet(records, true)).getSheet(0);
        // Type 2 comes from chart=true, which set BOUNDSHEET type 2 and BOF type 0x20.
        assertEquals(2, sheet.getSheetType());
        CalcChartDocument chart = (CalcChartDocument) sheet.getChartDataSet();
        assertEquals(0, chart.getChartKind(0).getType());
        assertEquals("Sales", chart.getSeriesList().get(0).getNameRecord().getText());
        assertEquals("Title", chart.getTitle().getRichText().getText());
    }

    @Test
    public void rejectsAFileThatIsNotOle2() throws IOException {
        try {
            // Bytes that form no OLE2 container must make load throw a FilterException with code
            // 0.
            load("plain text, not a workbook".getBytes("US-ASCII"));
            fail("no FilterException");
        } catch (FilterException e) {
            assertEquals(0, e.getErrorCode());
        }
    }
}
