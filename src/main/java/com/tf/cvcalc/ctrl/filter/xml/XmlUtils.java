package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.HeaderFooterItem;
import com.tf.cvcalc.doc.Workbook;

/**
 * Text helpers of the XML writers: escaping, colours as SpreadsheetML writes them, margins and
 * header code.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** The text with {@code & < > "} as entities, fit for element text and attribute values; "" for null. */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Stays null until the first character that needs an entity, so text with none comes back
        // as the same string, uncopied.
        StringBuilder b = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String entity = c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
                    : c == '"' ? "&quot;" : null;
            if (entity != null && b == null) {
                // The copy starts with the characters before i, none of which needed an entity.
                b = new StringBuilder(text.length() + 16).append(text, 0, i);
            }
            if (b != null) {
                b.append(entity != null ? entity : String.valueOf(c));
            }
        }
        return b == null ? text : b.toString();
    }

    /** An RGB colour as "#RRGGBB". */
    public static String toHexColor(int rgb) {
        // The mask drops the top byte and %06X pads to six digits: 0xFF336699 gives "#336699",
        // 0xFF gives "#0000FF".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /** The RGB colour of a palette index of the workbook. */
    public static int getColor(Workbook book, byte colorIndex) {
        return book.getPalette().getColor(colorIndex) & 0xFFFFFF;
    }

    /**
     * The RGB colour a cell of the format shows as its background: the foreground colour of a
     * solid fill, else the colour under the pattern.
     */
    public static int backgroundColorIndex(Workbook book, CellFormat format) {
        return getColor(book, format.getFillPattern() == FormatConstants.PATTERN_SOLID
                ? format.getPatternColor() : format.getPatternBackgroundColor());
    }

    /**
     * A margin in twips as the inches SpreadsheetML writes.
     * @param round true to round to hundredths of an inch (margins set in inches); false to keep
     *        the exact value, so that margins set in centimetres read back the same
     */
    public static double convertMargin(int twips, boolean round) {
        double inches = UnitConverter.toInches(twips);
        // Hundredths by rounding: 0.7874 inches gives 78.74, then 79, then 0.79.
        return round ? Math.round(inches * 100) / 100.0 : inches;
    }

    /** A header or footer item as header code, escaped for an attribute value. */
    public static String formatHeaderItem(CalcDocument sheet, HeaderFooterItem item) {
        return escape(item.getCode());
    }
}
