package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.Bar3DShapeRecord;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.BubbleRecord;
import com.tf.cvcalc.doc.chart.rec.ChartRecord;
import com.tf.cvcalc.doc.chart.rec.ExplosionRecord;
import com.tf.cvcalc.doc.chart.rec.MarkerRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;

/**
 * The format of a data point, of all points of a series, or the default format of a chart group
 * (a BIFF8 DataFormat block): line, fill, marker, explosion, bar shape and series options.
 */
public class DataPoint {

    /**
     * Gives the point index (-1 for all points), the plot order and the data label.
     */
    private final PointFormat pointRef;
    private BorderRecord border;
    private ShapeFormatRecord shapeFormat;
    private ShapeHolderRecord shapeHolder;
    private MarkerRecord marker;
    private ExplosionRecord explosion;
    /**
     * Holds the SerFmt series options, which getFill returns.
     */
    private BubbleRecord fill;
    private Bar3DShapeRecord bar3DShape;

    public DataPoint(PointFormat pointRef) {
        this.pointRef = pointRef;
    }

    /** Takes a record of the block: LineFormat, AreaFormat, MarkerFormat, PieFormat, SerFmt or Chart3DBarShape. */
    public void add(ChartRecord record) {
        // Each kind is kept once, and a later record of the same kind replaces the earlier one.
        // Records of any other kind are ignored.
        if (record instanceof BorderRecord) {
            border = (BorderRecord) record;
        } else if (record instanceof ShapeFormatRecord) {
            shapeFormat = (ShapeFormatRecord) record;
        } else if (record instanceof MarkerRecord) {
            marker = (MarkerRecord) record;
        } else if (record instanceof ExplosionRecord) {
            explosion = (ExplosionRecord) record;
        } else if (record instanceof BubbleRecord) {
            fill = (BubbleRecord) record;
        } else if (record instanceof Bar3DShapeRecord) {
            bar3DShape = (Bar3DShapeRecord) record;
        }
    }

    public void setShapeHolder(ShapeHolderRecord shapeHolder) {
        // The picture or gradient fill stays null until set here.
        this.shapeHolder = shapeHolder;
    }

    public PointFormat getPointRef() {
        return pointRef;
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

    public MarkerRecord getMarker() {
        return marker;
    }

    public ExplosionRecord getExplosion() {
        return explosion;
    }

    /** The series options: smoothed line, 3-D bubbles, shadow; null if not given. */
    public BubbleRecord getFill() {
        return fill;
    }

    public Bar3DShapeRecord getBar3DShape() {
        return bar3DShape;
    }

    /** True if the points cast a shadow. */
    public boolean isSmooth() {
        return fill != null && fill.hasShadow();
    }

    /** The data label of the point when it has a text of its own, else null. */
    public DataLabelInfo getCustomLabel() {
        // A null point reference gives no label and does not throw.
        DataLabelInfo label = pointRef == null ? null : pointRef.getDataLabel();
        // A label counts only if it has a text of its own, so a generated label gives null.
        return label != null && label.getRichText() != null ? label : null;
    }
}
