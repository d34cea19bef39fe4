/*
 * Writes the PageSetup element with four children in order: layout, header, footer, then page
 * margins, each one space deeper. Only the footer is built in this class.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.PageSetup;

/**
 * Writes the page setup: layout, header, footer and page margins.
 */
public class PageSetupWriter implements XmlConstants {

    public static void write(XmlWriter w, String i, CalcDocument doc, PageSetup setup) {
        w.writeStartTag(i, "PageSetup", null, true, true);
        LayoutWriter.write(w, i + ' ', setup);
        HeaderWriter.writeHeader(w, i + ' ', doc, setup);
        writeFooter(w, i + ' ', setup);
        PageMarginsWriter.writePageMargins(w, i + ' ', setup);
        w.writeEndTag(i, "PageSetup", true);
    }

    private static void writeFooter(XmlWriter w, String i, PageSetup setup) {
        XmlAttribute[] array = new XmlAttribute[2];
        // The footer margin is cut to an int before convertMargin, which is told whether the setup
        // uses non-metric units.
        array[0] = new XmlAttribute("x:Margin",
                String.valueOf(XmlUtils.convertMargin((int) setup.getFooterMargin(), !setup.isMetric())));
        String code = setup.getFooter().getCode();
        // An empty footer code writes only the margin.
        if (!code.isEmpty()) {
            array[1] = new XmlAttribute("x:Data", XmlUtils.escape(code));
        }
        w.writeStartTag(i, "Footer", array, false, true);
    }
}
