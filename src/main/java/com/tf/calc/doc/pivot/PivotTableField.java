package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a pivot table (SXVD, its items SXVI and its extension SXVDEX): the axes it is on,
 * its subtotals, its items and its display settings. The field at index i of a table shows cache
 * field i. The setters carry the readers' names and the getters the XLS writer's; each pair
 * works on one record value.
 */
public class PivotTableField {

    private byte axis;
    private short subtotals;
    private String name;
    private final List<PivotCacheString> items = new ArrayList<>();
    private boolean hasHiddenItems;
    /**
     * The setters and getters pair as setListFlags with getFieldIndex, setOperator with
     * getSortOrder, setShowAllData with getPageFlags, setSortFlags with getDataOffset, and
     * setAutoShowFlags with getDataSize.
     */
    private int extensionFlags;
    private byte extensionFlags2;
    private short extensionFlags3;
    private short autoSortIndex;
    private short autoShowIndex;
    private short numberFormat;
    private String subtotalName;

    /** Sets the axis bits (SXVD sxaxis): 1 rows, 2 columns, 4 page, 8 data. */
    public void setAxis(byte axis) {
        this.axis = axis;
    }

    /** Adds axis bits to those set. */
    public void addAxisFlag(byte bits) {
        // ORs bits in and never clears any, so dropping an axis needs setAxis. For example, rows
        // (1) plus data (8) gives 9.
        axis |= bits;
    }

    /** The axis bits, see {@link #setAxis}. */
    public byte getOffset() {
        return axis;
    }

    /**
     * The axis bits, as a cache field bound to this field takes them over
     * (see {@link PivotField#applySettings}).
     */
    public int getSettings() {
        // The byte widens with its sign. The axis bits 1, 2, 4 and 8 all stay positive.
        return axis;
    }

    /**
     * Binds the field to the cache field it shows.
     * @param adoptName whether a field without a caption of its own takes the cache field's name
     */
    public void bindCacheField(PivotField cacheField, boolean adoptName) {
        // A caption already set is kept. Only a null caption takes the cache field's name, and
        // only when adoptName is true.
        if (adoptName && name == null) {
            name = cacheField.getName();
        }
    }

    /**
     * Sets the subtotal functions (SXVD grbitSub): bit 0 default, then sum, counta, average, max,
     * min, product, count, stdev, stdevp, var and varp.
     */
    public void setFlags(short subtotals) {
        this.subtotals = subtotals;
    }

    /** The subtotal functions, see {@link #setFlags}. */
    public short getLength() {
        return subtotals;
    }

    /** The SXVI item types of the subtotals, in bit order: subtotal bit i is item type i + 1. */
    public byte[] getRawData() {
        // Only bits 0 to 11 are counted, so higher bits of grbitSub yield no item type. For
        // example, subtotals 0x0005 (bits 0 and 2) give {1, 3}.
        byte[] types = new byte[Integer.bitCount(subtotals & 0xFFF)];
        for (int bit = 0, n = 0; bit < 12; bit++) {
            if ((subtotals & (1 << bit)) != 0) {
                // The default bit becomes type 1, because type 0 is an item of the cache field.
                types[n++] = (byte) (bit + 1);
            }
        }
        return types;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The field's own caption, null to show the cache field's name. */
    public String getName() {
        return name;
    }

    public void addItem(PivotCacheString item) {
        items.add(item);
    }

    /**
     * Returns the list itself, not a copy, so items added through it show in getItemCount and
     * getItem.
     */
    public List<PivotCacheString> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public PivotCacheString getItem(int index) {
        return items.get(index);
    }

    /** The cache item indexes of the items, in item order. */
    public List<Integer> getItemIndexes() {
        // Returns a new list on each call, sized ahead to the item count.
        List<Integer> indexes = new ArrayList<>(items.size());
        for (PivotCacheString item : items) {
            indexes.add(item.getIndex());
        }
        return indexes;
    }

    public void setHasHiddenItems(boolean hasHiddenItems) {
        this.hasHiddenItems = hasHiddenItems;
    }

    /** Sets the low 16 bits of the SXVDEX flags. */
    public void setListFlags(int flags) {
        extensionFlags = flags;
    }

    public int getFieldIndex() {
        return extensionFlags;
    }

    /** Sets the third byte of the SXVDEX flags. */
    public void setOperator(byte flags) {
        extensionFlags2 = flags;
    }

    public byte getSortOrder() {
        return extensionFlags2;
    }

    /** Sets the fourth byte of the SXVDEX flags. */
    public void setShowAllData(short flags) {
        extensionFlags3 = flags;
    }

    public short getPageFlags() {
        return extensionFlags3;
    }

    /** Sets the data field the items are sorted by (SXVDEX isxdiAutoSort). */
    public void setSortFlags(short index) {
        autoSortIndex = index;
    }

    public short getDataOffset() {
        return autoSortIndex;
    }

    /** Sets the data field that picks the top or bottom items shown (SXVDEX isxdiAutoShow). */
    public void setAutoShowFlags(short index) {
        autoShowIndex = index;
    }

    public short getDataSize() {
        return autoShowIndex;
    }

    /** Sets the number format (SXVDEX ifmt). */
    public void setExtendedFlags(short format) {
        numberFormat = format;
    }

    public short getExtendedFlags() {
        return numberFormat;
    }

    /** Sets the caption of the subtotals (SXVDEX stSubName). */
    public void setExtendedName(String name) {
        subtotalName = name;
    }

    public String getCaption() {
        return subtotalName;
    }
}
