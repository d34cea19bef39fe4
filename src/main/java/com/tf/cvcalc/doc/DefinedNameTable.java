package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * The defined names of a workbook (or of an external book), in the order formulas refer to them
 * by index (BIFF ptgName holds a 1-based index into this table).
 */
public class DefinedNameTable extends ItemList {

    /**
     * Null for a table tied to no workbook; added names then keep whatever book they already had.
     */
    private final Workbook book;

    public DefinedNameTable(Workbook book) {
        this.book = book;
    }

    /** Adds the name at the end; returns its index. */
    public int add(DefinedName name) {
        // The name is rebound to the table's workbook before it is stored, so it reports this
        // workbook even if it was made for another.
        if (book != null) {
            name.setBook(book);
        }
        return super.add(name);
    }

    /**
     * Adds a name of the table's workbook; returns its index.
     * @param sheetIndex the sheet a local name belongs to
     * @param global true for a workbook-level name
     */
    public int add(String name, byte[] tokens, int sheetIndex, short flags, boolean global) {
        return add(new DefinedName(book, name, tokens, sheetIndex, flags, global));
    }

    public DefinedName get(int index) {
        return (DefinedName) super.get(index);
    }

    /**
     * Compares by identity, not equals: two names with the same text are different entries. Gives
     * -1 if absent.
     */
    public int indexOf(DefinedName name) {
        for (int i = 0; i < size(); i++) {
            if (get(i) == name) {
                return i;
            }
        }
        return -1;
    }

    /** The workbook-level name with the text, ignoring case, or null. */
    public DefinedName find(String name) {
        return findInSheet(name, -1);
    }

    /** The name with the text that is local to the sheet (-1: workbook level), or null. */
    public DefinedName findInSheet(String name, int sheetIndex) {
        // When a sheet holds the same text twice, the first match in table order wins. A null name
        // throws.
        for (int i = 0; i < size(); i++) {
            DefinedName n = get(i);
            if (n.getSheetIndex() == sheetIndex && name.equalsIgnoreCase(n.getName())) {
                return n;
            }
        }
        return null;
    }

    /** The names local to the sheet, in table order. */
    public List<DefinedName> getNamesForSheet(int sheetIndex) {
        // Pass -1 to get the workbook-level names. The list is new on each call, so changing it
        // leaves the table alone.
        List<DefinedName> list = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            DefinedName n = get(i);
            if (n.getSheetIndex() == sheetIndex) {
                list.add(n);
            }
        }
        return list;
    }
}
