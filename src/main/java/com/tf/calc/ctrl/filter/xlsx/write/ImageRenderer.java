package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.imageutil.ImageData;
import com.tf.drawing.DrawingShape;

/**
 * An image renderer interface
 */
public interface ImageRenderer { 
    
    /**
     * Gets the type of this renderer.
     */
    public int getType();
    
    /**
     * Renders a shape to an image buffer
     */
    public void render(ImageData image, DrawingShape s);
}
