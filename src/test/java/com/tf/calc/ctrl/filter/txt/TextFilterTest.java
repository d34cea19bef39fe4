/*
 * Runs comma- and tab-separated text through the import filters, and books back through the export
 * filters, checking how quoting, numbers, empty fields and line ends are read and written. load
 * and save are the two paths through the factories. save writes UTF-8 to memory and decodes it the
 * same way, and mode builds the options whose range mode picks all sheets, one sheet or a list of
 * ranges. The last two tests check the error codes reported when no output is set or when every
 * write fails.
 */
package com.tf.calc.ctrl.filter.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.io.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * CSV and TSV import (ids 7, 8) and export (ids 2, 3), through the factories.
 */
public class TextFilterTest {

    /**
     * Five CRLF-ended rows: a header, a row with a quoted comma, one with doubled quotes and an
     * empty last field, and one with a quoted line break and an empty middle field.
     */
    static final String CSV = "name,count,price\r\nplain,12,3.5\r\n\"a,b\",-7,1e3\r\n\"say \"\"hi\"\"\",0.25,\r\n"
            + "\"two\nlines\",,x\r\n";

    /** Loads the text through the import filter of the id (7 CSV, 8 TSV); the data is ASCII. */
    static Workbook load(String text, int id) throws IOException {
        ImportFilter filter = (ImportFilter) new ImportFilterFactory().createFilter(id);
        // The UTF-8 bytes of ASCII text are the ASCII bytes; the first test expects the sheet to
        // be named data, after this file name.
        filter.setInput2(new FilterInput(new ByteArrayDataSource(text.getBytes(StandardCharsets.UTF_8)), "data.csv"));
        filter.load();
        return ((WorkbookSource) filter).getWorkbook();
    }

