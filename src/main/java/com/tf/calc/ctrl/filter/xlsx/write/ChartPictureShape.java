/*
 * Extends PictureShape for pictures placed in charts and computes their bounds in EMU. Bounds
 * stored through setBounds are converted with toEmuRectangle. While none are stored, the rectangle
 * comes from the anchor in the group's client data, laid out against the calc document.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.ctrl.filter.chart.ChartClientData;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ShapeClientData;
import com.tf.drawing.GroupShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureInfo;
import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model.PictureShape;

import java.awt.Rectangle;

/**
 * representation of picture in charts
 */
public class ChartPictureShape extends PictureShape {
    
    /**
     * Null until setBounds is called; while null, computeBounds works from the group anchor
     * instead.
     */
    private Rectangle bounds;
    private CalcDocument context;

    /**
     * constructor.
     * @param imageInfo - image information
     * @param imageData - image data
     * @param context - drawing context
     */
    public ChartPictureShape(PictureInfo imageInfo, PictureData imageData,
            CalcDocument context) {
        super(imageInfo, imageData);
        this.context = context;
    }

    protected Rectangle computeBounds(GroupShape group) {
        
        if (getBounds() == null) {

            // Both client data kinds carry an anchor, which computeRectFromAnchor turns into a
            // rectangle using the document kept in context.
            if (group.getClientData() instanceof ShapeClientData) {
                return XlsxWriteUtils.computeRectFromAnchor(
                        ((ShapeClientData) group.getClientData()).getAnchor(), context);
            } else if (group.getClientData() instanceof ChartClientData) {
                return XlsxWriteUtils.computeRectFromAnchor(
                        ((ChartClientData) group.getClientData()).getAnchor(), context);
            } 
        }
        return XlsxWriteUtils.toEmuRectangle(getBounds());
    }

    protected void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    protected Rectangle getBounds() {
        return bounds;
    }
}
