package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.ctrl.filter.xml.XmlAttributeConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;

/**
 * Writes the number format element of a cell format.
 */
public class NumberFormatWriter implements XmlConstants, XmlAttributeConstants {

    public static void writeNumberFormat(XmlWriter w, String i, Workbook wb, CellFormat format) {
        // The element closes itself, so the end tag call writes nothing.
        w.writeStartTag(i, "NumberFormat", numberFormatAttributes(wb, format), false, true);
        w.writeEndTag(i, "NumberFormat", false);

    }

    /**
     * Builds the format attribute; General gets none.
     */
    private static XmlAttribute[] numberFormatAttributes(Workbook wb, CellFormat format) {
        XmlAttribute[] array = new XmlAttribute[1];
        NumberFormat nf = wb.getFormatTable().getFormat(format.getNumberFormatIndex());
        // General leaves slot 0 null, so the element is written with no attribute.
        if (nf.getFormatId() != 0) {
            // Format codes are escaped here because XmlWriter writes attribute values as given.
            String value = XmlUtils.escape(nf.getFormatCode());
            array[0] = new XmlAttribute("ss:Format", value);
        }
        return array;
    }
}
