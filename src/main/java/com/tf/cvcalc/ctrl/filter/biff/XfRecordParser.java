/*
 * Decodes one cell-format record from the stream into a CellFormat and stores it in a map shared
 * with the caller. parse reads a font index, a number-format index and a protection word. It then
 * reads one of two bit layouts, chosen by FilterSettings.isLegacyFormat, and converts every raw
 * field through FilterSettings before building the format. Only index 15 and indexes above 20 are
 * decoded; for the others parse reads nothing.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.filter.FilterSettings;

import java.util.HashMap;

public class XfRecordParser extends StreamProcessor {
    /**
     * Position of this record in the format sequence; it decides both whether parse runs and which
     * map key is used.
     */
    private int xfIndex = 0;
    /**
     * Caller-owned map that receives the decoded format under a string key.
     */
    private HashMap formatMap;

    public XfRecordParser(RecordStream reader, HashMap formatMap, int xfIndex) {
        super(reader);
        this.formatMap = formatMap;
        this.xfIndex = xfIndex;
    }

    @Override
    public void parse() {
        RecordStream rs = this.getStream();
        FilterSettings nBookContext = rs.getFilterSettings();

        // Indexes 0-14 and 16-20 are passed over entirely, leaving the stream unread for them.
        if (xfIndex > 20 || xfIndex == 15) {
            // Masking with 0xFFFF keeps the font and number-format ids within 0 to 65535.
            int fontId = rs.readShort() & 0xFFFF;
            int numberFormatId = rs.readShort() & 0xFFFF;
            int field1 = rs.readShort();
            // Bit 0 is locked, bit 1 hidden and bit 3 the lotus flag; bit 2 is not read.
            int locked = field1 & 0x1;
            int hidden = (field1 & 0x2) >> 1;
            int lotus = (field1 & 0x8) >> 3;
            // These stay 0 or false in the legacy layout, which has no fields for them.
            int indent = 0;
            int merged = 0;
            int shrink = 0;
            int readingOrder = 0;
            int diagonalStyle = 0;
            int diagonalFlags = 0;
            int diagonalColor = 0;
            boolean pivotButton = false;
            int hAlign;
            int wrap;
            int vAlign;
            int rotation;
            int foreColor;
            int backColor;
            int fillPattern;
            int bottomStyle;
            int bottomColor;
            int topStyle;
            int leftStyle;
            int rightStyle;
            int topColor;
            int leftColor;
            int rightColor;

            // The legacy layout is five 16-bit words: rotation has only 2 bits, most colors 7 bits
            // and the background color 6 bits.
            if (nBookContext.isLegacyFormat()) {
                int flags1 = rs.readShort();
                hAlign = flags1 & 0x7;                  // [0:2]
                wrap = (flags1 & 0x8) >> 3;             // [3]
                vAlign = (flags1 & 0x70) >> 4;          // [4:6]
                rotation = (flags1 & 0x300) >> 8;       // [8:9]

                int flags2 = rs.readShort();
                foreColor = flags2 & 0x7F;              // [0:6]
                backColor = (flags2 & 0x1F80) >> 7;     // [7:12]

                int flags3 = rs.readShort();
                fillPattern = flags3 & 0x3F;            // [0:5]
                bottomStyle = (flags3 & 0x1C0) >> 6;    // [6:8]
                bottomColor = (flags3 & 0xFE00) >> 9;   // [9:15]

                int flags4 = rs.readShort();
                topStyle = flags4 & 0x7;                // [0:2]
                leftStyle = (flags4 & 0x38) >> 3;       // [3:5]
                rightStyle = (flags4 & 0x1C0) >> 6;     // [6:8]
                topColor = (flags4 & 0xFE00) >> 9;      // [9:15]

                int flags5 = rs.readShort();
                leftColor = flags5 & 0x7F;              // [0:6]
                rightColor = (flags5 & 0x3F80) >> 7;    // [7:13]
            } else {
                // The newer layout is four 16-bit words, a 32-bit word and another 16-bit word. It
                // adds indent, shrink, merge, reading order, diagonal borders and the pivot button
                // flag, with 4-bit border styles and an 8-bit rotation.
                int flags1 = rs.readShort();
                hAlign = flags1 & 0x7;                  // [0:2]
                wrap = (flags1 & 0x8) >> 3;             // [3]
                vAlign = (flags1 & 0x70) >> 4;          // [4:6]
                rotation = (flags1 & 0xFF00) >> 8;      // [8:15]

                int flags2 = rs.readShort();
                indent = flags2 & 0xF;                  // [0:3]
                shrink = (flags2 & 0x10) >> 4;          // [4]
                merged = (flags2 & 0x20) >> 5;          // [5]
                readingOrder = (flags2 & 0xc0) >> 6;    // [6:7]

                int flags3 = rs.readShort();
                leftStyle = flags3 & 0xF;               // [0:3]
                rightStyle = (flags3 & 0xF0) >> 4;      // [4:7]
                topStyle = (flags3 & 0xF00) >> 8;       // [8:11]
                bottomStyle = (flags3 & 0xF000) >> 12;  // [12:15]

                int flags4 = rs.readShort();
                leftColor = flags4 & 0x7F;              // [0:6]
                rightColor = (flags4 & 0x3F80) >> 7;    // [7:13]
                diagonalFlags = (flags4 & 0xC000) >> 14; // [14:15]

                // One 32-bit word packs the top and bottom colors, the diagonal color and style,
                // and the fill pattern in bits 26-31.
                int flags5 = rs.readInt();
                topColor = flags5 & 0x7F;                   // [0:6]
                bottomColor = (flags5 & 0x3F80) >> 7;       // [7:13]
                diagonalColor = (flags5 & 0x1FC000) >> 14;  // [14:20]
                diagonalStyle = (flags5 & 0x1E00000) >> 21; // [21:24]
                fillPattern = (flags5 & 0xFC000000) >> 26;  // [26:31]

                int flags6 = rs.readShort();
                foreColor = flags6 & 0x7F;              // [0:6]
                backColor = (flags6 & 0x3F80) >> 7;     // [7:13]
                pivotButton = (flags6 & 0x4000) >> 14 == 1; // [14]
            }

            // Every raw number passes through a FilterSettings conversion; the font id is remapped
            // by getFontIndex before narrowing to short.
            CellFormat format = new CellFormat(
                (short) numberFormatId,
                (short) nBookContext.getFontIndex(fontId),
                nBookContext.toHorizontalAlign(hAlign), nBookContext.toVerticalAlign(vAlign),
                nBookContext.toBoolean(wrap), (byte) indent, (short) rotation,
                nBookContext.toBoolean(shrink), nBookContext.toBoolean(merged),
                nBookContext.toBorderStyle(topStyle), nBookContext.convertColor(topColor),
                nBookContext.toBorderStyle(bottomStyle), nBookContext.convertColor(bottomColor),
                nBookContext.toBorderStyle(leftStyle), nBookContext.convertColor(leftColor),
                nBookContext.toBorderStyle(rightStyle), nBookContext.convertColor(rightColor),
                nBookContext.toBorderStyle(diagonalStyle), nBookContext.convertColor(diagonalColor), (byte) diagonalFlags,
                nBookContext.convertColor(backColor), nBookContext.toPattern(fillPattern), nBookContext.convertColor(foreColor),
                nBookContext.toBoolean(locked), nBookContext.toBoolean(hidden), nBookContext.toBoolean(lotus),
                nBookContext.toReadingOrder(readingOrder)
            );
            format.setPivotButton(pivotButton);
            // Index 15 maps to key "0" and an index n above 20 to n - 20, e.g. 21 gives "1" and 25
            // gives "5".
            int index = xfIndex == 15 ? 0 : xfIndex - 20;
            // HashMap.put replaces any earlier format stored under the same key.
            formatMap.put("" + index, format);
        }
    }
}
