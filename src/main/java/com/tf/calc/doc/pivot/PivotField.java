package com.tf.calc.doc.pivot;

/**
 * A field of a pivot cache, read from or written to an SXFDB record. The subclasses are the kinds
 * the cache reader tells apart: a field with inline values ({@link PivotColumnField}), a field with
 * numeric or date range grouping ({@link PivotRowField}), a field of discrete groups
 * ({@link PivotGroupField}) and a calculated field ({@link PivotBasicField}).
 * <p>
 * The setters carry the readers' names and the getters the XLS writer's names; each pair works
 * on the same SXFDB value.
 */
public abstract class PivotField {

    public static final int TYPE_COLUMN = 0;
    public static final int TYPE_ROW = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_BASIC = 3;

    /** SXFDB flags: all items are shared items, indexed by the cache records (fAllAtoms). */
    static final int ALL_ATOMS = 0x0001;
    static final int NUMBERS = 0x0020;
    static final int TEXTS = 0x0080;
    /** SXFDB flags: the record indexes take two bytes (fShortIitms). */
    static final int WIDE_INDEXES = 0x0200;
    static final int NON_DATES = 0x0400;
    static final int DATES = 0x0800;
    /** SXFDB flags: too many items to keep them as shared items (fCantGetUniqueItems). */
    static final int ITEMS_OVERFLOW = 0x4000;

    private final String name;
    /**
     * All SXFDB flags as read. Only setFlags and setFlag change them; applySettings leaves them
     * alone.
     */
    private int flags;
    private int parentIndex;
    private int baseIndex;
    private int itemCount;
    private int groupIndexCount;

    /**
     * The name is fixed at construction, and no setter changes it.
     */
    protected PivotField(String name) {
        this.name = name;
    }

    /** One of the TYPE_ constants. */
    public abstract int getType();

    public String getName() {
        return name;
    }

    /** Sets the SXFDB flags. */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The SXFDB flags. */
    public int getAttributes() {
        return flags;
    }

    /** Sets the second SXFDB value (the index of the parent field of a grouping). */
    public void setNumberFormat(int index) {
        parentIndex = index;
    }

    /** The second SXFDB value, see {@link #setNumberFormat}. */
    public int getSubtotalCount() {
        return parentIndex;
    }

    /** Sets the third SXFDB value (the index of the base field of a grouping). */
    public void setParentField(int index) {
        baseIndex = index;
    }

    /** The third SXFDB value, see {@link #setParentField}. */
    public int getGrbit() {
        return baseIndex;
    }

    /**
     * Sets the count of items the field lists before its grouping records; 0 for a field whose
     * values stand in the records.
     */
    public void setOccurrences(int count) {
        itemCount = count;
    }

    /** The count set by {@link #setOccurrences}. */
    public int getExtraGrbit() {
        return itemCount;
    }

    /** Sets the count of group indexes of a grouped field (SXGROUPINFO); 0 for other fields. */
    public void setIndexToItems(int count) {
        groupIndexCount = count;
    }

    /** The count set by {@link #setIndexToItems}. */
    public int getGroupFlags() {
        return groupIndexCount;
    }

    /** Whether the cache records hold indexes into the shared items of this field. */
    public boolean isIndexed() {
        // Tested on the raw flags, so the result follows setFlags and setSharedItemsStored alike.
        return (flags & ALL_ATOMS) != 0;
    }

    /**
     * Setting this makes isIndexed true, so the record values are read as indexes into the shared
     * items.
     */
    public void setSharedItemsStored(boolean stored) {
        setFlag(ALL_ATOMS, stored);
    }

    public void setItemsOverflow(boolean overflow) {
        setFlag(ITEMS_OVERFLOW, overflow);
    }

    /** Whether the record indexes of this field take two bytes instead of one. */
    public boolean hasWideIndex() {
        return (flags & WIDE_INDEXES) != 0;
    }

    /**
     * Takes over what a pivot table field bound to this field tells. Its axis changes nothing in
     * the SXFDB flags, which stay as they were read: their bit for a used field (0x0004) is one
     * the format says to ignore, and readers take it for a calculated field.
     * @param axis the axis bits of the table field, see {@link PivotTableField#getSettings()}
     */
    public void applySettings(int axis) {
    }

    void setFlag(int bit, boolean on) {
        // Sets or clears one bit and keeps the others. For example, clearing ALL_ATOMS from 0x0201
        // gives 0x0200, which keeps the two-byte index bit.
        flags = on ? flags | bit : flags & ~bit;
    }
}
