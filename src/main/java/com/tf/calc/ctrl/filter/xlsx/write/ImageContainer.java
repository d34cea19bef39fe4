/*
 * Contract for a holder of image parts: their count, adding them to a part list, and creating a
 * part for image data.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.imageutil.ImageData;

import java.util.List;

public interface ImageContainer {
    public int getCount();
    public void addParts(List partList);
    public ImagePart createPart(ImageData imageElement);
}
