package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Workbook;
import com.tf.io.XFile;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * What an export filter writes and where: the book, the destination (a stream, a file or an
 * XFile, tried in that order), the options by name, and for text export the range mode
 * (0 the whole book, 1 one sheet, 2 ranges), the sheet, the ranges and the encoding.
 */
public class FilterOptions {

    private Workbook book;
    private OutputStream outputStream;
    private File file;
    private XFile xfile;
    /**
     * One value per name: setting a name again replaces its value, and a name never set reads as
     * null.
     */
    private final Map<String, Object> options = new HashMap<>();
    /**
     * 0 until set, which is the whole book.
     */
    private int rangeMode;
    /**
     * Starts at -1, so the active sheet is used unless a sheet is set.
     */
    private int sheetIndex = -1;
    /**
     * Null until set, which for range mode 2 means the sheet's selection.
     */
    private RangeList range;
    /**
     * Null until set.
     */
    private String encoding;

    public Workbook getBook() {
        return book;
    }

    public void setBook(Workbook book) {
        this.book = book;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        // The stream, the file and the XFile can all be set at once; the stream is tried first.
        this.outputStream = outputStream;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public XFile getXFile() {
        return xfile;
    }

    public void setXFile(XFile xfile) {
        this.xfile = xfile;
    }

    public Object getOption(String name) {
        return options.get(name);
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public int getRangeMode() {
        return rangeMode;
    }

    public void setRangeMode(int rangeMode) {
        this.rangeMode = rangeMode;
    }

    /** The sheet of range modes 1 and 2; -1 means the active sheet. */
    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    /** The ranges of range mode 2; null means the sheet's selection. */
    public RangeList getRange() {
        return range;
    }

    public void setRange(RangeList range) {
        this.range = range;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
