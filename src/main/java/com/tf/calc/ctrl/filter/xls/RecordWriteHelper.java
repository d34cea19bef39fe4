/*
 * Static helpers that append common record fragments (a future-record header, typed values and
 * filter items) to an XlsWriter's current record through its sequential write methods, so each
 * call must fall between that record's start and flush.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.util.TypedValue;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ThresholdValue;

import java.io.IOException;

public class RecordWriteHelper {

    public static final void writeFrtHeader(XlsWriter writer, int recordType, int frtFlags, CellRange r) {

        writer.writeShort((short) recordType);
        writer.writeShort((short) frtFlags);
        if (r != null) {
            writer.writeShort((short) r.getFirstRow());
            writer.writeShort((short) r.getLastRow());
            writer.writeShort((short) r.getFirstColumn());
            writer.writeShort((short) r.getLastColumn());
        } else {
            int s = 4 * 2; // number of shorts to write: 4
            // rectangle size: 8 bytes
            writer.writeRepeatedByte(s, 0);
        }
    }

    public static final void writeAreaRecord(XlsWriter rw, TypedValue ti) {

        // Fixed 16-byte layout: two 16-bit fields, a 32-bit index and 8 zero bytes.
        rw.writeShort((short) ti.getType());
        rw.writeShort((short) ti.getValue());
        rw.writeInt32((int) ti.getIndex());
        rw.writeRepeatedByte(8, 0); // 8 unused bytes
    }

    public static final void writeNumericValue(XlsWriter rw, TypedValue ti) {

        // Packs one 32-bit word: bit 0 set, bits 1..7 the type, bits 8..15 the format index only
        // for type 1, and bits 16..31 the value. E.g. type 1, index 14 and value 3 give
        // 0x0001|0x0002|0x0E00|0x30000 = 0x00030E03.
        int dataTypeFlags = 0x0001;
        dataTypeFlags |= (ti.getType() & 0x007f) << 1;
        if (ti.getType() == 1) {
            // add formatindex: the model's number-format ids are the BIFF ones
            int val = (int) ti.getIndex();
            dataTypeFlags |= (val & 0xff) << 8;
        }
        dataTypeFlags |= (((int) ti.getValue()) & 0xffff) << 16;
        rw.writeInt32(dataTypeFlags);

        // The index is written again in full as the second word, whatever the type.
        int formatIndex = (int) ti.getIndex();
        rw.writeInt32(formatIndex);
    }

    public static final void writeValuePair(XlsWriter rw, TypedValue ti) throws IOException {
        // Two 32-bit words, type then index, followed by the value through writeLong.
        rw.writeInt32(ti.getType());
        rw.writeInt32((int) ti.getIndex());
        rw.writeLong(ti.getValue());
    }

    public static final void writeFilterItem(XlsWriter rw, ThresholdValue fi) throws IOException {
        rw.writeByte((byte) fi.getType());

        // The length field counts only the stripped formula bytes; a null result counts as 0.
        byte[] data = rw.stripFormulaHeader(fi.getFormula());
        int dataLen = data != null ? data.length : 0;
        rw.writeShort((short) dataLen);

        // Types not listed stop after the length field. Type 1 falls back to getData when there is
        // no formula, yet the length written stays 0.
        switch (fi.getType()) {
            case 2:
            case 3:
                if(dataLen > 0)
                    rw.writeBytes(data);
                break;
            case 1:
                if (dataLen == 0)
                    rw.writeBytes(fi.getData());
                else
                    rw.writeBytes(data);
                break;
            case 4:
            case 5:
                if (dataLen > 0)
                    rw.writeBytes(data);
                rw.writeBytes(fi.getData());
                break;
            case 7:
                // Type 7 requires a formula; an empty one throws before anything more is written.
                if (dataLen == 0)
                    throw new IllegalStateException();

                rw.writeBytes(data); // formula
                break;
        }
    }
}
