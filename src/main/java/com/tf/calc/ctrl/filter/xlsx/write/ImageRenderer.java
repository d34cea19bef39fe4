package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.imageutil.ImageBuffer;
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
    public void render(ImageBuffer image, DrawingShape s);
}
