package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;

/**
 * Writes the value of a cell; a blank cell (empty value) gets no Data element.
 */
public class CellDataWriter implements XmlConstants {

    /**
     * @param type Number, String, Boolean, DateTime or Error
     * @param value the value as text, not escaped
     */
    public static void write(XmlWriter w, String i, String type, String value) {
        // A null or empty value is a blank cell. It writes nothing, not even an empty Data
        // element.
        if (value == null || value.isEmpty()) {
            return;
        }
        XmlAttribute[] array = {new XmlAttribute("ss:Type", type)};
        w.writeTextElementLine(i, "Data", array, value, false);
    }
}
