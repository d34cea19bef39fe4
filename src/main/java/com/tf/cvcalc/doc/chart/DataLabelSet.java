package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;

import org.apache.poi.util.LittleEndian;

/**
 * The frame of a chart element (a BIFF8 FRAME block: the Frame record, then LineFormat,
 * AreaFormat and GelFrame): its border, fill, picture fill and shadow.
 */
public class DataLabelSet {

    private static final int FRAME_WITH_SHADOW = 4;

    /**
     * Read once from the Frame body in the constructor, and the body itself is not kept.
     */
    private final boolean shadow;
    private final BorderRecord border;
    private final ShapeFormatRecord shapeFormat;
    private final ShapeHolderRecord shapeHolder;

    /**
     * @param frame the Frame record body
     * @param border the frame's line format, or null
     * @param shapeFormat the frame's fill, or null
     * @param shapeHolder the frame's picture or gradient fill, or null
     */
    public DataLabelSet(byte[] frame, BorderRecord border, ShapeFormatRecord shapeFormat,
            ShapeHolderRecord shapeHolder) {
        // The first 16-bit field of the Frame body is the frame type. Only a value equal to
        // FRAME_WITH_SHADOW gives a shadow, and any other value gives none.
        this.shadow = LittleEndian.getShort(frame, 0) == FRAME_WITH_SHADOW;
        this.border = border;
        this.shapeFormat = shapeFormat;
        this.shapeHolder = shapeHolder;
    }

    public BorderRecord getBorder() {
        return border;
    }

    public ShapeFormatRecord getShapeFormat() {
        return shapeFormat;
    }

    public ShapeHolderRecord getShapeHolder() {
        return shapeHolder;
    }

    /** True if the frame casts a shadow. */
    public boolean hasShadow() {
        return shadow;
    }
}
