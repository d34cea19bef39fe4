package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.formula.FormulaContext;
import com.tf.cvcalc.doc.formula.FormulaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A workbook: its sheets, the active one, and the shared-string table that string cells refer
 * to.
 */
public abstract class Workbook implements com.tf.drawing.DrawingGroupContainer {

    /**
     * A sheet's index is its position in this list.
     */
    private final List<CalcDocument> sheets = new ArrayList<>();
    /**
     * Starts at 0 and is not checked against the sheet count.
     */
    private int activeSheetIndex;
    private final List<SharedString> sharedStrings = new ArrayList<>();
    /**
     * Maps a plain text to its index; strings with rich-text runs are never entered here.
     */
    private final Map<String, Integer> sharedStringIndex = new HashMap<>();

    /** Creates a sheet of this workbook that stands at the index. */
    protected abstract CalcDocument newSheet(int index);

    public int getSheetCount() {
        return sheets.size();
    }

    public CalcDocument getSheet(int index) {
        return sheets.get(index);
    }

    /** Adds a sheet at the end. */
    public void addSheet(CalcDocument sheet) {
        // Unlike addSheet(String), newSheet is not called; the sheet is added as given.
        sheets.add(sheet);
    }

    /** Adds a new sheet with the name at the end. */
    public CalcDocument addSheet(String name) {
        // The size before adding is the index the new sheet will have; taking it after add would
        // be one too high.
        CalcDocument sheet = newSheet(sheets.size());
        sheet.setName(name);
        sheets.add(sheet);
        return sheet;
    }

