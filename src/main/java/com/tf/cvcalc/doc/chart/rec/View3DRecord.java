package com.tf.cvcalc.doc.chart.rec;

/**
 * The 3-D view of a chart group (BIFF8 Chart3d record, 0x103A): rotation, elevation,
 * perspective, depth and gap.
 */
public class View3DRecord extends ChartRecord {

    public static final int SID = 0x103A;

    public View3DRecord(byte[] data) {
        // 14 bytes reach the flag word at offset 12; offset 6 is not read.
        super(SID, data, 14);
    }

    /** The rotation about the horizontal axis: the elevation, -90 to 90 degrees. */
    public short getRotationX() {
        // The elevation comes after the rotation in the record, so this getter reads offset 2, not
        // 0.
        return s16(2);
    }

    /** The rotation about the vertical axis, 0 to 360 degrees. */
    public short getRotationY() {
        // The vertical-axis rotation is the record's first field.
        return s16(0);
    }

    /** The field of view of the perspective, 0 to 200. */
    public short getPerspectiveAngle() {
        return s16(4);
    }

    /** The depth of the plot area, in percent of its width. */
    public short getDepthPercent() {
        return s16(8);
    }

    /** The depth of the gap between the series, in percent of the depth of a data point. */
    public short getDepth() {
        return s16(10);
    }

    public boolean isPerspective() {
        // Bit 1 of the flags; when clear, the perspective angle has no effect.
        return bit(12, 1);
    }

    /** True if the series of a 3-D column or bar chart stand side by side (clustered). */
    public boolean isClustered() {
        return bit(12, 2);
    }

    /** True if the height of the plot area follows its width (automatic scaling). */
    public boolean isAutoScaling() {
        return bit(12, 4);
    }
}
