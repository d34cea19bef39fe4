package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes whether the sheet's scenarios are protected, as True or False.
 */
public class ProtectScenariosWriter implements XmlConstants {

    /**
     * Always written, with False included.
     */
    public static void writeProtectScenarios(XmlWriter w, String i, boolean on) {
        w.writeTextElement(i, "ProtectScenarios", null, on ? "True" : "False");
    }
}
