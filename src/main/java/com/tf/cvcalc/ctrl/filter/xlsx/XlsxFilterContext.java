package com.tf.cvcalc.ctrl.filter.xlsx;

import com.tf.calc.ctrl.filter.xlsx.write.ShapeGroup;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.ImportContext;

/**
 * The drawing part the DrawingML models of a sheet or chart drawing are written into: a picture
 * model refers to its image by the relationship the part registered last.
 */
public class XlsxFilterContext implements ImportContext {

    private final ShapeGroup part;

    public XlsxFilterContext(ShapeGroup part) {
        this.part = part;
    }

    /**
     * A relId of 3 gives "rId3". The id is read from the part on every call, not kept here.
     */
    public String getRelationshipId() {
        return "rId" + part.getRelId();
    }
}
