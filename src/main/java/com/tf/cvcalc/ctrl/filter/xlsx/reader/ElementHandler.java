package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the elements of one local name while a part is read by SAX: the element starts,
 * then it ends with the text it holds.
 */
public abstract class ElementHandler {

    public void startElement(String uri, Attributes attrs) throws SAXException {
    }

    /** The text of the element; a handler that takes text overrides this. */
    public void handleText(String text) throws SAXException {
    }

    /** The element ended; by default its text goes to {@link #handleText}. */
    public void endElement(String uri, String text) throws SAXException {
        // A subclass that overrides endElement without calling super no longer gets handleText.
        handleText(text);
    }
}
