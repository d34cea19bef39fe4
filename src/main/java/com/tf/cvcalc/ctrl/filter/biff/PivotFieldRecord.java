/*
 * Reads extended pivot settings into the given PivotTable's info. After skipping two 16-bit values
 * and one 32-bit value, it stores a 32-bit flag word and a 16-bit auto-format index. It then
 * stores the grand-total caption, but only when that caption's length is non-zero.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotFieldRecord extends StreamProcessor {
    com.tf.calc.doc.pivot.PivotTable pivotTable;

    public PivotFieldRecord(RecordStream stream,
            com.tf.calc.doc.pivot.PivotTable pivotTable) {
        super(stream);
        this.pivotTable = pivotTable;
    }

    @Override
    public void parse() {
        RecordStream s = getStream();

        s.readShort();
        s.readShort();

        s.readInt();
        int data1 = s.readInt();
        short data2 = (short) s.readShort();
        com.tf.calc.doc.pivot.PivotTableInfo pi = pivotTable.getTableInfo();

        pi.setExtendedFlags(data1);
        pi.setAutoFormatIndex(data2);
        int name_length = s.readShort();
        if (name_length != 0) {

            pi.setGrandTotalCaption(s.readUnicodeString(name_length));
        }
    }
}
