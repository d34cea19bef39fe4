package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.cvcalc.doc.Workbook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler of a SpreadsheetML parse: at the root element it picks the builder, which all
 * events then go to. A document whose root is a Workbook is read whole (workbook mode); any
 * other root is read for its layout only.
 */
public abstract class BookBuilderSwitch extends DefaultHandler {

    private final Workbook book;
    private BookBuilder builder;

    protected BookBuilderSwitch(Workbook book) {
        this.book = book;
    }

    /** The builder of the mode: true for a whole workbook, false for the layout only. */
    protected abstract BookBuilder selectBuilder(boolean workBookMode, Workbook book);

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The first start tag is the root, so the builder is chosen once here and gets every later
        // event.
        if (builder == null) {
            // A parser that is not namespace-aware reports an empty local name, so the qualified
            // name is compared instead.
            builder = selectBuilder("Workbook".equals(localName.isEmpty() ? qName : localName), book);
        }
        builder.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // No null check: in well-formed XML an end tag always follows the root's start tag, which
        // set the builder.
        builder.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // No builder exists before the root element has started.
        if (builder != null) {
            builder.characters(ch, start, length);
        }
    }

    public void endDocument() throws SAXException {
        if (builder != null) {
            builder.endDocument();
        }
    }
}
