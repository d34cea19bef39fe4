package com.tf.cvcalc.base.util;

/**
 * The constants of cells that the cell writers are typed by. None is read yet.
 */
public interface CellConstants {
}
