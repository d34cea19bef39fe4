package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.base.format.DateUtil;

import org.xml.sax.Attributes;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * The cell (c element) being read: its column, cell format and value type, the text of its
 * value (v, or the text of an inline string) and its formula (f) with the formula's type and
 * range.
 */
public class CellElement {

    private final WorkbookPartReader book;
    private int column = -1;
    private int style;
    private String type;
    private String value;
    private String formula;
    private String formulaType;
    private FormulaRef formulaRef;
    private boolean inFormula;

    CellElement(WorkbookPartReader book) {
        this.book = book;
    }

    /** A row starts: a cell without a reference is then in its first column. */
    void startRow() {
        column = -1;
    }

    /** A cell starts: its reference (else the column after the last cell), format and type. */
    void startCell(Attributes attrs) {
        String r = attrs.getValue("r");
        String s = attrs.getValue("s");
        // After startRow the column is -1, so a row's first cell without an r attribute gets
        // column 0 and each later one the column after the previous cell. With r, element [1] of
        // the parsed reference is taken as the column.
        column = r != null ? ReaderUtil.parseCell(r)[1] : column + 1;
        // Without an s attribute the cell has format 0. An s that is not a number throws
        // NumberFormatException.
        style = s == null ? 0 : Integer.parseInt(s);
        type = attrs.getValue("t");
        // One CellElement is reused for every cell, so all state from the previous cell is cleared
        // here.
        value = null;
        formula = null;
        formulaType = null;
        formulaRef = null;
        inFormula = false;
    }

    /**
     * The cell's formula starts: its type (shared, array, or none for a normal formula) and
     * range. A data table's f element holds no formula; the cell keeps its value.
     */
    void startFormula(Attributes attrs) {
        String t = attrs.getValue("t");
        // For a data table the f element is skipped and inFormula stays false, so endFormula
        // ignores its text.
        if (!"dataTable".equals(t)) {
            formulaType = t;
            String ref = attrs.getValue("ref");
            formulaRef = ref == null ? null : new FormulaRef(ref);
            inFormula = true;
        }
    }

    /** The formula ends with its text; empty text (a member of a shared formula) is none. */
    void endFormula(String text) {
        if (inFormula) {
            // Empty text is stored as null, so a member of a shared formula reports the type
            // "shared" but no formula text.
            formula = text.isEmpty() ? null : text;
            inFormula = false;
        }
    }

    void setValue(String value) {
        this.value = value;
    }

    /** The value text as read (for a date cell its ISO text). */
    String getText() {
        return value;
    }

    public int getColumn() {
        return column;
    }

    /** The workbook's cell format index of the cell. */
    public short getStyle() {
        return (short) book.getStyleIndex(style);
    }

    /**
     * The value type: "s" shared string, "str" string (inline strings too), "b" boolean, "e"
     * error; null for a number ("n", no type, and "d", whose value is given as its date serial).
     */
    public String getType() {
        if ("inlineStr".equals(type)) {
            return "str";
        }
        return "n".equals(type) || "d".equals(type) ? null : type;
    }

    /** The value text; for a date cell ("d") its serial number; null when the cell has none. */
    public String getValue() {
        if (!"d".equals(type) || value == null) {
            return value;
        }
        try {
            // Only an offset of "Z" is accepted; it is dropped and the time read as local.
            // "2024-05-01" is read as midnight, while "2024-05-01T10:00:00+02:00" fails to parse
            // and yields null.
            LocalDateTime t = value.indexOf('T') < 0 ? LocalDate.parse(value).atStartOfDay()
                    : LocalDateTime.parse(value.endsWith("Z") ? value.substring(0, value.length() - 1) : value);
            int ds = book.getWorkbook().getOptions().getDateSystem();
            // The day serial depends on the workbook's date system. The time of day is added as a
            // fraction, with nanoseconds cut to milliseconds.
            return String.valueOf(DateUtil.toSerial(ds, t.getYear(), t.getMonthValue(), t.getDayOfMonth())
                    + DateUtil.toTimeSerial(t.getHour(), t.getMinute(), t.getSecond(), t.getNano() / 1000000));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The workbook's shared-string index of a shared-string cell ("s"). */
    public int getStringIndex() {
        // This needs the value of an "s" cell. A null value throws NullPointerException, and
        // non-numeric text throws NumberFormatException.
        return book.getSharedStringIndex(Integer.parseInt(value.trim()));
    }

    /** The formula text, or null. */
    public String getFormula() {
        return formula;
    }

    /** "shared", "array", or null for a normal formula or none. */
    public String getFormulaType() {
        return formulaType;
    }

    public boolean hasFormulaRef() {
        return formulaRef != null;
    }

    public FormulaRef getFormulaRef() {
        return formulaRef;
    }

    /** Whether the f element is being read. */
    public boolean isInFormula() {
        return inFormula;
    }
}
