package com.tf.calc.doc.pivot;

/**
 * A built-in name (such as Database) as a pivot cache source (DCONBIN).
 */
public class BuiltinNameReference extends DefinedNameSource {

    private int builtinIndex;

    /**
     * Overrides the NAME kind of DefinedNameSource, so callers tell the two apart by getKind.
     */
    public int getKind() {
        return BUILTIN_NAME;
    }

    /** Sets the built-in name code. */
    public void setTypeCode(int builtinIndex) {
        this.builtinIndex = builtinIndex;
    }

    public int getBuiltinIndex() {
        return builtinIndex;
    }

    /** The name as the NAME record of a built-in name spells it: the one character of its code. */
    public String getName() {
        // The cast keeps only the low 16 bits of the code; for example, 0x41 gives "A".
        return String.valueOf((char) builtinIndex);
    }
}
