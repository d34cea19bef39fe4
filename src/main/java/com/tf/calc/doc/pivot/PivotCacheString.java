package com.tf.calc.doc.pivot;

/**
 * An item of a pivot table field (SXVI): its type (0 for an item of the cache field, otherwise a
 * subtotal function), its flags, the index of the cache item it shows and its own caption.
 */
public class PivotCacheString {

    /** SXVI flags: the item is hidden. */
    private static final int HIDDEN = 0x01;

    /**
     * The type and the index are fixed at construction; the flags and the caption can be set
     * later.
     */
    private final byte type;
    private final int index;
    private byte flags;
    private String name;

    public PivotCacheString(byte type, int index) {
        this.type = type;
        this.index = index;
    }

    public byte getItemType() {
        return type;
    }

    /** The index of the item among the shared items of the cache field. */
    public int getIndex() {
        return index;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    /** The SXVI flags. */
    public int getRecordOffset() {
        // Masked to 0 to 255 so that a flag byte with its high bit set does not come out negative.
        // For example, (byte) 0x81 gives 129.
        return flags & 0xFF;
    }

    public boolean isHidden() {
        return (flags & HIDDEN) != 0;
    }

    public boolean isVisible() {
        return !isHidden();
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The item's own caption, null to show the cache item's value. */
    public String getValue() {
        return name;
    }
}
