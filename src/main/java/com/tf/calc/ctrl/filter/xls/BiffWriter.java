/*
 * Encodes values little-endian into a shared byte buffer at a moving cursor, pos, for subclasses
 * that build one record at a time. startRecord must run first for each record: it stamps the id
 * and moves pos past the four-byte header, so body writes land from offset 4. The sequential write
 * methods advance pos by the number of bytes they emit. The ...At methods write at a given offset
 * and leave pos alone, so a value can be placed at an earlier offset after the body is written. No
 * method checks bounds, so buffer must be allocated and large enough; an overrun throws
 * ArrayIndexOutOfBoundsException.
 */
package com.tf.calc.ctrl.filter.xls;

import java.io.IOException;

/**
 * Writes little-endian values into the current record buffer: the record id at 0..1, the length
 * at 2..3 (filled in when the record is flushed) and the body from offset 4.
 */
public class BiffWriter {

    /**
     * Next free offset in buffer; each sequential write advances it by the number of bytes it
     * writes.
     */
    protected int pos = 0;
    
    /**
     * Must be assigned before startRecord; nothing in this class allocates it.
     */
    protected byte[] buffer;
    
    protected void startRecord(short ids){
        // Only the two id bytes are written here; bytes 2..3 keep whatever they already held until
        // the length is filled in.
        buffer[0] = (byte)ids;
        buffer[1] = (byte)(ids >> 8);
        pos = 4;
    }

    /**
     * Writes all eight bytes, low byte first; e.g. 0x0102030405060708L gives 08 07 06 05 04 03 02
     * 01. The masks make the signed shift irrelevant.
     */
    protected void writeLong(long val) {
        buffer[pos++] = (byte) (val & 0xFF);
        buffer[pos++] = (byte) ((val >> 8) & 0xFF);
        buffer[pos++] = (byte) ((val >> 16) & 0xFF);
        buffer[pos++] = (byte) ((val >> 24) & 0xFF);
        buffer[pos++] = (byte) ((val >> 32) & 0xFF);
        buffer[pos++] = (byte) ((val >> 40) & 0xFF);
        buffer[pos++] = (byte) ((val >> 48) & 0xFF);
        buffer[pos++] = (byte) ((val >> 56) & 0xFF);
    }
    
    /**
     * Keeps only the low 32 bits of val, so 0x100000002L is written as 02 00 00 00.
     */
    protected void writeLongAsInt(long val) {
        buffer[pos++] = (byte) (val & 0xFF);
        buffer[pos++] = (byte) ((val >> 8) & 0xFF);
        buffer[pos++] = (byte) ((val >> 16) & 0xFF);
        buffer[pos++] = (byte) ((val >> 24) & 0xFF);
    }
    
    /**
     * Only the low 16 bits are written, low byte first; higher bits are dropped.
     */
    protected void writeShortValue(long val) {
        buffer[pos++] = (byte) (val & 0xFF);
        buffer[pos++] = (byte) ((val >> 8) & 0xFF);
    }
    
    protected void writeByteValue(long val) {
        buffer[pos++] = (byte) (val & 0xFF);
    }

    /**
     * Produces the same four bytes as writeInt32 and writeLongAsInt, low byte first.
     */
    protected void writeInt(int val) {
        int val1 = val & 0xFF;
        buffer[pos++] = (byte) val1;
        val1 = (val >> 8) & 0xFF;
        buffer[pos++] = (byte) val1;
        val1 = (val >> 16) & 0xFF;
        buffer[pos++] = (byte) val1;
        val1 = (val >> 24) & 0xFF;
        buffer[pos++] = (byte) val1;
    }

    protected void writeInt16(int val) {
        int val1 = val & 0xFF;
        buffer[pos++] = (byte) val1;
        val1 = (val >> 8) & 0xFF;
        buffer[pos++] = (byte) val1;
    }

    protected void writeLowByte(int val) {
        int val1 = val & 0xFF;
        buffer[pos++] = (byte) val1;
    }

    protected void writeByte(byte val) {
        buffer[pos++] = val;
    }

