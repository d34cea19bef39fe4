/*
 * VML oval writer for a drawing shape; it overrides the secondary attribute and inner content
 * hooks of VmlOval to return null.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlOval;

public class VmlOvalWriter extends VmlOval {
    public VmlOvalWriter(DrawingShape ds) {
        super(ds);
    }
    
    
    protected String getSecondaryAttribute(){
        return null;
    }
    
    protected String getInnerContent(){
        return null;
    }
}
