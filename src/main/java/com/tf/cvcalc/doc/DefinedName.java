package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.ListItem;
import com.tf.cvcalc.doc.formula.FormulaManager;

/**
 * A defined name: its text, its formula tokens (the model's BIFF8 form), its scope (a sheet
 * index, or -1 for the workbook), and the BIFF NAME option flags (hidden, built-in).
 */
public class DefinedName implements ListItem, Cloneable {

    /** NAME option flag: the name is hidden. */
    public static final short FLAG_HIDDEN = 0x0001;
    /** NAME option flag: the name is built in; its text is then a one-character code. */
    public static final short FLAG_BUILTIN = 0x0020;

    /** The built-in names by their BIFF codes. */
    private static final String[] BUILTIN_NAMES = {"Consolidate_Area", "Auto_Open", "Auto_Close",
        "Extract", "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form",
        "Auto_Activate", "Auto_Deactivate", "Sheet_Title", "_FilterDatabase"};

    /** The BIFF code of a built-in name's text ("Print_Area" gives 6); -1 for other text. */
    public static int getBuiltInCode(String name) {
        // Matching is exact and case-sensitive; the position in BUILTIN_NAMES is the code.
        return java.util.Arrays.asList(BUILTIN_NAMES).indexOf(name);
    }

    private Workbook book;
    private final String name;
    private byte[] tokens;
    private int sheetIndex;
    private short flags;
    private byte builtInCode;
    private int builtinIndex;
    private String shortName;

    /** A book-level name, as an EXTERNNAME record gives it. */
    public DefinedName(String name, byte[] tokens, short flags) {
        // Without a book, getText always returns null for this name.
        this(null, name, tokens, -1, flags, true);
    }

    /**
     * @param sheetIndex the sheet the name is local to; ignored for a global name
     * @param global true for a workbook-level name
     */
    public DefinedName(Workbook book, String name, byte[] tokens, int sheetIndex, short flags,
            boolean global) {
        this.book = book;
        this.name = name;
        this.tokens = tokens;
        // A global name ignores the sheet index it is given and always has scope -1.
        this.sheetIndex = global ? -1 : sheetIndex;
        this.flags = flags;
    }

    void setBook(Workbook book) {
        this.book = book;
    }

    /** The name; for a built-in name given by its code, the built-in name's text. */
    public String getName() {
        // A built-in name stores its code as one character, whose numeric value indexes
        // BUILTIN_NAMES; a code past the table leaves the stored text as it is.
        if ((flags & FLAG_BUILTIN) != 0 && name != null && name.length() == 1
                && name.charAt(0) < BUILTIN_NAMES.length) {
            return BUILTIN_NAMES[name.charAt(0)];
        }
        return name;
    }

    /** The name as a BIFF NAME record stores it: for a built-in name its one-character code. */
    public String getStoredName() {
        return name;
    }

    /** The BIFF NAME option flags. */
    public short getFlags() {
        return flags;
    }

    /** The formula tokens, or null for a name without a formula. */
    public byte[] getFormula() {
        return tokens;
    }

    /** The formula as A1 text with its leading "=", or null if there is none or it cannot be written. */
    public String getText() {
        if (tokens == null || book == null) {
            return null;
        }
        return book.getFormulaManager().getConverter().toText(FormulaManager.NAME, tokens,
                sheetIndex, 0, 0);
    }

    /** The sheet the name is local to, or -1 for a workbook-level name. */
    public int getSheetIndex() {
        return sheetIndex;
    }

    public boolean isGlobal() {
        return sheetIndex < 0;
    }

    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0;
    }

    public void setHidden(boolean hidden) {
        // Only the hidden bit changes; the other flags keep their values.
        flags = (short) (hidden ? flags | FLAG_HIDDEN : flags & ~FLAG_HIDDEN);
    }

    /**
     * Whether the name is written with the workbook's names: a workbook-level name with a
     * formula (sheet-level names are written with their sheet).
     */
    public boolean canExport() {
        return isGlobal() && tokens != null;
    }

    /** Sets the scope an EXTERNNAME record gives: the 1-based sheet of its book, 0 for the book. */
    public void setIndex(int index) {
        // 0 gives -1, the workbook scope; sheet 1 gives index 0.
        sheetIndex = index - 1;
    }

    /** The index of an add-in or OLE name, as its EXTERNNAME record gives it. */
    public void setBuiltinIndex(int builtinIndex) {
        this.builtinIndex = builtinIndex;
    }

    /** The short name of an add-in or OLE name. */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /** The code the BIFF loader takes from a name whose formula is an error constant. */
    public void setBuiltInCode(byte builtInCode) {
        this.builtInCode = builtInCode;
    }

    /** A copy whose formula tokens are a copy too. */
    public DefinedName clone() {
        try {
            DefinedName copy = (DefinedName) super.clone();
            // The tokens are copied so the copy can be changed on its own; the book is shared with
            // the original.
            copy.tokens = tokens == null ? null : tokens.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        // For example "Print_Area@0 #0/0" for a name local to sheet 0.
        return getName() + (isGlobal() ? "" : "@" + sheetIndex) + " #" + builtInCode + "/"
                + builtinIndex + (shortName == null ? "" : " " + shortName);
    }
}
