package com.tf.cvcalc.doc.chart.rec.charttype;

import com.tf.cvcalc.doc.chart.rec.ChartRecord;

/**
 * The chart type of a scatter or bubble chart group (BIFF8 Scatter record, 0x101B).
 */
public class BubbleTypeRecord extends ChartRecord {

    public static final int SID = 0x101B;

    public BubbleTypeRecord(byte[] data) {
        // 6 bytes: two shorts and the flag word at offset 4.
        super(SID, data, 6);
    }

    /** The size of the largest bubble, in percent of the default size. */
    public short getBubbleScale() {
        return s16(0);
    }

    /** What the bubble size gives: 1 the area, 2 the width. */
    public short getSizeRepresents() {
        return s16(2);
    }

    /** True for a bubble chart, false for a scatter chart. */
    public boolean isBubbles() {
        return bit(4, 1);
    }

    /**
     * Bit 2 of the flags: bubbles for negative size values are drawn too.
     */
    public boolean isShowNegBubbles() {
        return bit(4, 2);
    }
}
