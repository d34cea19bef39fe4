package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterFiles;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.io.DataSource;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The import filter of SpreadsheetML 2003 (XML Spreadsheet) files: {@link #setInput2} names the
 * file, {@link #load()} parses it with SAX into the book the filter was made with, through the
 * builder switch that {@link #createBuilderSwitch} gives.
 */
public abstract class BaseFilterBuilder implements ImportFilter, WorkbookSource {

    protected Workbook book;
    private DataSource source;

    protected BaseFilterBuilder(Workbook book) {
        this.book = book;
    }

    /** The SAX handler that builds the book. */
    protected abstract BookBuilderSwitch createBuilderSwitch(Workbook book);

    public void setInput2(FilterInput input) throws IOException {
        // A file source that comes with the input is used as it is. Only without one is the file
        // opened here, and with neither the filter fails with code 2.
        source = input.getFileSource();
        if (source == null) {
            if (input.getFile() == null) {
                throw new FilterException(2);
            }
            source = FilterFiles.open(input.getFile());
        }
        book.setLocation(input.getFilePath());
    }

    /** @throws FilterException (code 0) when the file is no well-formed, valid SpreadsheetML */
    public boolean load() throws IOException {
        if (source == null) {
            throw new IllegalStateException("no input: call setInput2() first");
        }
        // The stream is closed however the parse ends.
        try (InputStream in = source.getInputStream()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The builder matches elements by local name and attributes by namespace URI, which
            // the parser reports only when it is namespace aware.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, createBuilderSwitch(book));
        } catch (SAXException | ParserConfigurationException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            // SAX and parser setup failures become a FilterException of code 0 that keeps its
            // cause. IOExceptions pass out unchanged.
            FilterException failure = new FilterException(0, e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        return true;
    }

    public Workbook getWorkbook() {
        return book;
    }
}
