/*
 * Writes one sheet as a Worksheet element named after the sheet. It contains, in order, the
 * sheet's defined names, its cell table and its worksheet options, each delegated to another
 * writer with one extra space of indent. The names step builds an array from the workbook's names
 * for this sheet and skips the Names element when there are none.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlAttributeConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;

/**
 * Writes a worksheet element.
 */
public class WorksheetWriter implements XmlConstants, XmlAttributeConstants {

    /**
     * Writes the worksheet with its names, table and options.
     * 
     * @param w - a writer
     * @param i - indent
     * @param doc - the sheet
     */
    public static void writeWorksheet(com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter w, String i,
                                      com.tf.cvcalc.doc.CalcDocument doc) {
        w.writeStartTag(i, "Worksheet", worksheetAttributes(doc), true, true);
        writeDefinedNames(w, i + ' ', doc);
        writeTable(w, i + ' ', doc);
        writeWorksheetOptions(w, i + ' ', doc);
        w.writeEndTag(i, "Worksheet", true);
    }

    private static XmlAttribute[] worksheetAttributes(com.tf.cvcalc.doc.CalcDocument doc) {
        XmlAttribute[] attributes = new XmlAttribute[1];
        // The sheet name is escaped; a null name gives the attribute a null value rather than an
        // escaped string.
        attributes[0] = new XmlAttribute("ss:Name",
                doc.getName() == null ? null : XmlUtils.escape(doc.getName()));
        return attributes;
    }

    /**
     * Collects copies of the sheet's names; names without a formula are kept as null entries.
     * 
     * @param w - a writer
     * @param i - indent
     * @param doc - the sheet
     */
    private static void writeDefinedNames(com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter w, String i,
                                          com.tf.cvcalc.doc.CalcDocument doc) {
        com.tf.cvcalc.doc.DefinedName[] names = null;

        int internalNameCount = 0;
        java.util.List list = doc.getWorkbook().getDefinedNames().getNamesForSheet(doc.getSheetIndex());

        // The array grows by one slot per entry after the first, copying the old contents. On the
        // first pass it has length 1 for index 0; on the second it is resized to 2 for index 1,
        // and so on, ending with one slot per listed name.
        for (int j = 0; j < list.size(); j++) {
            com.tf.cvcalc.doc.DefinedName before = (com.tf.cvcalc.doc.DefinedName) list
                    .get(j);

            if (names == null) {
                names = new com.tf.cvcalc.doc.DefinedName[1];
            }

            if (names.length < internalNameCount + 1) {
                com.tf.cvcalc.doc.DefinedName[] after = new com.tf.cvcalc.doc.DefinedName[names.length + 1];
                System.arraycopy(names, 0, after, 0, names.length);
                names = after;
            }

            // A name with no formula still takes a slot but holds null, which NamesWriter skips.
            // For three names where the second lacks a formula, the array is [clone, null, clone].
            if (before.getFormula() != null) {
                com.tf.cvcalc.doc.DefinedName clone = before
                        .clone();
                names[internalNameCount] = clone;
            } else {
                names[internalNameCount] = null;
            }

            internalNameCount++;
        }

        // names stays null only when the sheet has no names, and that is the case that writes no
        // Names element.
        if (names != null && names.length > 0) {
            NamesWriter.writeNames(w, i, doc.getWorkbook(), names);
        }
    }

    private static void writeTable(com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter w, String i,
                                     com.tf.cvcalc.doc.CalcDocument doc) {
        TableWriter.writeTable(w, i, doc);
    }

    private static void writeWorksheetOptions(com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter w,
                                              String i, com.tf.cvcalc.doc.CalcDocument doc) {
        WorksheetOptionsWriter.writeWorksheetOptions(w, i, doc);
    }

}
