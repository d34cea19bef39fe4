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
        
        // The id is built from the text of a newly created legend record appended to "_x0000_t".
        buff.append("id=\"_x0000_t" + super.getShapeType() + "\"");
        buff.append(" " + VmlAttributeNames.SHAPE_TYPE + "=\"" + super.getShapeType() + "\"");
        
        // write 'adj' values with ','. 
        String val = null;
        // Only nonzero adjust values are joined with commas. If the first value is zero and a
        // later one is not, the string starts with "null,".
        if(super.getAdjustValues()[0] != 0) {
            val = ""+super.getAdjustValues()[0];
        }
        for(int i=1; i<super.getAdjustValues().length; i++) {
            if(super.getAdjustValues()[i] != 0) {
                val = (val == null ? "" : val + ",") + super.getAdjustValues()[i];
            }
        }
        if (val != null) {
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
