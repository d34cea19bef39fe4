/*
 * Writes a self-closing PageMargins element whose four attributes carry the sheet's bottom, left,
 * right and top margins, each converted by XmlUtils.convertMargin.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlAttributeConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;

/**
 * Writes the page margins element.
 */
public class PageMarginsWriter implements XmlConstants, XmlAttributeConstants {

    public static void writePageMargins(XmlWriter w, String i, PageSetup setup) {
        w.writeStartTag(i, "PageMargins", pageMarginAttributes(setup), false, true);
    }

    private static XmlAttribute[] pageMarginAttributes(PageSetup setup) {
        XmlAttribute[] array = new XmlAttribute[4];
        // Each margin is cast to int before conversion. The second argument is true when the page
        // setup is not metric, so the flag passed depends on the setup's unit system.
        array[0] = new XmlAttribute("x:Bottom", String.valueOf(XmlUtils
                .convertMargin((int) setup.getBottomMargin(), !setup.isMetric())));
        array[1] = new XmlAttribute("x:Left", String.valueOf(XmlUtils
                .convertMargin((int) setup.getLeftMargin(), !setup.isMetric())));
        array[2] = new XmlAttribute("x:Right", String.valueOf(XmlUtils
                .convertMargin((int) setup.getRightMargin(), !setup.isMetric())));
        array[3] = new XmlAttribute("x:Top", String.valueOf(XmlUtils
                .convertMargin((int) setup.getTopMargin(), !setup.isMetric())));
        return array;
    }

}
