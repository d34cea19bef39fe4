package com.tf.cvcalc.doc;

import java.awt.Color;

/**
 * What the drawing objects of a sheet take from the workbook they are read into: the colours
 * that palette references in their formats stand for.
 */
public interface SheetObjectContext {

    /** The colour of an OfficeArt colour value that names a palette entry. */
    Color getPaletteColor(int escherColor);
}
