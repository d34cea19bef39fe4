package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.TableEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A workbook that formulas refer to (a BIFF SUPBOOK or EXTERNSHEET link, an XLSX external
 * link): the workbook itself, the add-in functions, or an external file with its sheet names,
 * its defined names and the cached values of its cells.
 */
public class ExternalBook implements TableEntry {

    private final Workbook workbook;
    private boolean selfReference;
    private boolean addIn;
    private boolean analysisToolPak;
    private VirtualPath path;
    private final List<String> sheetNames = new ArrayList<>();
    private final DefinedNameTable names;
    private final List<CalcDocument> sheetData = new ArrayList<>();

    /** A link of the workbook whose sheets are not known yet. */
    public ExternalBook(Workbook workbook) {
        this(workbook, 0);
    }

    /** A book with the count of sheets its SUPBOOK record announces. */
    public ExternalBook(Workbook workbook, int sheetCount) {
        this.workbook = workbook;
        // Names added to this table are bound to the linking workbook, not to this book.
        this.names = new DefinedNameTable(workbook);
        setSheetCount(sheetCount);
    }

    /** Whether the book is the workbook itself (3D references between its own sheets). */
    public boolean isSelfReference() {
        return selfReference;
    }

    public void setSelfReference(boolean selfReference) {
        this.selfReference = selfReference;
    }

    /** Whether the book stands for the add-in functions. */
    public boolean isAddIn() {
        return addIn;
    }

    public void setAddIn(boolean addIn) {
        this.addIn = addIn;
    }

    /** Marks the book as the Analysis ToolPak, whose names are macros. */
    public void setAnalysisToolPak(boolean analysisToolPak) {
        this.analysisToolPak = analysisToolPak;
    }

    /** Whether the book is an external workbook file. */
    public boolean isExternalBook() {
        // A self-reference or add-in book never counts as a file, even with a path set.
        return !selfReference && !addIn && path != null;
    }

    /** Whether the names of the book's EXTERNNAME records are add-in names of the workbook. */
    public boolean isNameLink() {
        return addIn && !analysisToolPak;
    }

    /** Whether the names of the book's EXTERNNAME records are macro names of the workbook. */
    public boolean isMacroLink() {
        // Depends on the ToolPak flag alone, whatever addIn says, so a ToolPak book never gives
        // add-in names.
        return analysisToolPak;
    }

    /** Whether the book is a stub whose EXTERNNAME records carry nothing (the workbook itself). */
    public boolean isStubLink() {
        return selfReference;
    }

    /** The path of the external file, or null. */
    public VirtualPath getPath() {
        return path;
    }

    public void setVirtualPath(VirtualPath path) {
        this.path = path;
    }

    /** Sets the path from the encoded book name of a BIFF5 EXTERNSHEET record. */
    public void setBookName(ExternalBookName name) {
        // The whole encoded text becomes the path.
        this.path = new VirtualPath(name.getText());
    }

    /** The book's file name, or for the workbook itself null. */
    public String getFileName() {
        return path == null ? null : path.getFileName();
    }

    /** The sheet names; for the workbook itself its current sheet names. */
    public String[] getSheetNames() {
        // A self-reference reads the workbook each time, so renamed or inserted sheets show up at
        // once. setSheetNames and setSheetCount do not change what it returns.
        if (selfReference) {
            return workbook.getSheetNames();
        }
        return sheetNames.toArray(new String[0]);
    }

    public void setSheetNames(String[] names) {
        sheetNames.clear();
        sheetNames.addAll(Arrays.asList(names));
    }

    /** Sets the count of sheets; sheets not named yet have null names. */
    public void setSheetCount(int count) {
        // Pads with null or cuts from the end: names A, B, C with count 1 leave just A.
        while (sheetNames.size() < count) {
            sheetNames.add(null);
        }
        while (sheetNames.size() > count) {
            sheetNames.remove(sheetNames.size() - 1);
        }
    }

    public int getSheetCount() {
        return selfReference ? workbook.getSheetCount() : sheetNames.size();
    }

    /** The name of the sheet at the index, or null. */
    public String getSheetName(int index) {
        String[] all = getSheetNames();
        return index >= 0 && index < all.length ? all[index] : null;
    }

    /** The index of the sheet with the name, ignoring case, or -1. */
    public int indexOfSheet(String name) {
        String[] all = getSheetNames();
        for (int i = 0; i < all.length; i++) {
            // Unnamed (null) sheets never match. A null name throws.
            if (name.equalsIgnoreCase(all[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the sheet with the name; an external book learns a sheet it did not know. */
    public int addSheetName(String name) {
        int index = indexOfSheet(name);
        // A self-reference never learns a name, since its sheets are the workbook's, and gives -1
        // for an unknown one. A learned name goes after any null slots.
        if (index < 0 && !selfReference) {
            sheetNames.add(name);
            index = sheetNames.size() - 1;
        }
        return index;
    }

    /** The defined names of the external book (EXTERNNAME records). */
    public DefinedNameTable getDefinedNames() {
        return names;
    }

    /** The sheets holding cached cell values, by sheet index; empty if nothing is cached. */
    public List<CalcDocument> getSheetDataList() {
        return sheetData;
    }

    /**
     * The sheet holding the cached cell values of the book's sheet at the index, created (as a
     * sheet of the workbook's kind, outside its sheet list) when asked for the first time.
     */
    public CalcDocument getSheet(int index, Workbook book) {
        // Creates every missing sheet up to the index in order, so getSheet(2) on an empty list
        // makes sheets 0, 1 and 2. Each takes the book's sheet name, or null if unknown. A
        // negative index throws from get.
        while (sheetData.size() <= index) {
            CalcDocument sheet = book.newSheet(sheetData.size());
            sheet.setName(getSheetName(sheetData.size()));
            sheetData.add(sheet);
        }
        return sheetData.get(index);
    }

    public String toString() {
        // Self-reference wins over add-in, and add-in over the path. A book with neither and no
        // path prints "null".
        return selfReference ? "<self>" : addIn ? "<add-in>" : String.valueOf(path);
    }
}
