/*
 * VML rectangle writer for a drawing shape; it overrides the secondary attribute and inner content
 * hooks of VmlRectangle to return null.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlRectangle;

public class VmlRectangleWriter extends VmlRectangle {
    public VmlRectangleWriter(DrawingShape ds) {
        super(ds);
    }
    
    
    protected String getSecondaryAttribute(){
        return null;
    }
    
    protected String getInnerContent(){
        return null;
    }
    
}