    /**
     * The parameter pos shadows the field, so the cursor does not move.
     */
    protected void writeByteAt(byte b, int pos) {
        buffer[pos] = b;
    }

    protected void writeBoolean(boolean b) {
        buffer[pos++] = b ? (byte) 1 : (byte) 0;
    }

    protected void writeShort(short val) {
        buffer[pos++] = (byte) val;
        buffer[pos++] = (byte) (val >> 8);
    }

    protected void writeShortAt(short b, int pos) {
        buffer[pos] = (byte) b;
        buffer[pos + 1] = (byte) (b >> 8);
    }

    protected void writeInt32(int val) {
        buffer[pos++] = (byte) val;
        buffer[pos++] = (byte) (val >> 8);
        buffer[pos++] = (byte) (val >> 16);
        buffer[pos++] = (byte) (val >> 24);
    }

    /**
     * pos++ here increments the parameter, not the field, so the cursor stays where it was.
     */
    protected void writeIntAt(int b, int pos) {
        buffer[pos++] = (byte) b;
        buffer[pos++] = (byte) (b >> 8);
        buffer[pos++] = (byte) (b >> 16);
        buffer[pos++] = (byte) (b >> 24);
    }

    /**
     * Writes the IEEE 754 bit pattern; e.g. 1.0 is 0x3FF0000000000000, stored as 00 00 00 00 00 00
     * F0 3F.
     */
    protected void writeDouble(double val) {
        writeRawLong(Double.doubleToLongBits(val));
    }

    protected void writeRawLong(long val) {
        buffer[pos++] = (byte) val;
        buffer[pos++] = (byte) (val >>> 8);
        buffer[pos++] = (byte) (val >>> 16);
        buffer[pos++] = (byte) (val >>> 24);
        buffer[pos++] = (byte) (val >>> 32);
        buffer[pos++] = (byte) (val >>> 40);
        buffer[pos++] = (byte) (val >>> 48);
        buffer[pos++] = (byte) (val >>> 56);
    }

    protected void writeBytes(byte b[]) throws IOException {
        int len = b.length;
        writeBytesChunked(b, len);
    }

    protected void writeBytesChunked(byte b[], int len) {
        System.arraycopy(b, 0, buffer, pos, len);
        pos += len;
    }

    protected void writeByteRange(byte b[], int off, int len) {
        System.arraycopy(b, off, buffer, pos, len);
        pos += len;
    }

    /**
     * One byte per char: only the low byte is kept, so a char above 0xFF loses its high byte.
     */
    protected void writeChars(char v[], int len) {
        for (int i = 0; i < len; i++) {
            buffer[pos + i] = (byte) v[i];
        }
        pos += len;
    }

    protected void writeShorts(short v[]) {
        writeShortArray(v, v.length);
    }

    /**
     * Two bytes per short, low byte first; len must not exceed v.length.
     */
    protected void writeShortArray(short v[], int len) {
        for (int i = 0; i < len; i++) {
            int d = v[i];
            buffer[pos] = (byte) d;
            buffer[pos + 1] = (byte) (d >>> 8);
            pos += 2;
        }
    }

    /**
     * Byte order here runs high to low: 0x123456 writes 12 34 56 and then a zero byte, four bytes
     * in all.
     */
    protected void writeInt24(int value) {
        writeByte((byte) ((value >> 16) & 0xFF));
        writeByte((byte) ((value >> 8) & 0xFF));
        writeByte((byte) ((value) & 0xFF));
        writeByte((byte) 0);
    }

    protected void writeSized(int value, int version) {
        // A BIFF font index (there is no font 4): values of 4 or more are raised by one, so 3
        // stays 3 and 4 becomes 5. A version above 1 writes 2 bytes, otherwise 1.
        if (value >= 4)
            ++value;

        if (version > 1) {
            writeShort((short) value);
        } else
            writeByte((byte) value);
    }

    /**
     * Moves the cursor without writing, so the skipped bytes keep whatever buffer already held.
     */
    protected void skipBytes(int count) {
        pos += count;
    }

    protected void writeRepeatedByte(int count, int val) {
        for (int i = 0; i < count; i++) {
            writeByte((byte) val);
        }
    }
}
