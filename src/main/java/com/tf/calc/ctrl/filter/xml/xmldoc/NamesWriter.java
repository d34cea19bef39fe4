package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.Workbook;

/**
 * Writes the names element of a sheet.
 */
public class NamesWriter implements XmlConstants {

    public static void writeNames(XmlWriter w, String i, Workbook wbook, DefinedName[] names) {
        // The Names wrapper is written even when every entry is later skipped.
        w.writeStartTag(i, "Names", null, true, true);
        writeNamedRanges(w, i + ' ', wbook, names);
        w.writeEndTag(i, "Names", true);
    }

    /**
     * Writes the names that have a non-blank text.
     * 
     * @param w - a writer
     * @param i - indentation
     * @param wbook -
     *            a workbook
     */
    private static void writeNamedRanges(XmlWriter w, String i, Workbook wbook, DefinedName[] names) {
        for (int j = 0; j < names.length; j++) {
            // Null entries, null text and whitespace-only text are skipped, in that order. The
            // order keeps trim() from running on null.
            if (names[j] == null) {
                continue;
            }
            if (names[j].getText() == null) {
                continue;
            }
            if (names[j].getText().trim().equals("")) {
                continue;
            }

            NamedRangeWriter.write(w, i, wbook, names[j]);
        }
    }
}
