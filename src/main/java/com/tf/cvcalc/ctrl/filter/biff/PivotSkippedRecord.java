/*
 * Consumes one record of this kind without keeping anything. It reads fixed-size fields, a
 * length-prefixed Unicode string and a final 16-bit value, so the stream is left after that value.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.Skipped
 */
public class PivotSkippedRecord extends StreamProcessor {

    public PivotSkippedRecord(RecordStream stream) {
        super(stream);
    }

    @Override
    public void parse() {
        RecordStream stream = getStream();
        // the record is read and its contents are discarded
        stream.readShort();
        stream.readShort();
        stream.readShort();
        stream.readShort();
        stream.readInt();

        stream.readByte();
        stream.readByte();
        stream.readByte();
        stream.readByte();
        stream.readUnicodeString(stream.readShort());
        stream.readShort();
    }
}
