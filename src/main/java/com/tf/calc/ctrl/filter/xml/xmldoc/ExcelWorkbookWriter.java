/*
 * Writes the ExcelWorkbook element in the Excel namespace, one space deeper per level. The active
 * sheet index is always written.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.doc.Workbook;

/**
 * Writes the workbook's window settings: the active sheet and the first visible sheet tab.
 */
public class ExcelWorkbookWriter implements ElementWriter {

    public static void write(XmlWriter writer, String indent, Workbook book) {
        XmlAttribute[] attrs = {new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:excel")};
        writer.writeStartTag(indent, "ExcelWorkbook", attrs, true, true);
        ActiveSheetWriter.write(writer, indent + ' ', book.getActiveSheetIndex());
        // Tab 0 is left out; for example, tab 2 writes FirstVisibleSheet 2.
        if (book.getFirstVisibleTab() != 0) {
            writer.writeTextElement(indent + ' ', "FirstVisibleSheet", null, String.valueOf(book.getFirstVisibleTab()));
        }
        writer.writeEndTag(indent, "ExcelWorkbook", true);
    }
}
