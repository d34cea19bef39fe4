/*
 * Builds workbook files in memory and reads them back through the import filter factory, checking
 * sheets, cells, formulas, defined names, pivot caches and pivot tables. Classic files come from
 * POI or from the export filter. Widened-layout files are assembled record by record with rec and
 * then wrapped by ole into an OLE2 container with a tagged SummaryInformation and a pivot cache
 * storage. Each file test goes through load, while the block test drives NxlStreamReader directly
 * on a raw record stream.
 */
package com.tf.calc.ctrl.filter.nxl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.xls.XlsExportTest;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotColumnField;
import com.tf.calc.doc.pivot.PivotItemList;
import com.tf.calc.doc.pivot.PivotStringItem;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlStreamReader;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.io.ByteArrayDataSource;
import com.tf.ole.compound.IStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hpsf.Variant;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Name;
import org.junit.Test;

/**
 * Import ids 13 and 14: {@link PivotTableLoader} over an OLE2 workbook in the classic BIFF8
 * layout or in the widened layout that SummaryInformation property 0xFF "8.x" marks.
 */
public class PivotTableLoaderTest {

    /** Loads the file through the factory's filter for the import id (13, or 14: the same loader). */
    public static Workbook load(byte[] file, int id) throws IOException {
        // The factory's filter must be an ImportFilter, and after load a WorkbookSource, or the
        // casts throw ClassCastException.
        ImportFilter loader = (ImportFilter) new ImportFilterFactory().createFilter(id);
        // setInput2 must come before load, which reads from this input; the bytes are wrapped as a
        // data source, so no file on disk is involved.
        loader.setInput2(new FilterInput(new ByteArrayDataSource(file), "test.xls"));
        loader.load();
        return ((WorkbookSource) loader).getWorkbook();
    }

