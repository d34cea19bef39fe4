package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes the document category.
 */
public class CategoryWriter implements XmlConstants {

    /**
     * Writes the document category.
     * 
     * @param w - a writer
     * @param i - indent
     * @param category - the category
     */
    public static void writeCategory(XmlWriter w, String i, String category) {
        // The text is escaped by writeTextElement. The element has no attributes.
        w.writeTextElement(i, "Category", null, category);
    }

}
