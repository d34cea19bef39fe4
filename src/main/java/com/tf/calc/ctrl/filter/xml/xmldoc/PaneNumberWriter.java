package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes a number element.
 */
public class PaneNumberWriter implements XmlConstants {
    // no attributes

    /**
     * number field writer
     *
     */
    public static void writeNumber(XmlWriter w, String i, int number) {
        // The number is written in decimal, e.g. 3 becomes "<Number>3</Number>".
        w.writeTextElement(i, "Number", null, String.valueOf(number));

    }
}
