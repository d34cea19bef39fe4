package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.formula.FormulaToken;

import java.util.ArrayList;

/**
 * The references a formula consists of (one, or several joined by the union operator).
 */
public class ReferenceList extends ArrayList<FormulaToken> {
}
