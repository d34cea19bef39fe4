package com.tf.cvcalc.ctrl.formula;

import com.tf.cvcalc.doc.Frame;
import com.tf.cvcalc.doc.Workbook;

import java.io.ByteArrayOutputStream;

/**
 * Converts a block of formula data (such as the constant table of an array formula) into the
 * form the BIFF writers take: a subclass reads the block from {@link #position} up to
 * {@link #end} with the read methods and writes its converted form with the write methods
 * (little-endian) in {@link #writeTable()}.
 */
public abstract class FormulaTokenConverter {

    protected final Workbook book;
    private final boolean zeroIndexed;
    private byte[] data;
    protected int position;
    protected int end;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * @param zeroIndexed whether the counts of the data are the counts themselves; if not, they are
     *     the last index (one below the count), as in BIFF8
     */
    public FormulaTokenConverter(Workbook book, boolean zeroIndexed) {
        this.book = book;
        this.zeroIndexed = zeroIndexed;
    }

    public FormulaTokenConverter(Frame frame, boolean zeroIndexed) {
        this(frame.getWorkbook(), zeroIndexed);
    }

    /** The converted form of the block of length bytes at offset, or null if it is not valid. */
    public byte[] convert(byte[] data, int offset, int length) {
        this.data = data;
        position = offset;
        end = offset + length;
        // The stream is reused across calls, so it is emptied first; a later convert never carries
        // the bytes of an earlier block.
        out.reset();
        // A block that is not valid gives null and drops whatever was written; position stays
        // where reading stopped.
        return writeTable() ? out.toByteArray() : null;
    }

    /** Converts the block; false if it is not valid. */
    protected abstract boolean writeTable();

    /** The last row index of the written form (BIFF8). */
    public int getRowLimit() {
        return 65535;
    }

    /** The last column index of the written form (BIFF8). */
    public int getColumnLimit() {
        return 255;
    }

    protected boolean isZeroIndexed() {
        return zeroIndexed;
    }

    /** The read position: after {@link #convert}, the end of the block converted. */
    public int getPosition() {
        return position;
    }

    protected int getEnd() {
        return end;
    }

    protected int readInt() {
        // Little-endian. The top byte is not masked, so it keeps its sign: FF FF FF FF reads as
        // -1.
        int value = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | data[position + 3] << 24;
        position += 4;
        return value;
    }

    protected int readCellType() {
        return data[position++] & 0xFF;
    }

    /** Reads count UTF-16LE characters. */
    protected String readString(int count) {
        char[] chars = new char[count];
        // Each character takes two bytes, low byte first, so count characters move position by 2 *
        // count.
        for (int i = 0; i < count; i++, position += 2) {
            chars[i] = (char) ((data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8);
        }
        return new String(chars);
    }

    protected void skipBytes(int count) {
        position += count;
    }

    /** Copies count bytes of the data to the output unchanged. */
    protected void copyBytes(int count) {
        out.write(data, position, count);
        position += count;
    }

    protected void write(byte value) {
        out.write(value);
    }

    protected void write(short value) {
        // ByteArrayOutputStream keeps only the low 8 bits of each write, so 0x1234 goes out as 34
        // 12.
        out.write(value);
        out.write(value >> 8);
    }

    protected void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
