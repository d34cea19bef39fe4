package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.ReferenceList;
import com.tf.cvcalc.doc.Workbook;

import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.ExpPtg;
import org.apache.poi.ss.formula.ptg.MemAreaPtg;
import org.apache.poi.ss.formula.ptg.MemFuncPtg;
import org.apache.poi.ss.formula.ptg.ParenthesisPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.formula.ptg.UnionPtg;
import org.apache.poi.ss.util.CellReference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses formula text, with or without its leading "=", into the model's tokens (see
 * {@link PtgTypes}). A1 text goes to Apache POI's parser as it is; R1C1 text has its references
 * turned into A1 first, relative to the formula's cell (R[-1]C, R1C1, RC[2], whole rows R1 and
 * columns C2).
 */
public class FormulaParser {

    /**
     * The BIFF8 grid of 65536 rows and 256 columns; relative references wrap within it.
     */
    private static final int ROWS = 65536;
    private static final int COLUMNS = 256;
    /**
     * A bracketed signed offset, or digits; no digits at all means offset 0, the formula's own row
     * or column.
     */
    private static final String PART = "(\\[-?\\d+\\]|\\d*)";
    /**
     * The cell form comes first so R1C1 is not read as the whole row R1. Groups 1 and 2 hold a
     * cell's row and column, group 3 a whole row, group 4 a whole column.
     */
    private static final Pattern R1C1 = Pattern.compile("(?i)R" + PART + "C" + PART + "|R" + PART
            + "|C" + PART);

    private final FormulaManager manager;

    FormulaParser(FormulaManager manager) {
        this.manager = manager;
    }

    /**
     * A cell formula of the manager's sheet, at its first cell.
     * @param a1 true for A1 text, false for R1C1
     */
    public byte[] parse(String text, boolean a1) throws FormulaException {
        // Row and column 0: relative R1C1 references are read from A1.
        return parse(text, manager.getContext().getSheetIndex(), 0, 0, a1);
    }

    /** A defined name's formula; relative R1C1 references are taken from the sheet's first cell. */
    public byte[] parse(String text, int sheetIndex, boolean a1) throws FormulaException {
        return parse(text, FormulaType.NAMEDRANGE, sheetIndex, 0, 0, a1);
    }

    /** The formula of the cell at row, col of the sheet. */
    public byte[] parse(String text, int sheetIndex, int row, int col, boolean a1)
            throws FormulaException {
        return parse(text, FormulaType.CELL, sheetIndex, row, col, a1);
    }

    /** An array formula of the manager's sheet. */
    public byte[] parseArray(String text, boolean a1) throws FormulaException {
        return parse(text, FormulaType.ARRAY, manager.getContext().getSheetIndex(), 0, 0, a1);
    }

    /** The tokens of a cell inside an array formula: a tExp pointing at the array's first cell. */
    public byte[] createArrayReference(Workbook book, int row, int col) {
        return PtgTypes.toBytes(new Ptg[] {new ExpPtg(row, col)});
    }

    /**
     * Parses text in the manager's notation, in the context's place. A formula that is nothing
     * but references (one, or several joined by the union operator) gives them as a
     * {@link ReferenceList} of {@link FormulaToken}s ({@link Ref3dToken}s for references with a
     * sheet); any other formula gives its tokens.
     * @param mode the kind of formula, see {@link FormulaManager}
     */
    public Object parse(int mode, String text, FormulaContext context) throws FormulaException {
        // Only NAME parses as a named range; CHART and CELL both parse as cell formulas.
        FormulaType type = mode == FormulaManager.NAME ? FormulaType.NAMEDRANGE : FormulaType.CELL;
        // This call takes the manager's notation, not one from the caller.
        Ptg[] ptgs = parsePtgs(text, type, context, 0, 0, !manager.isR1C1());
        ReferenceList refs = new ReferenceList();
        for (Ptg p : ptgs) {
            // Union, parentheses and the mem tokens only join references and are skipped; any
            // other token makes the whole formula come back as bytes.
            if (p instanceof RefPtgBase || p instanceof AreaPtgBase) {
                refs.add(FormulaWriter.tokenOf(p));
            } else if (!(p instanceof UnionPtg || p instanceof ParenthesisPtg
                    || p instanceof MemAreaPtg || p instanceof MemFuncPtg)) {
                return PtgTypes.toBytes(ptgs);
            }
        }
        return refs;
    }

    private byte[] parse(String text, FormulaType type, int sheetIndex, int row, int col, boolean a1)
            throws FormulaException {
        FormulaContext context = new FormulaContext(manager.getWorkbook(), sheetIndex);
        return PtgTypes.toBytes(parsePtgs(text, type, context, row, col, a1));
    }

