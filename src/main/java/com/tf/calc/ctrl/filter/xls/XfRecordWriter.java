/*
 * Writes the workbook's cell formats as a run of type-224 records, in whichever layout the mapper
 * selects: BIFF8 or the other one. writeRecords runs a fixed order: one default record from a
 * template, then fourteen style records, then one record built from cell format 0, then five more
 * template records, then one record for each later cell format. Each built record goes through
 * buildXfFlags, which packs a format's attributes into word fields using the XlsTypeMapper
 * lookups. The writer passed in must also be the XlsWriter whose book supplies the formats.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.Workbook;

import java.io.IOException;

public class XfRecordWriter {
    /**
     * Picks the record layout through isBiff8 and turns model codes into field values.
     */
    private XlsTypeMapper mapper;

    public XfRecordWriter(XlsTypeMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * The writer is cast to XlsWriter to reach the book, so any other ChunkedBiffWriter fails with
     * ClassCastException; the book must hold a cell format at index 0.
     */
    public void writeRecords(ChunkedBiffWriter writer) throws IOException {
        writeDefaultXf(writer);
        writeStyleXfs(writer);
        writeFirstRowXf(writer);
        writeStyleNames(writer);
        Workbook book = ((XlsWriter) writer).getBook();
        CellFormat firstXf = book.getCellFormats().get(0);
        // Starts at 1 because writeFirstRowXf already wrote format 0; the loop stops at the first
        // null entry, so formats after a gap are never written.
        for (int index = 1; index < book.getCellFormats().size(); index++) {
            CellFormat xf = book.getCellFormats().get(index);
            if (xf == null) break;
            short first = xf.getFontIndex();
            short second = xf.getNumberFormatIndex();
            // Format 0 is the reference that the non-BIFF8 border-difference bit is compared
            // against.
            int[] flags = buildXfFlags(xf, firstXf);
            writer.startRecord((short) 224);
            // Record body: the font index through writeSized with size 2, the number format index,
            // then the flag words.
            writer.writeSized(first, 2);
            writer.writeShort(second);
            for (int i = 0; i < flags.length; ++i) {
                // Outside BIFF8, flags[5] holds bits from 26 upward for the fill pattern, so it
                // goes out as a 4-byte int while every other word is cut to 16 bits; the flag
                // words take 16 bytes here against 12 in BIFF8.
                if (!mapper.isBiff8() && i == 5) {
                    writer.writeInt(flags[i]);
                } else {
                    writer.writeShort((short) flags[i]);
                }
            }
            writer.flushRecord();
        }
    }

    private void writeDefaultXf(ChunkedBiffWriter writer) throws IOException {
        writer.startRecord((short) 224);
        // The first record is copied whole from a constant template, with one template per layout.
        writer.writeBytes(mapper.isBiff8() ? XlsFilterConstants.CELL_TEMPLATE_4
                : XlsFilterConstants.CELL_TEMPLATE_3);
        writer.flushRecord();
    }

    private void writeStyleXfs(ChunkedBiffWriter writer) throws IOException {
        // Fourteen records whose first short is 1 for indices 0 and 1, 2 for indices 2 and 3, and
        // 0 for the other ten, each followed by the same border template bytes.
        for (int index = 0; index < 14; ++index) {
            writer.startRecord((short) 224);
            if (index == 0 || index == 1) {
                writer.writeShort((short) 1);
            } else if (index == 2 || index == 3) {
                writer.writeShort((short) 2);
            } else {
                writer.writeShort((short) 0);
            }
            writer.writeBytes(mapper.isBiff8() ? XlsFilterConstants.BORDER_TEMPLATE_2
                    : XlsFilterConstants.BORDER_TEMPLATE_1);
            writer.flushRecord();
        }
    }

    /**
     * Same body layout as the loop in writeRecords, but format 0 is compared with itself, so the
     * non-BIFF8 border-difference bit 13 of flags[2] is never set here.
     */
    private void writeFirstRowXf(ChunkedBiffWriter writer) throws IOException {
        CellFormat firstXf = ((XlsWriter) writer)
                .getBook().getCellFormats().get(0);
        short first = firstXf.getFontIndex();
        short second = firstXf.getNumberFormatIndex();
        int[] flags = buildXfFlags(firstXf, firstXf);
        writer.startRecord((short) 224);
        writer.writeSized(first, 2);
        writer.writeShort(second);
        for (int i = 0; i < flags.length; ++i) {
            if (!mapper.isBiff8() && i == 5) {
                writer.writeInt(flags[i]);
            } else {
                writer.writeShort((short) flags[i]);
            }
        }
        writer.flushRecord();
    }

    private void writeStyleNames(ChunkedBiffWriter writer) throws IOException {
        // Five records, each copied from entry index of the template array chosen by layout, so
        // both arrays need at least five entries.
        for (int index = 0; index < 5; ++index) {
            writer.startRecord((short) 224);
            writer.writeBytes((mapper.isBiff8() ? XlsFilterConstants.PATTERN_TEMPLATES
                    : XlsFilterConstants.SHEET_TEMPLATES)[index]);
            writer.flushRecord();
        }
    }

    /**
     * Packs one format into 6 words for BIFF8 or 7 otherwise. Words 0 and 1 share one layout:
     * locked, hidden and quote-prefix at bits 0, 1 and 3 of word 0; horizontal alignment in the
     * low bits of word 1, wrap text at bit 3, vertical alignment from bit 4 and rotation from bit
     * 8.
     */
    private int[] buildXfFlags(CellFormat xf, CellFormat firstXf) {
        int[] flags = new int[mapper.isBiff8() ? 6 : 7];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }

        if (xf.isLocked()) {
            flags[0] |= 1;
        }
        if (xf.isHidden()) {
            flags[0] |= 2;
        }
        if (xf.isQuotePrefix()) {
            flags[0] |= 8;
        }
        if (xf.isWrapText()) {
            flags[1] |= 8;
        }
        flags[1] |= mapper.mapHorizontalAlignment(xf.getHorizontalAlignment());
        flags[1] |= mapper.mapVerticalAlignment(xf.getVerticalAlignment()) << 4;
        // Only the low byte of rotation is kept, so 90 gives 0x5A00 and -1 gives 0xFF00.
        flags[1] |= (xf.getRotation() & 0xFF) << 8; // the model keeps the BIFF rotation

        // Border style indices for left, right, top and bottom; the non-BIFF8 branch writes a
        // side's colour only when that side's index is nonzero.
        short ix1 = mapper.mapBorderStyle((int) xf.getLeftBorder());
        short ix2 = mapper.mapBorderStyle((int) xf.getRightBorder());
        short ix3 = mapper.mapBorderStyle((int) xf.getTopBorder());
        short ix4 = mapper.mapBorderStyle((int) xf.getBottomBorder());

        if (mapper.isBiff8()) {
            // BIFF8 packing: colour indices are 7 bits wide, so each second colour sits at shift
            // 7. Word 3 holds the fill pattern, the bottom style at bit 6 and the bottom colour at
            // bit 9. Word 4 holds the top, left and right styles at bits 0, 3 and 6 and the top
            // colour at bit 9. Word 5 holds the left and right colours.
            flags[2] |= mapper.mapColorIndex(xf.getPatternColor());
            flags[2] |= mapper.mapColorIndex(xf.getPatternBackgroundColor()) << 7;

            flags[3] |= mapper.mapFillPattern((int) xf.getFillPattern());
            flags[3] |= ix4 << 6;
            flags[3] |= mapper.mapColorIndex(xf.getBottomBorderColor()) << (6 + 3);

            flags[4] |= ix3;
            flags[4] |= ix1 << 3;
            flags[4] |= ix2 << 6;
            flags[4] |= mapper.mapColorIndex(xf.getTopBorderColor()) << (6 + 3);

            flags[5] |= mapper.mapColorIndex(xf.getLeftBorderColor());
            flags[5] |= mapper.mapColorIndex(xf.getRightBorderColor()) << 7;
        } else {
            // Word 2 holds the indent in its low bits, shrink-to-fit at bit 4 and merged at bit 5;
            // a text direction of 8192 sets bit 6, Integer.MIN_VALUE sets bit 7, and any other
            // value sets neither.
            flags[2] |= mapper.keepShortCopy((short) xf.getIndent());
            if (xf.isShrinkToFit()) {
                flags[2] |= 0x0001 << 4;
            }
            if (xf.isMerged()) {
                flags[2] |= 0x0001 << 5;
            }
            if (xf.getTextDirection() == 8192) {
                flags[2] |= 0x0001 << 6;
            } else if (xf.getTextDirection() == Integer.MIN_VALUE) {
                flags[2] |= 0x0001 << 7;
            }

            // Four 4-bit border styles, in the order left, right, top, bottom.
            flags[3] |= ix1;
            flags[3] |= ix2 << 4;
            flags[3] |= ix3 << 8;
            flags[3] |= ix4 << 12;

            // Format 0's borders are packed the same way, and any difference sets bit 13 of word
            // 2; for example, left index 1 here and 0 in format 0 gives 0x0001 against 0x0000, so
            // 0x2000 is ORed in.
            int packed = mapper.mapBorderStyle((int) firstXf.getLeftBorder())
                    | mapper.mapBorderStyle((int) firstXf.getRightBorder()) << 4
                    | mapper.mapBorderStyle((int) firstXf.getTopBorder()) << 8
                    | mapper.mapBorderStyle((int) firstXf.getBottomBorder()) << 12;
            if (flags[3] != packed) {
                flags[2] |= 0x0001 << 13;
            }

            // Word 4: left colour in bits 0-6, right colour in bits 7-13, diagonal direction from
            // bit 14; each side colour is written only when its style index is nonzero.
            if (ix1 != 0) {
                flags[4] |= mapper.mapColorIndex(xf.getLeftBorderColor());
            }
            if (ix2 != 0) {
                flags[4] |= mapper.mapColorIndex(xf.getRightBorderColor()) << 7;
            }
            flags[4] |= mapper.byteToShort(xf.getDiagonalDirection()) << 14;

            // Word 5 is wider than 16 bits: top and bottom colours at bits 0 and 7, diagonal
            // colour at bit 14, diagonal style at bit 21 and fill pattern at bit 26.
            if (ix3 != 0) {
                flags[5] |= mapper.mapColorIndex(xf.getTopBorderColor());
            }
            if (ix4 != 0) {
                flags[5] |= mapper.mapColorIndex(xf.getBottomBorderColor()) << 7;
            }

            short ix5 = mapper.mapBorderStyle((int) xf.getDiagonalBorder());
            if (ix5 != 0) {
                flags[5] |= mapper.mapColorIndex(xf.getDiagonalBorderColor()) << 14;
            }
            flags[5] |= ix5 << 21;
            flags[5] |= mapper.mapFillPattern((int) xf.getFillPattern()) << 26;

            // Word 6: pattern foreground and background colours, with the pivot button at bit 14.
            flags[6] |= mapper.mapColorIndex(xf.getPatternColor());
            flags[6] |= mapper.mapColorIndex(xf.getPatternBackgroundColor()) << 7;

            if (xf.isPivotButton()) {
                flags[6] |= 0x0001 << 14;
            }
        }

        return flags;
    }
}
