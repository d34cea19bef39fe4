package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.ShapeTypeModel;
import com.tf.drawing.vml.parser.VmlAttributeNames;

/**
 * vml shape type writer.
 */
public class VmlShapeTypeWriter extends ShapeTypeModel {

    public VmlShapeTypeWriter(DrawingShape drawingShape) {
        super(drawingShape);
    }

    protected String buildShapeTypeString() {
        StringBuffer buff = new StringBuffer();
        
        // The id is the shape type number appended to "_x0000_t", as the shapes refer to it.
        buff.append("id=\"_x0000_t" + super.getShapeType() + "\"");
        buff.append(" " + VmlAttributeNames.SHAPE_TYPE + "=\"" + super.getShapeType() + "\"");
        
        // write 'adj' values with ','. 
        String val = "";
        // A zero (unset) adjust value leaves its place empty, so the later values keep their
        // positions; the empty places at the end are dropped.
        if(super.getAdjustValues()[0] != 0) {
            val = ""+super.getAdjustValues()[0];
        }
        for(int i=1; i<super.getAdjustValues().length; i++) {
            val = val + "," + (super.getAdjustValues()[i] != 0 ? "" + super.getAdjustValues()[i] : "");
        }
        val = val.replaceAll(",+$", "");
        if (val.length() > 0) {
            buff.append(" adj=\"" + val + "\"");
        }

        buff.append(" coordsize=\"" + super.getGeometry().getCoordSize().width + ","
                + super.getGeometry().getCoordSize().height + "\"");

        // Both a null and an empty path leave out the path attribute.
        if (super.getPath() != null && !"".equals(super.getPath())) {
            buff.append(" path=\"" + super.getPath() + "\"");
        }

        return buff.toString();
    }

}
