package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.cvcalc.doc.CalcHelper;
import com.tf.cvcalc.doc.Workbook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.regex.Pattern;

/**
 * Reads a SpreadsheetML document whole: besides the layout, the cell values, which go into the
 * sheets through the {@link CalcHelper}, and the checks of named ranges and named cells.
 * Subclasses keep formulas and names ({@link #beginFormulaCell}, {@link #parseNamedRange}).
 */
public abstract class BaseWorkbookBuilder extends BookBuilder {

    /** A name as a workbook may define it. */
    private static final Pattern NAME = Pattern.compile("[\\p{L}_\\\\][\\p{L}\\p{N}_.\\\\]*");

    /**
     * Made at the first stored Data element, so a document without values never creates it.
     */
    private CalcHelper calcHelper;

    protected BaseWorkbookBuilder(Workbook book) {
        super(book, false);
    }

    /** The helper that stores cell values into the workbook's sheets. */
    protected abstract CalcHelper createCalcHelper();

    /** Stores the text of the Data element as the cell's value of the element's type. */
    protected void processCellData() throws SAXException {
        if (calcHelper == null) {
            calcHelper = createCalcHelper();
        }
        String text = textBuffer.toString();
        collectingText = false;
        textBuffer.setLength(0);
        try {
            calcHelper.setValue(currentSheetIndex, cellRow, cellColumn, dataType, text);
        } catch (RuntimeException e) {
            // A runtime failure of the helper, such as unreadable number text, becomes a
            // SAXException naming the text, which load reports as a FilterException.
            throw new SAXException("Invalid Data: " + text, e);
        }
    }

    /** A NamedCell belongs to a cell of a worksheet. */
    protected void checkNamedCell(Attributes atts) throws SAXException {
        if (currentSheet == null) {
            throw new SAXException("Invalid NamedCell");
        }
    }

    /** A NamedRange's name, when it has one, must be a name a workbook may define. */
    protected void parseNamedRange(Attributes atts) throws SAXException {
        String name = ss(atts, "Name");
        // A missing or empty name passes. Any other name must start with a letter, underscore or
        // backslash and go on with letters, digits, underscores, dots or backslashes: "_Sales.Q1"
        // passes, "1Q" fails.
        if (name != null && !name.isEmpty() && !NAME.matcher(name).matches()) {
            throw new SAXException("Invalid NamedRange@ss:Name");
        }
    }
}
