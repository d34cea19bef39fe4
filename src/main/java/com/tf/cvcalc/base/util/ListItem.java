package com.tf.cvcalc.base.util;

/**
 * An item of an {@link ItemList}, such as a defined name.
 */
public interface ListItem {
}
