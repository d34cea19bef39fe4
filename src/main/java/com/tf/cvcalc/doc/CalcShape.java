package com.tf.cvcalc.doc;

import com.tf.drawing.SimpleShape;

/**
 * A shape on a sheet; its client data is a {@link ShapeClientData}, or the {@link FilterColumn}
 * whose drop-down button it draws.
 */
public class CalcShape extends SimpleShape {
}
