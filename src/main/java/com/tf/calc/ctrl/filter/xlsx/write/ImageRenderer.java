package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.imageutil.ImageData;
import com.tf.drawing.DrawingShape;

/**
 * An image renderer interface
 */
public interface ImageRenderer { 
    
    /**
     * Gets the relationship id that registerImage set.
     */
    public int getRelId();
    
    /**
     * Registers an image as a part related to this one
     */
    public void registerImage(ImageData image, DrawingShape s);
}
