package com.tf.cvcalc.doc.chart.rec;

import org.apache.poi.util.LittleEndian;

/**
 * A record of a BIFF8 chart substream, kept as its record body; the subclasses read and write
 * their fields at the offsets the BIFF8 layout gives. A record of a type without a class of its
 * own (the surface chart-type record, for one) is held as a plain ChartRecord.
 */
public class ChartRecord implements Cloneable {

    private final int sid;
    protected byte[] data;
    /** True while the record holds no value of its own, see {@link #isEmpty()}. */
    private boolean empty;

    /**
     * @param sid the BIFF record type
     * @param data the record body as read from the file; copied
     * @param size the body size of the record type; a shorter body is padded with zeros
     */
    public ChartRecord(int sid, byte[] data, int size) {
        this.sid = sid;
        // Sized to the larger of the two, so a longer body is kept whole and a shorter one padded:
        // size 12 and a body of 8 give 12 bytes, the last 4 zero.
        this.data = new byte[Math.max(size, data == null ? 0 : data.length)];
        if (data != null) {
            // Copied, so the record never shares the caller's array.
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /** An empty record of the type: all fields zero until values are set. */
    protected ChartRecord(int sid, int size) {
        this(sid, null, size);
        // Set after this(...), which leaves it false.
        empty = true;
    }

    /** The BIFF record type. */
    public int getSid() {
        return sid;
    }

    /** True for a record made empty that has not been given a value since. */
    public boolean isEmpty() {
        return empty;
    }

    protected int u8(int off) {
        return data[off] & 0xFF;
    }

    protected short s16(int off) {
        return LittleEndian.getShort(data, off);
    }

    protected int u16(int off) {
        return LittleEndian.getUShort(data, off);
    }

    protected int s32(int off) {
        return LittleEndian.getInt(data, off);
    }

    protected double f64(int off) {
        return LittleEndian.getDouble(data, off);
    }

    /** Tests a bit of the 16-bit flags field at the offset. */
    protected boolean bit(int off, int mask) {
        return (u16(off) & mask) != 0;
    }

    protected void set8(int off, int value) {
        data[off] = (byte) value;
        // Every write clears the empty state, even a write of zero.
        empty = false;
    }

    protected void set16(int off, int value) {
        LittleEndian.putShort(data, off, (short) value);
        empty = false;
    }

    /**
     * Goes through set16, so it clears the empty state too, even when the bit does not change.
     */
    protected void setBit(int off, int mask, boolean on) {
        int flags = u16(off);
        set16(off, on ? flags | mask : flags & ~mask);
    }

    /** A copy with its own record body. */
    @Override
    public Object clone() {
        try {
            ChartRecord copy = (ChartRecord) super.clone();
            // Only the body is copied anew; sid and the empty state carry over as they are.
            copy.data = data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