    private static Ptg[] parsePtgs(String text, FormulaType type, FormulaContext context, int row,
            int col, boolean a1) throws FormulaException {
        if (text == null) {
            throw new FormulaException("No formula text");
        }
        // Trimmed first so " =A1" loses its "=" too; only one leading "=" is removed.
        String formula = text.trim();
        if (formula.startsWith("=")) {
            formula = formula.substring(1);
        }
        if (!a1) {
            formula = toA1(formula, row, col);
        }
        try {
            // POI takes the formula's row but no column.
            return org.apache.poi.ss.formula.FormulaParser.parse(formula, context, type,
                    context.getSheetIndex(), row);
        } catch (RuntimeException e) {
            throw new FormulaException("Cannot parse formula \"" + text + "\": " + e.getMessage(), e);
        }
    }

    /** Turns the references of R1C1 text into A1 text relative to the cell at row, col. */
    static String toA1(String text, int row, int col) {
        StringBuilder out = new StringBuilder(text.length() + 8);
        Matcher m = R1C1.matcher(text);
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            // Strings and quoted sheet names are copied unchanged, so R1C1-like text inside them
            // is left alone.
            if (c == '"' || c == '\'') {
                int j = endOfQuoted(text, i);
                out.append(text, i, j);
                i = j;
            } else if (c == '[') {
                int j = text.indexOf(']', i);
                j = j < 0 ? n : j + 1;
                out.append(text, i, j);
                i = j;
            } else if (isWordChar(c)) {
                int end = referenceEnd(m, text, i);
                if (end < 0) {
                    int j = i;
                    while (j < n && isWordChar(text.charAt(j))) {
                        j++;
                    }
                    out.append(text, i, j);
                    i = j;
                    continue;
                }
                // Taken before the second find, which reuses the matcher and overwrites its
                // groups.
                String[] first = parts(m);
                // A colon followed by a second reference of the same kind makes one range: R1:R3
                // gives $1:$3 and R1C1:R2C2 gives $A$1:$B$2. With mixed kinds the first is written
                // alone, and the colon is copied and the second reference converted on the next
                // passes.
                int second = end < n && text.charAt(end) == ':' ? referenceEnd(m, text, end + 1) : -1;
                if (second >= 0 && kind(first) == kind(parts(m))) {
                    out.append(a1(first, row, col, true)).append(':')
                            .append(a1(parts(m), row, col, true));
                    i = second;
                } else {
                    // A1 has no form for a lone row or column, so it becomes a range of one: R2
                    // gives $2:$2.
                    out.append(a1(first, row, col, false));
                    i = end;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** The end of the R1C1 reference at the position, or -1 if no reference stands there. */
    private static int referenceEnd(Matcher m, String text, int at) {
        if (!m.find(at) || m.start() != at || m.end() == at) {
            return -1;
        }
        int end = m.end();
        if (end < text.length()) {
            char next = text.charAt(end);
            // A match followed by more of a word, '(', '!' or '[' is part of a name, function or
            // sheet, not a reference: C2 in C2D stays as it is.
            if (isWordChar(next) || next == '(' || next == '!' || next == '[') {
                return -1;
            }
        }
        return end;
    }

    /** Row and column parts of the last match: {row, col}, null where the part is missing. */
    private static String[] parts(Matcher m) {
        // For a bare RC both groups are empty strings, not null, so it still counts as a cell.
        if (m.group(1) != null || m.group(2) != null) {
            return new String[] {m.group(1), m.group(2)};
        }
        return m.group(3) != null ? new String[] {m.group(3), null} : new String[] {null, m.group(4)};
    }

    /** 0 a cell, 1 whole rows, 2 whole columns. */
    private static int kind(String[] p) {
        return p[0] != null && p[1] != null ? 0 : p[0] != null ? 1 : 2;
    }

    /** The A1 text of one reference part; a lone row or column becomes "5:5" unless paired. */
    private static String a1(String[] p, int row, int col, boolean paired) {
        String r = p[0] == null ? null : line(p[0], row, ROWS, false);
        String c = p[1] == null ? null : line(p[1], col, COLUMNS, true);
        if (r != null && c != null) {
            // Column letters go before the row number: R2C3 gives $C$2.
            return c + r;
        }
        String one = r != null ? r : c;
        return paired ? one : one + ":" + one;
    }

    private static String line(String part, int base, int size, boolean column) {
        int index;
        boolean relative = part.isEmpty() || part.startsWith("[");
        if (relative) {
            int d = part.isEmpty() ? 0 : Integer.parseInt(part.substring(1, part.length() - 1));
            // Relative parts wrap around the grid: R[-1] from row index 0 gives index 65535,
            // written as row 65536.
            index = Math.floorMod(base + d, size);
        } else {
            // Absolute R1C1 numbers are 1-based; the index is 0-based.
            index = Integer.parseInt(part) - 1;
        }
        String text = column ? CellReference.convertNumToColString(index) : String.valueOf(index + 1);
        return relative ? text : "$" + text;
    }

    private static int endOfQuoted(String text, int start) {
        char q = text.charAt(start);
        int i = start + 1;
        while (i < text.length()) {
            if (text.charAt(i) == q) {
                // A doubled quote stands for one quote inside; an unclosed quote runs to the end.
                if (i + 1 < text.length() && text.charAt(i + 1) == q) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return text.length();
    }

    private static boolean isWordChar(char c) {
        // Characters that can be part of names, so a reference is only read where a word starts.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' || c == '?';
    }
}
