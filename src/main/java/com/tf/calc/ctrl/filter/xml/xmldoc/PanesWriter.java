/*
 * Writes Panes holding a single Pane, nested one space deeper per level. The active pane number is
 * always written, then the active row and column from the sheet settings.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.SheetSettings;

/**
 * Writes the active pane with its active cell (row and column left out when 0).
 */
public class PanesWriter implements ElementWriter {

    public static void write(XmlWriter writer, String indent, CalcDocument doc) {
        SheetSettings settings = doc.getSheetSettings();
        String i = indent + ' ';
        writer.writeStartTag(indent, "Panes", null, true, true);
        writer.writeStartTag(i, "Pane", null, true, true);
        PaneNumberWriter.writeNumber(writer, i + ' ', doc.getActivePane());
        // Row or column 0 is left out, so an active cell in row 0 writes only its column.
        if (settings.getActiveRow() != 0) {
            ActiveRowWriter.write(writer, i + ' ', settings.getActiveRow());
        }
        if (settings.getActiveColumn() != 0) {
            ActiveColWriter.write(writer, i + ' ', settings.getActiveColumn());
        }
        writer.writeEndTag(i, "Pane", true);
        writer.writeEndTag(indent, "Panes", true);
    }
}
