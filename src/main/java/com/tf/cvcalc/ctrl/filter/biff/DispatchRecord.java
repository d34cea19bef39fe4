/*
 * Reads a dispatch wrapper and discards its 32-bit size. One byte then picks the record type from
 * the shared factory, and the next byte is passed to that record's read together with the stream.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class DispatchRecord extends StreamProcessor {
    public DispatchRecord(RecordStream stream) {
        super(stream);
    }

    @Override
    public void parse() {
        RecordStream stream = getStream();

        stream.readInt();//dispatch size
        short type = (short) stream.readByte();

        RecordFactory.getInstance().createRecord(type)
                .read((short) stream.readByte(), stream);// dispatch data
    }
}