    /** The index of the sheet with the name, ignoring case, or -1. */
    public int getSheetIndex(String name) {
        for (int i = 0; i < sheets.size(); i++) {
            // The first match wins, so names that differ only in case are treated as the same
            // name.
            if (sheets.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getActiveSheetIndex() {
        return activeSheetIndex;
    }

    public void setActiveSheetIndex(int activeSheetIndex) {
        // Not checked; getActiveSheet throws if the index lies outside the sheets.
        this.activeSheetIndex = activeSheetIndex;
    }

    public CalcDocument getActiveSheet() {
        // Null only when there are no sheets; an index past the end throws.
        return sheets.isEmpty() ? null : sheets.get(activeSheetIndex);
    }

    // ---------------------------------------------------------------- formulas, names, links

    private final DefinedNameTable definedNames = new DefinedNameTable(this);
    /**
     * These tables get this workbook while it is still being built: fields declared further down,
     * such as the formats and the drawing group, are still null at this point. Each table counts
     * its own indexes.
     */
    private final DefinedNameTable addInNames = new DefinedNameTable(this);
    private final DefinedNameTable macroNames = new DefinedNameTable(this);
    private final ExternalBookList externalBooks = new ExternalBookList(this);
    private final ExternSheetTable externSheets = new ExternSheetTable(this);
    private FormulaManager formulaManager;
    private String location;

    /** The formula service that writes A1 text. */
    public FormulaManager getFormulaManager() {
        // Created on first use and then kept; the fixed Locale.US keeps it independent of the
        // JVM's default locale.
        if (formulaManager == null) {
            formulaManager = new FormulaManager(this, getFormulaContext(), false, Locale.US);
        }
        return formulaManager;
    }

    /** The place of workbook-level formulas, such as those of workbook-level names. */
    public FormulaContext getFormulaContext() {
        // A new context on every call; the formula manager keeps the one it got when it was
        // created.
        return new FormulaContext(this);
    }

    /** The defined names, in the order formula tokens refer to them. */
    public DefinedNameTable getDefinedNames() {
        return definedNames;
    }

    /** The add-in function names that formulas call. */
    public DefinedNameTable getAddInNames() {
        return addInNames;
    }

    /** The macro names of the Analysis ToolPak that formulas call. */
    public DefinedNameTable getMacroNames() {
        return macroNames;
    }

    /** The books formulas refer to, this workbook among them (BIFF SUPBOOK). */
    public ExternalBookList getExternalBooks() {
        return externalBooks;
    }

    /** The sheet ranges that 3D references point at by index (BIFF EXTERNSHEET). */
    public ExternSheetTable getExternSheetTable() {
        return externSheets;
    }

    /** The index of the extern sheet entry for sheets of this workbook, added if there is none. */
    public int getSheetRefIndex(int firstSheet, int lastSheet) {
        // The book is this workbook's own entry in the external book list, so the entry stands for
        // sheets of this workbook.
        return externSheets.add(externalBooks.getInternalIndex(), firstSheet, lastSheet);
    }

    public String[] getSheetNames() {
        String[] names = new String[sheets.size()];
        for (int i = 0; i < names.length; i++) {
            // Entry i is the name of the sheet at index i.
            names[i] = sheets.get(i).getName();
        }
        return names;
    }

    /** The path of the file the workbook was read from, which external links are relative to. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public CellReference getCellReference(int row, int col) {
        // A new object on every call.
        return new CellReference(row, col);
    }

    // ---------------------------------------------------------------- styles and options

    private final com.tf.cvcalc.base.format.CellFormatTable cellFormats = newCellFormats();
    private final com.tf.cvcalc.base.format.CellFormatTable formatPool =
            new com.tf.cvcalc.base.format.CellFormatTable();
    private final com.tf.cvcalc.base.format.FontTable fontTable =
            new com.tf.cvcalc.base.format.FontTable();
    private final com.tf.cvcalc.base.format.NumberFormatTable formatTable =
            new com.tf.cvcalc.base.format.NumberFormatTable();
    private final com.tf.cvcalc.base.format.ColorPalette palette =
            new com.tf.cvcalc.base.format.ColorPalette();
    private final BookOptions options = new BookOptions();

    /**
     * Static because it runs during field initialisation, before the constructor body.
     */
    private static com.tf.cvcalc.base.format.CellFormatTable newCellFormats() {
        com.tf.cvcalc.base.format.CellFormatTable table =
                new com.tf.cvcalc.base.format.CellFormatTable();
        // Added first so it lands at index 0, the style index cells default to.
        table.addFormat(com.tf.cvcalc.base.format.CellFormat.getDefault());
        return table;
    }

    /** The cell formats (XF) that cells' style indexes refer to; 0 is the default format. */
    public com.tf.cvcalc.base.format.CellFormatTable getCellFormats() {
        return cellFormats;
    }

    /** The differential formats of the conditional formats, which rules refer to by index. */
    public com.tf.cvcalc.base.format.CellFormatTable getFormatPool() {
        return formatPool;
    }

    /** The fonts; 0 is the default font. */
    public com.tf.cvcalc.base.format.FontTable getFontTable() {
        return fontTable;
    }

    /** The number formats by id. */
    public com.tf.cvcalc.base.format.NumberFormatTable getFormatTable() {
        return formatTable;
    }

    public com.tf.cvcalc.base.format.ColorPalette getPalette() {
        return palette;
    }

    // ---------------------------------------------------------------- drawings

    private final com.tf.drawing.DrawingGroup drawingGroup = new com.tf.drawing.DrawingGroup();
    /**
     * Null until set, for a workbook not read from a file.
     */
    private com.tf.drawing.RecordLocator recordLocator;

    /** What the drawings of the sheets share: pictures and colour map. */
    public com.tf.drawing.DrawingGroup getDrawingGroup() {
        return drawingGroup;
    }

    /** Where the drawings' records lie in the file the workbook was read from, or null. */
    public com.tf.drawing.RecordLocator getRecordLocator() {
        return recordLocator;
    }

    public void setRecordLocator(com.tf.drawing.RecordLocator recordLocator) {
        this.recordLocator = recordLocator;
    }

    /** The calculation and view options and the date system. */
    public BookOptions getOptions() {
        return options;
    }

    // ---------------------------------------------------------------- view and document properties

    private int firstVisibleTab;
    private final DocumentProperties properties = new DocumentProperties();

    /** The index of the first sheet tab shown in the tab bar. */
    public int getFirstVisibleTab() {
        return firstVisibleTab;
    }

    public void setFirstVisibleTab(int firstVisibleTab) {
        this.firstVisibleTab = firstVisibleTab;
    }

    private boolean backupFile;
    private int passwordHash;

    /** Whether a backup copy is kept when the workbook is saved (false for a new workbook). */
    public boolean isBackupFile() {
        return backupFile;
    }

    /** The hash of the password that protects the workbook, 0 when it has none. */
    public int getPasswordHash() {
        return passwordHash;
    }

    /** The document properties (title, author, company, …). */
    public DocumentProperties getProperties() {
        return properties;
    }

    public void setSummaryInformation(com.tf.ole.property.SummaryInformation summary) {
        // Writes the field of the properties directly; both classes share the package.
        properties.summary = summary;
    }

    public void setDocumentSummaryInformation(com.tf.ole.property.DocumentSummaryInformation summary) {
        properties.documentSummary = summary;
    }

    // ---------------------------------------------------------------- shared strings

    /** The index of the text in the shared-string table, added if it is not there yet. */
    public int addSharedString(String text) {
        Integer index = sharedStringIndex.get(text);
        if (index == null) {
            // The size before adding is the position of the new entry.
            index = sharedStrings.size();
            sharedStrings.add(new SharedString(text));
            // Only plain strings are entered, so a later call with the same text returns this
            // index.
            sharedStringIndex.put(text, index);
        }
        return index;
    }

    /** Adds a string with rich-text runs; equal texts with runs are kept apart. */
    public int addSharedString(SharedString string) {
        // Not entered in the lookup map: adding rich "A" gives 0, and a later plain
        // addSharedString("A") adds a separate entry at 1.
        sharedStrings.add(string);
        return sharedStrings.size() - 1;
    }

    public String getString(int index) {
        // Throws if the index is outside the table; the rich-text runs are dropped.
        return sharedStrings.get(index).getText();
    }

    /** The shared-string table, in index order. */
    public List<SharedString> getSharedStrings() {
        // The list itself is returned; entries added through it are not in the lookup map.
        return sharedStrings;
    }
}
