/*
 * Writes the sheet zoom as a Zoom text element holding the value in decimal, such as 150.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes the zoom element.
 */
public class ZoomWriter implements XmlConstants {

    public static void writeZoom(XmlWriter w, String i, int zoom) {
        w.writeTextElement(i, "Zoom", null, String.valueOf(zoom));

    }
}
