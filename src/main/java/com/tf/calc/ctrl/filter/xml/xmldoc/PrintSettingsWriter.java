package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.PageSetup;

/**
 * Writes the print settings: pages to fit to, paper size, scale and the print flags. They are
 * not synchronised with a printer, which the Unsynced flag before them says.
 */
public class PrintSettingsWriter implements XmlConstants {

    public static void write(XmlWriter w, String i, CalcDocument doc) {
        PageSetup setup = doc.getPageSetup();
        // Unsynced is written at the same indent as Print, before it.
        UnsyncedWriter.write(w, i, 0);
        // Unsynced ends without a line break, so Print starts a new line
        w.writeStartTag("\n" + i, "Print", null, true, true);
        String j = i + ' ';
        // FitWidth and FitHeight are written only when fitting to page and not 1. Fit to 2 wide by
        // 1 tall writes FitWidth 2 only.
        if (setup.isFitToPage() && setup.getFitWidth() != 1) {
            w.writeTextElement(j, "FitWidth", null, String.valueOf(setup.getFitWidth()));
        }
        if (setup.isFitToPage() && setup.getFitHeight() != 1) {
            w.writeTextElement(j, "FitHeight", null, String.valueOf(setup.getFitHeight()));
        }
        // PaperSizeIndex is always written.
        w.writeTextElement(j, "PaperSizeIndex", null, String.valueOf(setup.getPaperSize()));
        // A scale of 100 is left out.
        if (setup.getScale() != 100) {
            w.writeTextElement(j, "Scale", null, String.valueOf(setup.getScale()));
        }
        writeFlag(w, j, "Gridlines", setup.isPrintGridLines());
        writeFlag(w, j, "BlackAndWhite", setup.isBlackAndWhite());
        writeFlag(w, j, "DraftQuality", setup.isDraft());
        writeFlag(w, j, "RowColHeadings", setup.isPrintHeadings());
        // LeftToRight is set from the over-then-down page order.
        writeFlag(w, j, "LeftToRight", setup.isOverThenDown());
        w.writeEndTag(i, "Print", true);
    }

    /**
     * A false flag writes nothing, and a true flag writes an empty element.
     */
    private static void writeFlag(XmlWriter w, String i, String tag, boolean on) {
        if (on) {
            w.writeStartTag(i, tag, null, false, true);
        }
    }
}