    @Test
    public void loadsClassicBiff8Workbook() throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s1 = wb.createSheet("Data");
        wb.createSheet("Other").createRow(1).createCell(1).setCellValue("second");
        HSSFRow r0 = s1.createRow(0);
        r0.createCell(0).setCellValue(1.5);
        r0.createCell(1).setCellValue("hello");
        r0.createCell(2).setCellFormula("A1*2");
        r0.createCell(3).setCellFormula("B1&\"x\"");
        Name name = wb.createName();
        name.setNameName("Area");
        name.setRefersToFormula("Data!$A$1:$B$1");
        // Evaluating every formula stores its result in the written file, so the loader has cached
        // values to read: C1 = A1*2 = 1.5*2 = 3.0 and D1 = B1&"x" = hellox, as asserted below.
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);

        // Sheet indices and getCell(row, column) are zero-based, so (1, 1) on Other is the cell
        // holding "second", written at row 1, column 1.
        Workbook book = load(out.toByteArray(), 13);
        assertEquals(2, book.getSheetCount());
        assertEquals("Other", book.getSheet(1).getName());
        assertEquals(1.5, book.getSheet(0).getCell(0, 0).getNumericValue(), 0);
        assertEquals("second", book.getString(book.getSheet(1).getCell(1, 1).getStringIndex()));
        FormulaCell f = (FormulaCell) book.getSheet(0).getCell(0, 2);
        assertArrayEquals(new byte[] {9, 0, 0x44, 0, 0, 0, (byte) 0xC0, 0x1E, 2, 0, 5}, f.getFormula());
        assertEquals(3.0, f.getNumericValue(), 0);
        assertEquals("hellox", new String(book.getSheet(0).getCellChars(0, 3)));
        assertNotNull(book.getDefinedNames().find("Area").getFormula());
    }

    @Test
    public void loadsClassicPivotCacheAndTable() throws Exception {
        CalcDocument book = XlsExportTest.pivotBook("Pivot");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterOptions options = new FilterOptions();
        options.setBook(book);
        options.setOutputStream(out);
        // Export filter 0 writes the pivot book to out, and import id 13 reads those bytes back,
        // making this a save-then-load round trip.
        SaveFilter writer = (SaveFilter) new ExportFilterFactory().createFilter(0);
        writer.setOptions(options);
        writer.save();

        CalcDocument loaded = (CalcDocument) load(out.toByteArray(), 13);
        assertEquals(1, loaded.getPivotCaches().size());
        PivotCache c = loaded.getPivotCaches().getCache(0);
        assertEquals(2, c.getFieldCount());
        assertEquals("Name", c.getField(0).getName());
        PivotItemList names = ((PivotColumnField) c.getField(0)).getItems();
        assertEquals(2, names.getCount());
        assertEquals("b", ((PivotStringItem) names.getItem(1)).getValue());
        assertEquals(3, c.getRecords().getRecordCount());
        assertEquals(1, c.getRecords().getIndex(0, 1));
        SheetRangeSource src = (SheetRangeSource) ((WorksheetSource) c.getSource()).getReference();
        assertEquals("Data", src.getSheetName());
        PivotTable t = ((CalcSheet) loaded.getSheet(0)).getPivotTables().get(0);
        // The table read from sheet 0 must be linked to the one cache the book holds.
        assertEquals(c, t.getCache());
        assertEquals("Pivot", t.getName());
        assertEquals(2, t.getFieldCount());
        assertEquals("Value", t.getField(1).getName());
        assertEquals(0, (int) t.getRowAxis().getIndex(0));
        assertEquals("Sum of Value", t.getDataAxis().getItems().get(0).getValue());
    }

    @Test
    public void loadsWidenedLayoutTaggedInSummaryInformation() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // 20000 characters take 40000 bytes in UTF-16, so the string-table record that carries
        // them is over 32 KB and rec writes it with the extended length header.
        String longText = "y".repeat(20000);
        rec(s, 0x0809, (short) 0x600, (short) 5);
        rec(s, 0x0085, 0, (byte) 0, (byte) 0, (byte) 4, "Data");
        rec(s, 0x00EB, new byte[40000]); // a record over 32 KB that is skipped unread
        // The string table holds two total and two unique strings, then each string as a u16
        // character count, the option byte and the characters; entry 0 is hello and entry 1 is the
        // long text.
        rec(s, 0x00FC, 2, 2, (short) 5, "hello", (short) 20000, longText);
        rec(s, 0x0018, (short) 0, (byte) 0, (byte) 4, (short) 13, (short) 0, (short) 0, 0, "Area",
                new byte[] {0x25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0});
        rec(s, 0x00D5, (short) 1); // SXIDSTM, SXVS (sheet range), DCONREF rows 0-2 column 0 of Data
        rec(s, 0x00E3, (short) 1);
        rec(s, 0x0051, 0, 2, (short) 0, (short) 0, (short) 4, "Data");
        rec(s, 0x000A);
        rec(s, 0x0809, (short) 0x600, (short) 0x10);
        rec(s, 0x0203, 0, (short) 0, (short) 0, 1.5);
        // A string cell at row 70000, column 300, with the row written as a 32-bit int; its last
        // field 1 selects string entry 1, so the assertion below reads the long text back from a
        // row past 65535.
        rec(s, 0x00FD, 70000, (short) 300, (short) 0, 1);
        rec(s, 0x00FD, 0, (short) 1, (short) 0, 0);
        rec(s, 0x0006, 0, (short) 2, (short) 0, 3.0, (short) 0, 0, (short) 11,
                new byte[] {0x24, 0, 0, 0, 0, 0, (byte) 0xC0, 0x1E, 2, 0, 5});
        // The result slot holds the string-result marker instead of a double, so the formula's
        // text comes from the 0x0207 record right after it, which getCellChars(0, 3) returns.
        rec(s, 0x0006, 0, (short) 3, (short) 0, 0xFFFF000000000000L, (short) 0, 0, (short) 12,
                new byte[] {0x24, 0, 0, 0, 0, 1, (byte) 0xC0, 0x17, 1, 1, 'x', 0, 0x08});
        rec(s, 0x0207, (short) 6, "hellox");
        // SXVIEW at E4 on cache 0 (1 field, on the rows), SXVD (2 items, no name), SXVI x2, SXVDEX, SXIVD, SXEX
        rec(s, 0x00B0, 3, 5, (short) 4, (short) 4, 4, 5, (short) 4, (short) 0, (short) 0, (short) 2, (short) 0,
                (short) 1, (short) 1, (short) 0, (short) 0, (short) 0, 0, (short) 0, (short) 0, (short) 0,
                (short) 5, (short) 6, "Pivot", "Values");
        rec(s, 0x00B1, (short) 1, (short) 1, (short) 1, 2, (short) -1);
        rec(s, 0x00B2, (short) 0, (short) 0, 0, (short) -1);
        rec(s, 0x00B2, (short) 0, (short) 0, 1, (short) -1);
        rec(s, 0x0100, (short) 0, (byte) 0, (byte) 0, (short) 0, (short) 0, (short) 0);
        rec(s, 0x00B4, (short) 0);
        rec(s, 0x00F1, (short) 0, (short) -1, (short) -1, (short) -1, 0, 0, 0, (short) -1, (short) -1, (short) -1);
        rec(s, 0x000A);
        // the cache stream: SXDB (2 records, saved), SXDBEX, SXFDB "Name" (2 shared items), SXFDBTYPE,
        // SXSTRING a/b, SXDBB x2, EOF
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        rec(c, 0x00C6, 2, (short) 1, (short) 1, (short) 0, (short) 1, (short) 1, 0, (short) 2, "me");
        rec(c, 0x0122, 0.0, 0);
        rec(c, 0x00C7, (short) 1, (short) 0, (short) 0, (short) 0, 0, 0, 2, (short) 4, "Name");
        rec(c, 0x01BB, (short) 0);
        rec(c, 0x00CD, (short) 1, "a");
        rec(c, 0x00CD, (short) 1, "b");
        // Each SXDBB byte is one cache record's index into the field's shared items: record 0
        // points at 1, which is b, and getIndex(0, 0) below checks it.
        rec(c, 0x00C8, (byte) 1);
        rec(c, 0x00C8, (byte) 0);
        rec(c, 0x000A);

        // Import id 14 gets the hand-built stream, the SummaryInformation tag 8.0 and the cache
        // stream stored as _SX_DB_CUR/0001.
        Workbook book = load(ole(s.toByteArray(), "8.0", c.toByteArray()), 14);
        assertEquals("Data", book.getSheet(0).getName());
        assertEquals(1.5, book.getSheet(0).getCell(0, 0).getNumericValue(), 0);
        assertEquals(longText, book.getString(book.getSheet(0).getCell(70000, 300).getStringIndex()));
        FormulaCell f = (FormulaCell) book.getSheet(0).getCell(0, 2);
        assertArrayEquals(new byte[] {9, 0, 0x24, 0, 0, 0, (byte) 0xC0, 0x1E, 2, 0, 5}, f.getFormula());
        assertEquals(3.0, f.getNumericValue(), 0);
        assertEquals("hellox", new String(book.getSheet(0).getCellChars(0, 3)));
        assertArrayEquals(new byte[] {9, 0, 0x25, 0, 0, 0, 0, 0, 0, 1, 0},
                book.getDefinedNames().find("Area").getFormula());
        PivotCache cache = ((CalcDocument) book).getPivotCaches().getCache(0);
        assertEquals("Data", ((SheetRangeSource) ((WorksheetSource) cache.getSource()).getReference()).getSheetName());
        assertEquals("b", ((PivotStringItem) ((PivotColumnField) cache.getField(0)).getItems().getItem(1)).getValue());
        assertEquals(1, cache.getRecords().getIndex(0, 0));
        PivotTable table = ((CalcSheet) book.getSheet(0)).getPivotTables().get(0);
        assertEquals(cache, table.getCache());
        assertEquals("Pivot", table.getName());
        // E4 is row index 3, because rows are zero-based.
        assertEquals(3, table.getLocation().getFirstRow());
        assertEquals(2, table.getField(0).getItemCount());
        assertEquals("Name", table.getField(0).getName());
        assertEquals(0, (int) table.getColumnAxis().getIndex(0));
    }

    @Test
    public void rejectsEarlierVersionBookStream() throws Exception {
        POIFSFileSystem fs = new POIFSFileSystem();
        // The only stream is named Book, not Workbook; the loader must refuse the file with
        // FilterException code 12 rather than read it.
        fs.createDocument(new ByteArrayInputStream(new byte[] {9, 8, 8, 0, 0, 5, 5, 0, 0, 0, 0, 0}), "Book");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        try {
            load(out.toByteArray(), 13);
            fail("BIFF5 was read");
        } catch (FilterException e) {
            assertEquals(12, e.getErrorCode());
        }
    }

    /**
     * Records of the widened layout longer than a 32 KB block, whose u16 at data offset 2i is i
     * (plus 1000 in the second): read across a block, then seeks forward and back between blocks.
     */
    @Test
    public void readsAndSeeksAcrossTheBlocksOfALongRecord() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // Two records are written: add is 0 in the first and 1000 in the second, so equal offsets
        // in them hold values 1000 apart.
        for (int add = 0; add <= 1000; add += 1000) {
            ByteBuffer body = ByteBuffer.allocate(80000).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 40000; i++) {
                body.putShort((short) (i + add));
            }
            rec(s, 0x00EB, body.array());
        }
        // The reader works on an IStream over the raw record bytes, with no OLE2 container around
        // them.
        NxlStreamReader reader = new NxlStreamReader(new IStream("Workbook", new ByteArrayDataSource(s.toByteArray())));
        reader.readRecord();
        reader.readBytes(40000); // the data starts at 6, after the extended header
        // 40000 bytes are 20000 u16 values, so the next read returns 20000 after the reads have
        // crossed from the first 32 KB block (32768 bytes) into the second.
        assertEquals(20000, reader.readUShort());
        int[] seeks = {100, 17000, 100, 17000, 35000, 10, 17000, 100};
        for (int i : seeks) {
            // Positions count from the record start, header included, so value i sits at 6 + 2i:
            // 100 is at 206 in the first block, while 17000 at 34006 and 35000 at 70006 lie in
            // later blocks, and the list alternates to force block changes both ways.
            reader.setPosition(6 + 2 * i);
            assertEquals(i, reader.readUShort());
        }
        reader.readRecord(); // the block held after the seek back belongs to the first record
        // Offset 34006 in the second record must give 17000 + 1000 = 18000, so the position is
        // taken in the new record and not served from the block still held for the first.
        reader.setPosition(6 + 2 * 17000);
        assertEquals(18000, reader.readUShort());
    }

    /** An OLE2 file with the Workbook stream and a SummaryInformation whose property 0xFF is the tag. */
    public static byte[] ole(byte[] workbook, String tag, byte[] cache) throws Exception {
        POIFSFileSystem fs = new POIFSFileSystem();
        // With a null tag no SummaryInformation stream is written.
        if (tag != null) {
            SummaryInformation si = PropertySetFactory.newSummaryInformation();
            // Property 0xFF of the first section carries the tag as a VT_LPSTR string; the
            // widened-layout test passes 8.0 here.
            si.getFirstSection().setProperty(0xFF, Variant.VT_LPSTR, tag);
            si.write(fs.getRoot(), SummaryInformation.DEFAULT_STREAM_NAME);
        }
        fs.createDocument(new ByteArrayInputStream(workbook), "Workbook");
        // With a null cache no _SX_DB_CUR storage is created.
        if (cache != null) {
            // The cache stream is named 0001, matching stream id 1 in the SXIDSTM record of the
            // widened-layout test.
            fs.getRoot().createDirectory("_SX_DB_CUR").createDocument("0001", new ByteArrayInputStream(cache));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }

    /**
     * A record of the widened layout: u16 type, u16 length (bit 15 set: a u16 of the high bits
     * follows), then the fields little-endian; a String is an option byte and UTF-16 characters.
     */
    public static void rec(ByteArrayOutputStream out, int type, Object... fields) {
        // Fields are staged in a 128 KB buffer (1 << 17 bytes); a record with more field bytes
        // than that overflows it, and ByteBuffer throws BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(1 << 17).order(ByteOrder.LITTLE_ENDIAN);
        for (Object f : fields) {
            if (f instanceof Byte) {
                b.put((Byte) f);
            } else if (f instanceof Short) {
                b.putShort((Short) f);
            } else if (f instanceof Integer) {
                b.putInt((Integer) f);
            } else if (f instanceof Long) {
                b.putLong((Long) f);
            } else if (f instanceof Double) {
                b.putDouble((Double) f);
            } else if (f instanceof String) {
                // The option byte is 0 and the characters follow with no count; callers give any
                // character count as a Short field before the String, as with (short) 5 before
                // hello.
                b.put((byte) 0).put(((String) f).getBytes(StandardCharsets.UTF_16LE));
            } else {
                // Any field of another type is taken as a byte[], so an unexpected type fails the
                // cast with ClassCastException.
                b.put((byte[]) f);
            }
        }
        int len = b.position();
        ByteBuffer h = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type);
        // & binds tighter than |, so a long length keeps its low 15 bits with bit 15 set: 80000
        // (0x13880) gives 0xB880 here and 80000 >> 15 = 2 below, and 2 * 32768 + 0x3880 = 80000.
        h.putShort((short) (len < 0x8000 ? len : len & 0x7FFF | 0x8000));
        if (len >= 0x8000) {
            h.putShort((short) (len >> 15));
        }
        // Only the header bytes actually put are written, 4 for a short record and 6 for a long
        // one, which is why the data of long records starts at offset 6.
        out.write(h.array(), 0, h.position());
        out.write(b.array(), 0, len);
    }
}
