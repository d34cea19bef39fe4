package com.tf.calc.doc.pivot;

/**
 * A line of the row or column area of a pivot table (SXLI item): how many leading items it
 * shares with the line before, its type (0 an item line, 1 to 12 a subtotal, 13 the grand total,
 * 14 a blank line), its flags and the cache item indexes it shows.
 */
public class PivotItemFlags {

    private final short index;
    private final byte type;
    private short flags;
    /**
     * Starts empty rather than null. setIndexes keeps the array it is given, without a copy.
     */
    private int[] values = new int[0];

    /**
     * @param index the count of leading items equal to those of the line before
     * @param type the line type
     */
    public PivotItemFlags(short index, byte type) {
        this.index = index;
        this.type = type;
    }

    public short getIndex() {
        return index;
    }

    public byte getAxisType() {
        return type;
    }

    /** Sets the SXLI flags. */
    public void setAttributes(short flags) {
        this.flags = flags;
    }

    public int getFlags() {
        // Masked so that flags with bit 15 set come out positive. For example, (short) 0x8001
        // gives 32769.
        return flags & 0xFFFF;
    }

    /** Sets the item indexes of the line, from the first item it does not share. */
    public void setIndexes(int[] values) {
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }

    public boolean isItemRef() {
        return type == 0;
    }

    public boolean isSumItem() {
        return type >= 1 && type <= 12;
    }

    public boolean isGrandTotal() {
        return type == 13;
    }

    public boolean isBlankItem() {
        return type == 14;
    }

    /** Whether the line repeats leading items of the line before. */
    public boolean isContinuation() {
        // 0 starts the line afresh. For example, 2 means the first two items are those of the line
        // before, and the values begin at the third.
        return index > 0;
    }
}
