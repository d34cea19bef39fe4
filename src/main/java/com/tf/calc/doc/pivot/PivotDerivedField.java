package com.tf.calc.doc.pivot;

/**
 * A pivot cache field derived from another field of the cache (its base field), as the groups of
 * a discrete grouping are. The XLS writer writes such a field's item count differently.
 */
public interface PivotDerivedField {
}
