package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes the document author. 
 */
public class AuthorWriter implements XmlConstants {
    // no attributes

    /**
     * Writes the document author.
     * 
     * @param w - a writer
     * @param i - indent
     * @param author - the author
     */
    public static void writeAuthor(XmlWriter w, String i, String author) {
        // The text is escaped by writeTextElement. The element has no attributes.
        w.writeTextElement(i, "Author", null, author);
    }

}
