package com.tf.cvcalc.ctrl.formula;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.doc.Workbook;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the formula tokens of BIFF records into the model's token form: a 2-byte token length,
 * the BIFF8 tokens, then the data of array constants. BIFF8 tokens keep their bytes; BIFF5
 * tokens (the legacy layout) are rewritten in their BIFF8 form, their 3D references getting
 * entries of the workbook's extern sheet table. Each reference operand goes through the hook
 * {@link #parseRef()} or {@link #parseArea()}, which reads the operand and sets what the written
 * token holds ({@link #setSheetReference}, {@link #setRow}, {@link #setColumnRange} ...).
 */
public class FormulaParser {

    protected final Workbook workbook;
    private final boolean legacy;

    /** The record bytes being read and the read position in them. */
    protected byte[] data;
    protected int position;
    private ByteArrayOutputStream out;
    private int ptg;
    protected int bookIndex = -1;
    private int externNameIndex = -1;
    private int macroIndex = -1;

    /** What the reference hooks set for the operand being read. */
    private int sheetReference;
    private int firstRow, lastRow, firstColumn, lastColumn;
    private boolean firstRowRelative, lastRowRelative, firstColumnRelative, lastColumnRelative;

    /** @param legacy true for BIFF5 tokens, false for BIFF8 */
    public FormulaParser(Workbook workbook, boolean legacy) {
        this.workbook = workbook;
        this.legacy = legacy;
    }

    /**
     * The formula that starts at the offset with its 2-byte token length, as FORMULA, ARRAY,
     * SHRFMLA and EXTERNNAME records hold it; the data of its array constants follows the
     * tokens within length bytes. Null if the tokens cannot be read.
     */
    public byte[] parse(byte[] data, int offset, int length) {
        // Little-endian word: bytes 0x34 0x12 give 0x1234.
        int cce = (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
        // The end is clamped to the array, so a length reaching past it stops at the last byte.
        return convert(data, offset + 2, Math.min(data.length, offset + length), cce, 0);
    }

    /**
     * The formula of a record that keeps its token length apart (NAME): length bytes of tokens
     * start skip bytes after the offset; the data of array constants follows them up to end.
     * Null if the tokens cannot be read.
     */
    public byte[] convert(byte[] data, int offset, int end, int length, int skip) {
        this.data = data;
        this.position = offset + skip;
        this.out = new ByteArrayOutputStream(length + 16);
        // This end is in input bytes. BIFF5 tokens change size when rewritten, so input and output
        // positions differ, and a token that runs past this end is still read whole.
        int tokenEnd = position + length;
        try {
            StringBuilder extras = new StringBuilder();
            List<int[]> memFixes = new ArrayList<>();
            while (position < tokenEnd) {
                convertToken(memFixes, extras);
                // Once reading reaches the input end of a tMem sub-expression, its size becomes
                // the output bytes written after its size field.
                for (int[] fix : memFixes) {
                    if (fix[1] == position) {
                        fix[2] = out.size() - fix[0] - 2;
                    }
                }
            }
            // The token length counts only the tokens, so it is taken before the data after the
            // tokens is appended.
            int cce = out.size();
            if (!legacy && extras.length() > 0) {
                copyExtraData(extras.toString(), end);
            }
            // BIFF5 data is rewritten item by item, in token order, as extras lists it.
            for (int i = 0; legacy && i < extras.length(); i++) {
                if (extras.charAt(i) == 'A') {
                    convertArrayData(end);
                } else {
                    convertMemAreaData();
                }
            }
            byte[] tokens = out.toByteArray();
            // Each size field is patched little-endian in place. A size whose input end was never
            // hit exactly keeps its input value.
            for (int[] fix : memFixes) {
                tokens[fix[0]] = (byte) fix[2];
                tokens[fix[0] + 1] = (byte) (fix[2] >> 8);
            }
            byte[] formula = new byte[tokens.length + 2];
            formula[0] = (byte) cce;
            formula[1] = (byte) (cce >> 8);
            System.arraycopy(tokens, 0, formula, 2, tokens.length);
            return formula;
        } catch (RuntimeException e) {
            DebugLog.debug(DebugCategory.CALC, "Formula tokens not read: " + e);
            return null;
        } finally {
            // The book index applies to one formula only, whether it was read or not.
            bookIndex = -1;
        }
    }

    /**
     * Converts the token at the position. A token with data after the tokens adds its kind to
     * extras: 'A' an array constant, 'M' a tMemArea.
     */
    private void convertToken(List<int[]> memFixes, StringBuilder extras) {
        ptg = data[position++] & 0xFF;
        // Operand tokens (0x20 and up) carry their class in bits 5-6, so 0x44 and 0x64 both map to
        // base 0x24. Lower ids are kept as they are.
        int base = ptg < 0x20 ? ptg : (ptg & 0x1F) | 0x20;
        out.write(ptg);
        switch (base) {
            case 0x01: case 0x02:
                copyBytes(4);
                break;
            case 0x17:
                convertString();
                break;
            case 0x19:
                // The option byte precedes a word. With bit 0x04 set, count + 1 two-byte offsets
                // follow: count 3 adds 8 bytes.
                int options = data[position] & 0xFF;
                int count = readWordAt(position + 1);
                copyBytes(3);
                if ((options & 0x04) != 0) {
                    copyBytes(2 * (count + 1));
                }
                break;
            case 0x1C: case 0x1D:
                copyBytes(1);
                break;
            case 0x1E: case 0x21: case 0x38:
                copyBytes(2);
                break;
            case 0x1F:
                copyBytes(8);
                break;
            case 0x20:
                // The values of the array constant come after all tokens, so only its kind is
                // noted here.
                copyBytes(7);
                extras.append('A');
                break;
            case 0x22:
                copyBytes(3);
                break;
            case 0x23:
                copyBytes(2);
                // A name index, then 12 unused bytes in BIFF5 or 2 in BIFF8; the output always
                // gets 2 zero bytes.
                skipBytes(legacy ? 12 : 2);
                write(new byte[2]);
                break;
            case 0x26: case 0x27: case 0x28:
                if (base == 0x26) {
                    extras.append('M');
                }
                copyBytes(4);
                // The entry holds the output offset of the size field, the input offset where the
                // sub-expression ends, and the input size as the fallback.
                memFixes.add(new int[] {out.size(), position + 2 + readWordAt(position),
                    readWordAt(position)});
                copyBytes(2);
                break;
            case 0x29: case 0x2E: case 0x2F:
                memFixes.add(new int[] {out.size(), position + 2 + readWordAt(position),
                    readWordAt(position)});
                copyBytes(2);
                break;
            case 0x24: case 0x2A: case 0x2C: case 0x3A: case 0x3C:
            case 0x25: case 0x2B: case 0x2D: case 0x3B: case 0x3D:
                convertReference(base);
                break;
            case 0x39:
                // BIFF5: ixals, 8 skipped bytes, the name index, 12 skipped bytes. BIFF8: ixti,
                // the name index, 2 unused. The output is ixti, the name index, then 2 zero bytes.
                int ixti = legacy ? getExternSheetIndex((short) readWord(), -1, -1) : readWord();
                skipBytes(legacy ? 8 : 0);
                write((short) ixti);
                copyBytes(2);
                skipBytes(legacy ? 12 : 2);
                write((short) 0);
                break;
            default:
                // Bases 0x03 to 0x16 are operators with no operand bytes.
                if (base < 0x03 || base > 0x16) {
                    throw new IllegalArgumentException("Unknown token 0x" + Integer.toHexString(ptg));
                }
        }
    }

    /**
     * Reads a reference operand through the hooks and writes it in its BIFF8 form.
     * @param base the token id without its operand class
     */
    protected void convertReference(int base) {
        // Reset before the hooks, so a 2D reference never writes the sheet or flags of an earlier
        // operand.
        sheetReference = -1;
        firstRowRelative = lastRowRelative = firstColumnRelative = lastColumnRelative = false;
        boolean area = base == 0x25 || base == 0x2B || base == 0x2D || base == 0x3B || base == 0x3D;
        try {
            if (area) {
                parseArea();
            } else {
                parseRef();
                // A single cell is kept as a one-cell range for any hook that reads the last
                // values.
                lastRow = firstRow;
                lastColumn = firstColumn;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad reference token", e);
        }
        if (is3D()) {
            write((short) sheetReference);
        }
        // Error references keep their sheet field but write zeros for their cells: 4 bytes for a
        // cell, 8 for an area.
        if (base == 0x2A || base == 0x2B || base == 0x3C || base == 0x3D) {
            write(new byte[area ? 8 : 4]);
            return;
        }
        write((short) firstRow);
        if (area) {
            write((short) lastRow);
        }
        // BIFF8 keeps both relative flags in the column word: column 3 with row and column
        // relative gives 0xC003.
        write((short) columnWord(firstColumn, firstRowRelative, firstColumnRelative));
        if (area) {
            write((short) columnWord(lastColumn, lastRowRelative, lastColumnRelative));
        }
    }

    /** Reads a single-cell reference operand (BIFF8 or BIFF5 layout) and sets its values. */
    protected void parseRef() throws Exception {
        readSheet();
        int rowWord = readRowWord();
        int colWord = readColumnWord();
        if (legacy) {
            // BIFF5 keeps the flags in bits 15 and 14 of the row word, leaving 14 bits for the
            // row; the column is one byte.
            setRow(rowWord & 0x3FFF, rowWord >> 15 & 1);
            setColumn(colWord, rowWord >> 14 & 1);
        } else {
            setRow(rowWord, colWord >> 15 & 1);
            setColumn(colWord & 0xFF, colWord >> 14 & 1);
        }
    }

    /** Reads an area operand (BIFF8 or BIFF5 layout) and sets its values. */
    protected void parseArea() throws Exception {
        readSheet();
        int row1 = readRowWord();
        int row2 = readRowWord();
        int col1 = readColumnWord();
        int col2 = readColumnWord();
        if (legacy) {
            setRowRange(row1 & 0x3FFF, row1 >> 15 & 1, row2 & 0x3FFF, row2 >> 15 & 1);
            setColumnRange(col1, row1 >> 14 & 1, col2, row2 >> 14 & 1);
        } else {
            setRowRange(row1, col1 >> 15 & 1, row2, col2 >> 15 & 1);
            setColumnRange(col1 & 0xFF, col1 >> 14 & 1, col2 & 0xFF, col2 >> 14 & 1);
        }
    }

    private void readSheet() {
        if (!is3D()) {
            return;
        }
        if (legacy) {
            // The sheet fields are signed; a negative ixals marks the workbook's own sheets.
            int ixals = (short) readWord();
            skipBytes(8);
            int first = (short) readWord();
            int last = (short) readWord();
            setSheetReference((short) getExternSheetIndex(ixals, first, last));
        } else {
            int ixti = readWord();
            // For an external book's name the field is a sheet of that book, which gets an entry
            // of its own covering only that sheet.
            setSheetReference((short) (bookIndex >= 0
                    ? workbook.getExternSheetTable().add(bookIndex, ixti, ixti) : ixti));
        }
    }

    /** Whether the token being read is a 3D reference. */
    protected boolean is3D() {
        int base = (ptg & 0x1F) | 0x20;
        // The check on ptg keeps operators 0x1A to 0x1D out, though their masked value falls in
        // the same range.
        return ptg >= 0x20 && base >= 0x3A && base <= 0x3D;
    }

    /**
     * The extern sheet table entry of a BIFF5 3D reference: for a formula of an external book's
     * name (see {@link #setBookIndex}) the book's sheets; for a negative ixals the workbook's own
     * sheets first..last; else the entry the ixals-th EXTERNSHEET record made.
     */
    protected int getExternSheetIndex(int ixals, int first, int last) {
        if (bookIndex >= 0) {
            return workbook.getExternSheetTable().add(bookIndex, first, last);
        }
        if (ixals < 0 && first >= 0) {
            return workbook.getSheetRefIndex(first, last);
        }
        // A positive ixals counts from 1: ixals 3 gives entry 2. A negative one with no first
        // sheet gives the same: -3 gives 2.
        return Math.abs(ixals) - 1;
    }

    // ---------------------------------------------------------------- values of the operand

    protected void setSheetReference(short externSheetIndex) {
        sheetReference = externSheetIndex;
    }

    /** @param relative 1 if the row is relative */
    protected void setRow(int row, int relative) {
        firstRow = row;
        firstRowRelative = relative != 0;
    }

    /** @param relative 1 if the column is relative */
    protected void setColumn(int column, int relative) {
        firstColumn = column;
        firstColumnRelative = relative != 0;
    }

    protected void setRowRange(int first, int firstRelative, int last, int lastRelative) {
        firstRow = first;
        firstRowRelative = firstRelative != 0;
        lastRow = last;
        lastRowRelative = lastRelative != 0;
    }

    protected void setColumnRange(int first, int firstRelative, int last, int lastRelative) {
        firstColumn = first;
        firstColumnRelative = firstRelative != 0;
        lastColumn = last;
        lastColumnRelative = lastRelative != 0;
    }

    private static int columnWord(int column, boolean rowRelative, boolean columnRelative) {
        return (column & 0x3FFF) | (rowRelative ? 0x8000 : 0) | (columnRelative ? 0x4000 : 0);
    }

    // ---------------------------------------------------------------- settings

    /**
     * The external book whose sheets the 3D references of the next formula (an EXTERNNAME's)
     * point into: their sheet field is then a sheet of that book.
     */
    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    /** The index of the add-in name the last EXTERNNAME record added to the workbook. */
    public void setExternNameIndex(int externNameIndex) {
        this.externNameIndex = externNameIndex;
    }

    /** The index of the macro name the last EXTERNNAME record added to the workbook. */
    public void setMacroIndex(int macroIndex) {
        this.macroIndex = macroIndex;
    }

    // ---------------------------------------------------------------- reading and writing

    protected int readWord() {
        int value = readWordAt(position);
        position += 2;
        return value;
    }

    /** A row and its BIFF5 relative bits. */
    protected int readRowWord() {
        return readWord();
    }

    /** A column: BIFF8 a word with the relative bits, BIFF5 a byte. */
    protected int readColumnWord() {
        return legacy ? data[position++] & 0xFF : readWord();
    }

    protected void skipBytes(int count) {
        position += count;
    }

    private int readWordAt(int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    protected void copyBytes(int count) {
        out.write(data, position, count);
        position += count;
    }

    protected void write(short value) {
        out.write(value);
        out.write(value >> 8);
    }

    protected void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * The data after the tokens of a BIFF8 formula, up to end: that of its array constants ('A' in
     * extras) and tMemArea tokens ('M'), in token order. BIFF8 data is copied as it is.
     */
    protected void copyExtraData(String extras, int end) {
        // The extras list is not needed here: the data is copied unchanged up to the end.
        copyBytes(end - position);
    }

    /** tStr: BIFF8 keeps its bytes; a BIFF5 byte string gets the BIFF8 option byte. */
    private void convertString() {
        int cch = data[position] & 0xFF;
        if (legacy) {
            copyBytes(1);
            // The added option byte 0 marks 8-bit characters, so the BIFF8 string is 2 + cch
            // bytes.
            out.write(0);
            copyBytes(cch);
        } else {
            // Option bit 0 marks 2-byte characters.
            copyBytes(2 + cch * ((data[position + 1] & 1) != 0 ? 2 : 1));
        }
    }

    /** The values of one BIFF5 array constant; strings get the BIFF8 length and option byte. */
    private void convertArrayData(int end) {
        // Both counts are stored one less: a column byte 2 and a row word 1 make 3 × 2 = 6 values.
        int columns = (data[position] & 0xFF) + 1;
        int rows = readWordAt(position + 1) + 1;
        copyBytes(3);
        // The end of the record bounds the read, even when fewer values are present than the
        // counts give.
        for (int i = 0; i < columns * rows && position < end; i++) {
            int type = data[position] & 0xFF;
            copyBytes(1);
            // Type 2 is a string; every other value is 8 bytes after its type byte.
            if (type != 2) {
                copyBytes(8);
            } else {
                int cch = data[position++] & 0xFF;
                // The 1-byte BIFF5 length becomes a 2-byte length followed by an option byte of 0.
                write((short) cch);
                out.write(0);
                copyBytes(cch);
            }
        }
    }

    /** The rectangles of a BIFF5 tMemArea: their column bytes become BIFF8 column words. */
    private void convertMemAreaData() {
        int count = readWordAt(position);
        copyBytes(2);
        // Each rectangle grows from 6 to 8 bytes: the two row words are copied, and the two column
        // bytes become words.
        for (int i = 0; i < count; i++) {
            copyBytes(4);
            write((short) (data[position++] & 0xFF));
            write((short) (data[position++] & 0xFF));
        }
    }

    public String toString() {
        return "FormulaParser[" + (legacy ? "BIFF5" : "BIFF8") + ", name " + externNameIndex
                + ", macro " + macroIndex + "]";
    }
}
