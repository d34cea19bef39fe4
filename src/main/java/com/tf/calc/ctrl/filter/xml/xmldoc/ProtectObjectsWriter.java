package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes whether the sheet's objects are protected, as True or False.
 */
public class ProtectObjectsWriter implements XmlConstants {

    /**
     * Always written, with False included.
     */
    public static void writeProtectObjects(XmlWriter w, String i, boolean on) {
        w.writeTextElement(i, "ProtectObjects", null, on ? "True" : "False");
    }
}
