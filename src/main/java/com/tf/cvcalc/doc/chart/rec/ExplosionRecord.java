package com.tf.cvcalc.doc.chart.rec;

/**
 * The explosion of a pie slice (BIFF8 PieFormat record, 0x100B).
 */
public class ExplosionRecord extends ChartRecord {

    public static final int SID = 0x100B;

    public ExplosionRecord(byte[] data) {
        super(SID, data, 2);
    }

    /** The distance of the slice from the centre, in percent of the radius. */
    public short getPercent() {
        // A value of 25 puts the slice a quarter of the radius away.
        return s16(0);
    }
}
