/*
 * Writes the WorksheetOptions element of a sheet, opened with the Excel namespace as xmlns and
 * filled with child elements in a fixed order. Most children are written only when the sheet
 * differs from a default, such as a zoom other than 100 or a hidden sheet. ProtectObjects and
 * ProtectScenarios are handed a flag every time. Each helper reads the CalcDocument directly and
 * writes through the shared XmlWriter, so reordering the calls reorders the output.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.SheetSettings;

import com.tf.cvcalc.base.util.UnitConverter;

/**
 * Writes the worksheet options element.
 */
public class WorksheetOptionsWriter implements XmlConstants {

    public static void writeWorksheetOptions(XmlWriter w, String i, CalcDocument doc) {
        w.writeStartTag(i, "WorksheetOptions", optionsAttributes(), true, true);
        // Children are indented one space deeper than the element itself.
        writePageLayout(w, i + ' ', doc);
        writePrintSettings(w, i + ' ', doc);
        // The flag is inverted here: true means the sheet is hidden.
        writeVisible(w, i + ' ', !doc.isVisible());
        writeZoom(w, i + ' ', doc);
        writeSelected(w, i + ' ', doc);
        writeFreezePanes(w, i + ' ', doc);
        writeNumericOptions(w, i + ' ', doc);
        writeSplitHorizontal(w, i + ' ', doc);
        writeSplitVertical(w, i + ' ', doc);
        writePaneOrigins(w, i + ' ', doc);
        writeActivePane(w, i + ' ', doc);
        writePanes(w, i + ' ', doc);
        writeProtectObjects(w, i + ' ', doc);
        writeProtectScenarios(w, i + ' ', doc);
        writeDisplayFlags(w, i + ' ', doc);
        w.writeEndTag(i, "WorksheetOptions", true);
    }

    private static XmlAttribute[] optionsAttributes() {
        XmlAttribute[] array = new XmlAttribute[1];
        array[0] = new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
        return array;
    }

    private static void writePageLayout(XmlWriter w, String i, CalcDocument doc) {
        PageSetup setup = doc.getPageSetup();
        PageSetupWriter.write(w, i, doc, setup);
        // FitToPage follows the page setup output as an empty element.
        if (setup.isFitToPage()) {
            writeFlagElement(w, i, "FitToPage");
        }
    }

    /**
     * Writes the print settings unless they are all defaults.
     */
    private static void writePrintSettings(XmlWriter w, String i, CalcDocument doc) {
        PageSetup setup = doc.getPageSetup();
        // Print settings are skipped only when the scale mode equals
        // PageSetup.ScaleMode.getValue(), the scale is 100 and fit-to-page is off. A scale of 90,
        // or fit-to-page turned on, writes them.
        if (setup.getScaleMode() == PageSetup.ScaleMode.getValue()) {
            if (setup.getScale() == 100 && !setup.isFitToPage()) {
                return;
            }
        }
        PrintSettingsWriter.write(w, i, doc);
    }

    private static void writeVisible(XmlWriter w, String i, boolean value) {
        // Only a hidden sheet gets the element. Nothing is written when the value is false.
        if (value) {
            VisibleWriter.write(w, i, value);
        }
    }

    private static void writeZoom(XmlWriter w, String i, CalcDocument doc) {
        if (doc.getZoom() != 100) {
            ZoomWriter.writeZoom(w, i, doc.getZoom());
        }

    }

    private static void writeSelected(XmlWriter w, String i, CalcDocument doc) {
        if (doc.getWorkbook().getActiveSheetIndex() == doc.getSheetIndex()) {
            SelectedWriter.writeSelected(w, i);

        }
    }

    private static void writeFreezePanes(XmlWriter w, String i, CalcDocument doc) {
        // Frozen and frozen-without-split are tested separately, so both elements can appear.
        if (doc.isFrozen()) {
            FreezePanesWriter.writeFreezePanes(w, i);
        }

        if (doc.isFrozenNoSplit()) {
            FrozenNoSplitWriter.writeFrozenNoSplit(w, i);
        }
    }

    private static void writeNumericOptions(XmlWriter w, String i, CalcDocument doc) {
        // A top row or left column of 0 writes nothing; only a non-zero value is recorded.
        if (doc.getTopRow() != 0) {
            TopRowVisibleWriter.write(w, i, doc.getTopRow());
        }

        if (doc.getLeftColumn() != 0) {
            LeftColumnVisibleWriter.write(w, i, doc.getLeftColumn());
        }

    }