    /** Saves the book through the export filter of the id (2 CSV, 3 TSV). */
    static String save(Workbook book, int id, FilterOptions options) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        options.setBook(book);
        options.setOutputStream(out);
        // The output is UTF-8, matching how out is decoded below.
        options.setEncoding("UTF-8");
        SaveFilter filter = (SaveFilter) new ExportFilterFactory().createFilter(id);
        filter.setOptions(options);
        filter.save();
        return out.toString(StandardCharsets.UTF_8);
    }

    static FilterOptions mode(int rangeMode) {
        FilterOptions options = new FilterOptions();
        // As rangeModesAndLimit shows, mode 0 writes every sheet, 1 the sheet set with
        // setSheetIndex, and 2 the ranges set with setRange.
        options.setRangeMode(rangeMode);
        return options;
    }

    @Test
    public void csvImportStoresNumbersAndQuotedText() throws IOException {
        Workbook book = load(CSV, 7);
        assertEquals(1, book.getSheetCount());
        assertEquals("data", book.getSheet(0).getName());
        // getCell takes row then column: (1, 1) is the 12 under count, stored as a number and not
        // as text.
        Cell count = book.getSheet(0).getCell(1, 1);
        assertTrue(count.isNumeric());
        assertEquals(12, count.getNumericValue(), 0);
        // 1e3 in scientific notation is read as the number 1000.
        assertEquals(1000, book.getSheet(0).getCell(2, 2).getNumericValue(), 0);
        assertEquals("a,b", book.getSheet(0).getCell(2, 0).getStringValue(book));
        assertEquals("say \"hi\"", book.getSheet(0).getCell(3, 0).getStringValue(book));
        assertEquals("two\nlines", book.getSheet(0).getCell(4, 0).getStringValue(book));
        // Empty fields create no cell: row 4 has nothing between its commas, and row 3 ends in an
        // empty price.
        assertNull(book.getSheet(0).getCell(4, 1));
        assertNull(book.getSheet(0).getCell(3, 2));
        assertEquals("x", book.getSheet(0).getCell(4, 2).getStringValue(book));
    }

    @Test
    public void tsvImportSplitsOnTabsAndLineEnds() throws IOException {
        // A lone CR, a LF and an empty line each end a row, so 2 lands on row 3 and row 2 is never
        // created; the comma in b,c is plain text in TSV.
        Workbook book = load("a\tb,c\r1\t\"x\ty\"\n\n2", 8);
        assertEquals("b,c", book.getSheet(0).getCell(0, 1).getStringValue(book));
        assertEquals("x\ty", book.getSheet(0).getCell(1, 1).getStringValue(book));
        assertNull(book.getSheet(0).getRow(2));
        assertEquals(2, book.getSheet(0).getCell(3, 0).getNumericValue(), 0);
    }

    @Test
    public void csvExportShowsGeneralNumbersAndQuotes() throws IOException {
        // The re-export writes 1e3 as 1000, quotes the fields holding a comma, a quote or a line
        // break with inner quotes doubled, and leaves the other fields bare.
        String csv = save(load(CSV, 7), 2, mode(1));
        assertEquals("name,count,price\r\nplain,12,3.5\r\n\"a,b\",-7,1000\r\n\"say \"\"hi\"\"\",0.25,\r\n"
                + "\"two\nlines\",,x\r\n", csv);
    }

    @Test
    public void tsvExportQuotesOnTabsNotCommas() throws IOException {
        // c"d has a quote inside an unquoted field and is read as c"d; the TSV export quotes it
        // and doubles the quote, 2.50 comes out as 2.5, and a,b stays unquoted.
        String tsv = save(load("a,b\t1\r\nc\"d\t2.50\r\n", 8), 3, mode(1));
        assertEquals("a,b\t1\r\n\"c\"\"d\"\t2.5\r\n", tsv);
        Workbook book = load("\"x\ty\",1\r\n", 7);
        // A CSV-loaded value that holds a tab needs quotes in TSV.
        assertEquals("\"x\ty\"\t1\r\n", save(book, 3, mode(1)));
    }

    @Test
    public void rangeModesAndLimit() throws IOException {
        Workbook book = load("1,2,3\r\n4,5,6\r\n7,8,9\r\n", 7);
        book.addSheet("Second").setNumberCell(0, 0, 42, 0);
        // Mode 0 follows each sheet with an empty line, giving the extra CRLF after 7,8,9 and
        // after 42.
        assertEquals("1,2,3\r\n4,5,6\r\n7,8,9\r\n\r\n42\r\n\r\n", save(book, 2, mode(0)));

        FilterOptions second = mode(1);
        second.setSheetIndex(1);
        assertEquals("42\r\n", save(book, 2, second));

        FilterOptions ranges = mode(2);
        ranges.setSheetIndex(0);
        // CellRange(1, 1, 2, 2) covers rows 1-2 and columns 1-2, giving 5,6 and 8,9; each range is
        // followed by an empty line, as sheets are in mode 0.
        RangeList list = new RangeList(new CellRange(1, 1, 2, 2));
        list.add(new CellRange(0, 0, 0, 0));
        ranges.setRange(list);
        assertEquals("5,6\r\n8,9\r\n\r\n1\r\n\r\n", save(book, 2, ranges));

        FilterOptions limited = mode(1);
        limited.setSheetIndex(0);
        // With limit 1, only the first two rows of sheet 0 are written, as the expected text
        // shows.
        limited.setOption("limit", Integer.valueOf(1));
        assertEquals("1,2,3\r\n4,5,6\r\n", save(book, 2, limited));
    }

    @Test
    public void exportWithoutOutputIsRefused() throws IOException {
        FilterOptions options = mode(1);
        options.setBook(load("1", 7));
        // The refusal comes from setOptions, because no output stream is set, so save is never
        // reached; the expected code is 3.
        try {
            ((SaveFilter) new ExportFilterFactory().createFilter(2)).setOptions(options);
            fail("no output set");
        } catch (FilterException e) {
            assertEquals(3, e.getErrorCode());
        }
    }

    @Test
    public void failedFlushOnCloseIsReported() throws IOException {
        FilterOptions options = mode(1);
        options.setBook(load("1,2\r\n", 7));
        options.setEncoding("UTF-8");
        // Every single-byte write throws, and OutputStream's array writes go through write(int)
        // unless overridden, so no byte gets out; the save must report this as error code 7.
        options.setOutputStream(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        SaveFilter filter = (SaveFilter) new ExportFilterFactory().createFilter(2);
        filter.setOptions(options);
        try {
            filter.save();
            fail("nothing was written");
        } catch (FilterException e) {
            assertEquals(7, e.getErrorCode());
        }
    }
}
