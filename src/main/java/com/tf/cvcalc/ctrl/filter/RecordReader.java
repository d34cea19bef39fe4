package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.biff.RecordSource;
import com.tf.cvcalc.doc.EncodedString;
import com.tf.cvcalc.doc.Formula;
import com.tf.cvcalc.doc.RichText;
import com.tf.ole.compound.IStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the BIFF records of a stream one at a time. The current record is {@link #data}: its
 * 4-byte header, then its body followed by the bodies of the CONTINUE records after it; the read
 * position {@link #position} indexes {@code data}, so the body starts at 4 and ends at
 * {@link #getRecordEnd()}. Numbers are little-endian; bytes and shorts read unsigned. A
 * string whose characters run into a CONTINUE body starts that body with a new option byte,
 * as BIFF8 writes it.
 */
public class RecordReader implements RecordSource {

    /** BIFF record types the readers test. */
    public static final int CONTINUE = 0x3C;

    /** The current record, or the bytes a caller set. */
    public byte[] data;
    /** The read position in {@link #data}. */
    public int position;

    /**
     * -1 until the first readRecord.
     */
    protected int recordType = -1;
    /** The offset of the current record in the stream. */
    protected int recordStart;
    /** The body length of the current record, CONTINUE bodies included. */
    protected int recordLength;
    /** True for BIFF5 files: 8-bit strings in the code page, records of at most 2080 bytes. */
    protected boolean legacy;
    /** The code page of 8-bit strings. */
    protected String encoding = "windows-1252";

    /**
     * The whole stream is held here; streamPos is the offset of the next record header.
     */
    private byte[] stream = new byte[0];
    private int streamPos;
    /** Where in data a CONTINUE body starts. */
    private int[] breaks = new int[4];
    private int breakCount;
    /** The option byte of the last string read. */
    private int lastOptions;

    /** A reader of bytes the caller puts in {@link #data}. */
    public RecordReader() {
        // Empty until a record is read or the caller sets bytes.
        data = new byte[0];
    }

    /**
     * A reader of the records of a stream.
     * @param maxRecordBytes the largest record with its header: 8228 for BIFF8, 2088 for BIFF5
     */
    public RecordReader(IStream in, int maxRecordBytes) throws IOException {
        this();
        // Any limit below the BIFF8 size of 8228 means BIFF5, e.g. 2088.
        legacy = maxRecordBytes < 8228;
        setStream(in);
    }

    /** Reads the whole stream, whose records are read from its start. */
    protected void setStream(IStream in) throws IOException {
        // The stream is read whole, so its size must fit in an int.
        stream = new byte[(int) in.getSize()];
        in.read(stream, 0, stream.length);
        streamPos = 0;
    }

    // ---------------------------------------------------------------- records

    /** Makes the next record current; CONTINUE records after it become part of it. */
    public void readRecord() throws IOException {
        // A header needs 4 bytes; with fewer left there is no record, even if some bytes trail.
        if (streamPos + 4 > stream.length) {
            throw new EOFException("No record after offset " + streamPos);
        }
        int start = streamPos;
        recordStart = start;
        recordType = u16(stream, start);
        int length = u16(stream, start + 2);
        // A length that runs past the stream is cut at its end, so a truncated last record still
        // loads.
        streamPos = Math.min(stream.length, start + 4 + length);
        breakCount = 0;
        int end = streamPos;
        // Every CONTINUE record right after joins this one; the loop stops at the first other type
        // or a partial header.
        while (end + 4 <= stream.length && u16(stream, end) == CONTINUE) {
            end = Math.min(stream.length, end + 4 + u16(stream, end + 2));
        }
        // Header plus all bodies, without the CONTINUE headers: a 100-byte body with CONTINUE
        // bodies of 50 and 30 gives 4 + 188 - 8 = 184 bytes.
        data = new byte[4 + (end - start - 4) - 4 * countContinues(streamPos, end)];
        // The header is copied with the first body, so data[2..3] holds the length before CONTINUE
        // bodies.
        System.arraycopy(stream, start, data, 0, streamPos - start);
        int at = streamPos - start;
        while (streamPos < end) {
            // A CONTINUE body cut at the stream end is copied only as far as the stream goes.
            int len = Math.min(u16(stream, streamPos + 2), stream.length - streamPos - 4);
            // Recording where this body starts lets readString find the option byte that opens it.
            addBreak(at);
            System.arraycopy(stream, streamPos + 4, data, at, len);
            at += len;
            streamPos += 4 + len;
        }
        // The length counts the first body and all CONTINUE bodies.
        recordLength = data.length - 4;
        position = 4;
    }

    private int countContinues(int from, int end) {
        int n = 0;
        for (int p = from; p < end; p += 4 + u16(stream, p + 2)) {
            n++;
        }
        return n;
    }

    private void addBreak(int at) {
        if (breakCount == breaks.length) {
            breaks = Arrays.copyOf(breaks, breakCount * 2);
        }
        breaks[breakCount++] = at;
    }

    private boolean isBreak(int at) {
        for (int i = 0; i < breakCount; i++) {
            if (breaks[i] == at) {
                return true;
            }
        }
        return false;
    }

    /** Moves to the end of the current record. */
    public void skipRecord() {
        // Only the position in data moves; the next readRecord reads from streamPos in any case.
        position = getRecordEnd();
    }

    public boolean hasMoreRecords() {
        // The same 4-byte test readRecord throws on, so true means readRecord will not throw
        // EOFException.
        return streamPos + 4 <= stream.length;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getRecordLength() {
        return recordLength;
    }

    /** Cuts the current record's body to len bytes. */
    public void setLength(int len) {
        // getRecordEnd, getRemaining and isAtEnd follow the cut; data keeps all its bytes.
        recordLength = len;
    }

    /** The position in {@link #data} where the current record ends. */
    public int getRecordEnd() {
        // The 4 is the header at the start of data.
        return 4 + recordLength;
    }

    /** The bytes left in the current record. */
    public int getRemaining() {
        return getRecordEnd() - position;
    }

    public boolean isAtEnd() {
        return position >= getRecordEnd();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int offset) {
        position = offset;
    }

    public byte[] getData() {
        return data;
    }

    /** The offset of the current record in the stream, or of the next once one was read. */
    protected int getStreamPosition() {
        return streamPos;
    }

    // ---------------------------------------------------------------- numbers

    private static int u16(byte[] b, int at) {
        // Little-endian: bytes 0x3C 0x00 give 0x003C.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    public int readUByte() {
        return data[position++] & 0xFF;
    }

    public int readByte() {
        return readUByte();
    }

    public int readUnsigned(int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Byte i goes to bits 8i and up; with len 4 the top byte can make the result negative.
            value |= readUByte() << (8 * i);
        }
        return value;
    }

    public byte[] readBytes(int len) {
        // A len past the end of data gives zero bytes there instead of an exception.
        byte[] bytes = Arrays.copyOfRange(data, position, position + len);
        position += len;
        return bytes;
    }

    public int readUShort() {
        int value = u16(data, position);
        position += 2;
        return value;
    }

    public int readShort() {
        return readUShort();
    }

    /** The unsigned 16-bit value at the position in {@link #data}; the position stays. */
    public int peekShort(int at) {
        return u16(data, at);
    }

    public int readInt() {
        return readUnsigned(4);
    }

    public int readUInt() {
        return readInt();
    }

    public long readLong() {
        // The low word comes first; the mask keeps its sign from filling the high word.
        return (readInt() & 0xFFFFFFFFL) | (long) readInt() << 32;
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** An RK number: a 30-bit integer or the high bits of a double, either maybe divided by 100. */
    public double readRkValue() {
        int rk = readInt();
        // Bit 1 set: bits 2-31 are a signed integer, e.g. 0x196 gives 101. Else they are the top
        // bits of a double whose low 32 bits are zero.
        double value = (rk & 2) != 0 ? rk >> 2 : Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);
        // Bit 0 divides by 100, e.g. 0x197 gives 101 / 100 = 1.01.
        return (rk & 1) != 0 ? value / 100 : value;
    }

    /** A row or column index. */
    public int readIndex() {
        return readUShort();
    }

    public void skip(int len) {
        position += len;
    }

    public void read(byte[] dest, int offset, int len) throws IOException {
        // The bound is the end of data, CONTINUE bodies included, not the end set by setLength.
        if (position + len > data.length) {
            throw new EOFException();
        }
        System.arraycopy(data, position, dest, offset, len);
        position += len;
    }

    /** Whether the option byte of the last string read has the bits of the mask. */
    public boolean hasFlag(int mask) {
        // Every bit of the mask must be set: 0x09 needs both 0x08 and 0x01.
        return (lastOptions & mask) == mask;
    }

    /** Whether bit i of the option byte of the last string read is set. */
    public boolean hasBit(int i) {
        return (lastOptions & (1 << i)) != 0;
    }

    /** Whether bit i of the next byte is set; the position stays. */
    public boolean testBit(int i) {
        return (data[position] & (1 << i)) != 0;
    }

    // ---------------------------------------------------------------- strings

    /** cch characters whose option byte (bit 0: 16-bit) comes first. */
    public String readUnicodeString(int cch) {
        return readString((readUByte() & 1) != 0, cch, true);
    }

    /** A string with a 16-bit character count and an option byte. */
    public String readUnicodeString() {
        return readUnicodeString(readUShort());
    }

    /** A string with an 8-bit character count and an option byte. */
    public String readShortUnicodeString() {
        return readUnicodeString(readUByte());
    }

    /** A string with a 16-bit character count: 8-bit characters in BIFF5, else with an option byte. */
    public String readString() {
        int cch = readUShort();
        return legacy ? readByteString(cch) : readUnicodeString(cch);
    }

    /** cch characters whose option byte was read already. */
    public EncodedString readString(boolean wide, int cch) throws IOException {
        int start = position;
        // Checked before reading, so a short record gives EOFException instead of an array index
        // error.
        if (start + (wide ? 2 * cch : cch) > data.length) {
            throw new EOFException("String runs past the record");
        }
        // continued is false, so a CONTINUE break inside the string is not taken as an option
        // byte.
        String text = readString(wide, cch, false);
        // The raw bytes are the characters as stored, without the option byte read before.
        return new EncodedString(text, Arrays.copyOfRange(data, start, position));
    }

    /** len bytes of 8-bit characters in the file's code page. */
    public String readByteString(int len) {
        return readEncodedString(len, encoding);
    }

    /** A string of 8-bit characters with an 8-bit count. */
    public String readByteString() {
        return readByteString(readUByte());
    }

    public String readEncodedString(int len, String enc) {
        try {
            // The code page must be a name Java knows; an unknown one becomes
            // IllegalArgumentException.
            return new String(readBytes(len), enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** byteCount bytes of UTF-16LE text. */
    public String readUtf16(int byteCount) {
        return new String(readBytes(byteCount), StandardCharsets.UTF_16LE);
    }

    /** len 16-bit characters, without an option byte. */
    public String readChars(int len) {
        return readUtf16(2 * len);
    }

    /** cnch 16-bit characters of a field of len bytes; the rest of the field is skipped. */
    public String readCharsWithCount(int len, int cnch) {
        String text = readChars(cnch);
        // The field is fixed at len bytes: len 64 with cnch 5 skips 54.
        skip(len - 2 * cnch);
        return text;
    }

    /** Reads the option byte of an ncch-character string; the bytes its characters take. */
    public int readCharCount(int ncch) {
        lastOptions = readUByte();
        // Bit 0 of the option byte means two bytes per character, so 5 characters take 10.
        return (lastOptions & 1) != 0 ? 2 * ncch : ncch;
    }

    /** The bytes the characters of an ncch-character string take; the position stays. */
    public int readCharLength(int ncch) {
        return (data[position] & 1) != 0 ? 2 * ncch : ncch;
    }

    /**
     * A string of cch characters with its option byte, its rich-text runs (0x08: the run
     * count, then runs of first character and font index after the text) and its phonetic
     * block (0x04: skipped), as the SST holds it.
     */
    public RichText readRichText(int cch) {
        int options = readUByte();
        // When their flags are set, the run count and then the phonetic size come before the text,
        // in this order.
        int runCount = (options & 0x08) != 0 ? readUShort() : 0;
        int extLength = (options & 0x04) != 0 ? readInt() : 0;
        String text = readString((options & 1) != 0, cch, true);
        FormatRun[] runs = runCount == 0 ? null : new FormatRun[runCount];
        for (int i = 0; i < runCount; i++) {
            // Each run takes 4 bytes: the first character, then the font index.
            runs[i] = new FormatRun((short) readUShort(), (short) readUShort());
        }
        skip(extLength);
        // readString left only 0 or 1 here; restoring the whole byte lets hasFlag test 0x08 and
        // 0x04.
        lastOptions = options;
        return new RichText(text, runs);
    }

    /** A rich string of cnch characters in a field of len bytes; the rest is skipped. */
    public RichText readRichTextWithCount(int len, int cnch) {
        int start = position;
        RichText text = readRichText(cnch);
        // Jumps to the end of the field whatever the string used: start 10 and len 40 end at 50.
        position = start + len;
        return text;
    }

    /**
     * cch characters, 16-bit if wide; with continued true a CONTINUE body met on the way
     * starts with a new option byte.
     */
    protected String readString(boolean wide, int cch, boolean continued) {
        char[] chars = new char[cch];
        for (int i = 0; i < cch; i++) {
            // A CONTINUE body that starts mid-string opens with a new option byte, so the width
            // can change.
            if (continued && breakCount > 0 && isBreak(position)) {
                wide = (readUByte() & 1) != 0;
            }
            chars[i] = wide ? (char) readUShort() : (char) readUByte();
        }
        // Only the width of the last part is kept, as bit 0.
        lastOptions = wide ? 1 : 0;
        return new String(chars);
    }

    // ---------------------------------------------------------------- formulas

    /** The len bytes of formula tokens at the position (with logicalFmla, the whole field). */
    public Formula readFormula(boolean logicalFmla, int len) throws IOException {
        return new Formula(readTokens(position, len));
    }

    /** The len bytes of formula tokens at the offset in the current record's body. */
    public Formula readFormulaAt(int len, int offset) throws IOException {
        // The offset counts from the body; the 4 skips the header.
        return new Formula(readTokens(4 + offset, len));
    }

    private byte[] readTokens(int at, int len) throws IOException {
        if (at + len > data.length) {
            throw new EOFException("Formula runs past the record");
        }
        // Tokens get a little-endian length prefix: len 300 gives 0x2C 0x01.
        byte[] tokens = new byte[len + 2];
        tokens[0] = (byte) len;
        tokens[1] = (byte) (len >> 8);
        System.arraycopy(data, at, tokens, 2, len);
        // The position moves past the tokens, also when they were read at an offset.
        position = at + len;
        return tokens;
    }
}
