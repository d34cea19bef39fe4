package com.tf.cvcalc.base.util;

/**
 * A colour reference: its kind and the value that kind reads, as BIFF8 extended colours have
 * them (0 automatic, 1 palette index, 2 RGB as 0xRRGGBB, 3 theme colour index).
 */
public class ColorRef {

    public static final int AUTO = 0;
    public static final int INDEXED = 1;
    public static final int RGB = 2;
    public static final int THEME = 3;

    private final int type;
    private final int value;

    public ColorRef(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // This compares classes, not instanceof, so a ColorRef never equals an ExtendedColor with
        // the same kind and value.
        return o != null && o.getClass() == getClass() && ((ColorRef) o).type == type
                && ((ColorRef) o).value == value;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal colours have equal type and value, so they hash alike.
        return type * 31 + value;
    }
}