    private static void writeSplitHorizontal(XmlWriter w, String i, CalcDocument doc) {
        int split = doc.getSplitRow();
        if (split != 0) {
            // When the sheet uses points, the split is converted by UnitConverter.toPoints and
            // cast to int, dropping any fraction. Otherwise the raw value is written.
            if (doc.isUsingPoints()) {
                split = (int) UnitConverter.toPoints(split);
            }
            SplitHorizontalWriter.writeSplitHorizontal(w, i, split);
        }
    }

    private static void writeSplitVertical(XmlWriter w, String i, CalcDocument doc) {
        int split = doc.getSplitColumn();
        if (split != 0) {
            if (doc.isUsingPoints()) {
                split = (int) UnitConverter.toPoints(split);
            }
            SplitVerticalWriter.writeSplitVertical(w, i, split);
        }
    }

    private static void writePaneOrigins(XmlWriter w, String i, CalcDocument doc) {
        // Pane origins are written only for sheets that are frozen or use points, and each origin
        // only when it is non-zero.
        if (doc.isFrozen() || doc.isUsingPoints()) {
            if (doc.getTopRowBottomPane() != 0) {
                TopRowBottomPaneWriter.write(w, i, doc.getTopRowBottomPane());
            }

            if (doc.getLeftColumnRightPane() != 0) {
                LeftColumnRightPaneWriter.write(w, i, doc
                        .getLeftColumnRightPane());
            }
        }

    }

    private static void writeActivePane(XmlWriter w, String i, CalcDocument doc) {
        // An active pane of 3 writes nothing; any other value is written.
        if (doc.getActivePane() != 3) {
            ActivePaneWriter.write(w, i, doc.getActivePane());
        }

    }

    private static void writePanes(XmlWriter w, String i, CalcDocument doc) {
        SheetSettings set = doc.getSheetSettings();

        // A split, frozen panes or an active cell other than A1 writes the panes element.
        if (doc.isUsingPoints() || doc.isFrozen() || set.getActiveRow() != 0 || set.getActiveColumn() != 0) {
            PanesWriter.write(w, i, doc);
        }
    }

    private static void writeProtectObjects(XmlWriter w, String i, CalcDocument doc) {
        // Any non-zero protection setting passes true, and 0 passes false.
        ProtectObjectsWriter.writeProtectObjects(w, i, doc.getSheetSettings().getObjectProtection() != 0);

    }

    private static void writeProtectScenarios(XmlWriter w, String i, CalcDocument doc) {
        ProtectScenariosWriter.writeProtectScenarios(w, i, doc.getSheetSettings().getScenarioProtection() != 0);
    }

    private static void writeDisplayFlags(XmlWriter w, String i, CalcDocument doc) {
        // A gridline colour index of 56 writes nothing; any other index is written as its decimal
        // value.
        if (doc.getGridlineColorIndex() != 56) {
            writeValueElement(w, i, "GridlineColorIndex", String.valueOf(doc
                    .getGridlineColorIndex()));
        }

        // The DoNotDisplay flags are written when their feature is off, while DisplayFormulas is
        // written when formulas are shown.
        if (!doc.isShowGridlines()) {
            writeFlagElement(w, i, "DoNotDisplayGridlines");
        }

        if (doc.isShowFormulas()) {
            writeFlagElement(w, i, "DisplayFormulas");
        }

        if (!doc.isShowZeros()) {
            writeFlagElement(w, i, "DoNotDisplayZeros");
        }

        if (!doc.isShowRowColHeaders()) {
            writeFlagElement(w, i, "DoNotDisplayHeadings");
        }

        if (!doc.isShowOutlineSymbols()) {
            writeFlagElement(w, i, "DoNotDisplayOutline");
        }
    }

    /**
     * Writes an empty element.
     */
    private static void writeFlagElement(XmlWriter w, String i, String tag) {
        // children is false, so the tag closes as "<Tag/>" and a newline follows; no end tag is
        // needed.
        w.writeStartTag(i, tag, null, false, true);
    }

    private static void writeValueElement(XmlWriter w, String i, String tag, String value) {
        // writeTextElement escapes the value and closes the element on the same line.
        w.writeTextElement(i, tag, null, value);
    }

}
