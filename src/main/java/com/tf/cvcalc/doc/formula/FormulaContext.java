package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.ExternalBookList;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Xti;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.EvaluationName;
import org.apache.poi.ss.formula.EvaluationWorkbook;
import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.SheetIdentifier;
import org.apache.poi.ss.formula.SheetRangeIdentifier;
import org.apache.poi.ss.formula.ptg.Area3DPtg;
import org.apache.poi.ss.formula.ptg.NamePtg;
import org.apache.poi.ss.formula.ptg.NameXPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Ref3DPtg;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Table;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;

/**
 * The place a formula belongs to: a workbook, and the sheet (-1 for the workbook itself, as for
 * a workbook-level name). It gives the formula parser and renderer of Apache POI the workbook's
 * sheets, defined names, external books and extern sheet table; references to other sheets
 * get entries of that table, references into other books books of its external book list.
 */
public class FormulaContext implements FormulaParsingWorkbook, FormulaRenderingWorkbook {

    protected final Workbook workbook;
    private final int sheetIndex;

    public FormulaContext(Workbook workbook) {
        // -1 puts the formula at workbook level, as a workbook-level name is.
        this(workbook, -1);
    }

    public FormulaContext(Workbook workbook, int sheetIndex) {
        this.workbook = workbook;
        this.sheetIndex = sheetIndex;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /** The sheet of the formula, or -1. */
    public int getSheetIndex() {
        return sheetIndex;
    }

    // ---------------------------------------------------------------- parsing

    public EvaluationName getName(String name, int sheet) {
        DefinedNameTable names = workbook.getDefinedNames();
        // A name scoped to the given sheet wins over a workbook-level name of the same text; a
        // negative sheet looks only at workbook-level names.
        DefinedName n = sheet >= 0 ? names.findInSheet(name, sheet) : null;
        if (n == null) {
            n = names.find(name);
        }
        // The position in the table becomes the NamePtg index, so tokens stay valid only while
        // that position holds.
        return n == null ? null : new NameEntry(n, names.indexOf(n));
    }

    /** Names are not created while parsing: an unknown name is an error. */
    public Name createName() {
        // Throwing here stops the parser from making up names it does not know.
        throw new FormulaParseException("Unknown name");
    }

    public Table getTable(String name) {
        // No tables are known, so every table name finds nothing.
        return null;
    }

    /**
     * A name of an external book ("[1]!Total"), which is added to the book's names when it is not
     * known yet, or a function that is no built-in one: an add-in function, which is added to the
     * add-in names (and the add-in book to the external books) when it is not known yet.
     */
    public Ptg getNameXPtg(String name, SheetIdentifier sheet) {
        ExternalBookList books = workbook.getExternalBooks();
        if (sheet != null && sheet.getBookName() != null) {
            int book = books.indexOfName(sheet.getBookName());
            DefinedNameTable names = books.getBook(book).getDefinedNames();
            DefinedName n = names.find(name);
            // Sheets -2, -2 make an extern sheet entry for the book as a whole, not one of its
            // sheets, as a book-level name needs.
            return new NameXPtg(workbook.getExternSheetTable().add(book, -2, -2),
                    n != null ? names.indexOf(n) : names.add(new DefinedName(name, null, (short) 0)));
        }
        DefinedNameTable addIns = workbook.getAddInNames();
        DefinedName n = addIns.find(name);
        // An unknown add-in function is likewise added once, and reused after that.
        int index = n != null ? addIns.indexOf(n) : addIns.add(new DefinedName(name, null, (short) 0));
        int book = -1;
        // Takes the first add-in book; the loop ends as soon as book is no longer negative.
        for (int b = 0; b < books.size() && book < 0; b++) {
            book = books.getBook(b).isAddIn() ? b : -1;
        }
        // With no add-in book yet, one is created, so every add-in function shares a single book.
        if (book < 0) {
            ExternalBook addIn = new ExternalBook(workbook);
            addIn.setAddIn(true);
            book = books.add(addIn);
        }
        return new NameXPtg(workbook.getExternSheetTable().add(book, -2, -2), index);
    }

    public Ptg get3DReferencePtg(CellReference cell, SheetIdentifier sheet) {
        return new Ref3DPtg(cell, externSheetIndex(sheet));
    }

    public Ptg get3DReferencePtg(AreaReference area, SheetIdentifier sheet) {
        return new Area3DPtg(area, externSheetIndex(sheet));
    }

    public int getExternalSheetIndex(String sheetName) {
        // A single sheet is a range whose first and last sheets are the same.
        return externSheetIndex(null, sheetName, sheetName);
    }

    public int getExternalSheetIndex(String bookName, String sheetName) {
        return externSheetIndex(bookName, sheetName, sheetName);
    }

    /** The bounds of the BIFF8 sheet, which the token form shares. */
    public SpreadsheetVersion getSpreadsheetVersion() {
        return SpreadsheetVersion.EXCEL97;
    }

    private int externSheetIndex(SheetIdentifier sheet) {
        // A sheet range such as "Sheet1:Sheet3!A1" gives its two ends; a single sheet stands for
        // both ends.
        String first = sheet instanceof SheetRangeIdentifier
                ? ((SheetRangeIdentifier) sheet).getFirstSheetIdentifier().getName()
                : sheet.getSheetIdentifier().getName();
        String last = sheet instanceof SheetRangeIdentifier
                ? ((SheetRangeIdentifier) sheet).getLastSheetIdentifier().getName() : first;
        return externSheetIndex(sheet.getBookName(), first, last);
    }

    private int externSheetIndex(String bookName, String first, String last) {
        if (bookName == null) {
            // Both sheets must exist in this workbook; a missing one is a parse error that names
            // it.
            int a = workbook.getSheetIndex(first);
            int b = workbook.getSheetIndex(last);
            if (a < 0 || b < 0) {
                throw new FormulaParseException("No sheet named " + (a < 0 ? first : last));
            }
            return workbook.getSheetRefIndex(a, b);
        }
        int book = workbook.getExternalBooks().indexOfName(bookName);
        ExternalBook b = workbook.getExternalBooks().getBook(book);
        // Sheet names new to the external book are added to it, so a reference can name sheets the
        // book did not list.
        return workbook.getExternSheetTable().add(book, b.addSheetName(first), b.addSheetName(last));
    }

    // ---------------------------------------------------------------- rendering

    /** The book and sheet of an entry into another book, or null for one into this workbook. */
    public EvaluationWorkbook.ExternalSheet getExternalSheet(int externSheetIndex) {
        Xti xti = workbook.getExternSheetTable().get(externSheetIndex);
        // Null tells the POI renderer to write a local reference with its sheet name alone.
        if (xti == null || xti.isLocal()) {
            return null;
        }
        ExternalBook book = workbook.getExternalBooks().getBook(xti.getBookIndex());
        return new EvaluationWorkbook.ExternalSheetRange(book.getFileName(),
                book.getSheetName(xti.getFirstSheet()), book.getSheetName(xti.getLastSheet()));
    }

    public String getSheetFirstNameByExternSheet(int externSheetIndex) {
        Xti xti = workbook.getExternSheetTable().get(externSheetIndex);
        // An entry missing from the table renders as an empty sheet name.
        return xti == null ? "" : sheetName(xti.getFirstSheet());
    }

    public String getSheetLastNameByExternSheet(int externSheetIndex) {
        Xti xti = workbook.getExternSheetTable().get(externSheetIndex);
        return xti == null ? "" : sheetName(xti.getLastSheet());
    }

    private String sheetName(int index) {
        // Out-of-range indexes, such as the -2 of a book-level entry, render as an empty name.
        return index >= 0 && index < workbook.getSheetCount() ? workbook.getSheet(index).getName()
                : "";
    }

    /** The name an external-name token points at, with its book ("[Book.xls]!Total"). */
    public String resolveNameXText(NameXPtg ptg) {
        return resolveNameXText(ptg, null);
    }

    /** The same, with the book named by books ("[1]!Total"); by its file name where books is null. */
    public String resolveNameXText(NameXPtg ptg, BookNameResolver books) {
        Xti xti = workbook.getExternSheetTable().get(ptg.getSheetRefIndex());
        if (xti == null) {
            // An entry missing from the table renders as #REF!.
            return "#REF!";
        }
        ExternalBook book = workbook.getExternalBooks().getBook(xti.getBookIndex());
        // Add-in functions keep their names in the workbook's add-in list, not in the add-in book.
        DefinedNameTable names = book.isAddIn() ? workbook.getAddInNames() : book.getDefinedNames();
        // A name index outside the table renders as #REF! too.
        if (ptg.getNameIndex() < 0 || ptg.getNameIndex() >= names.size()) {
            return "#REF!";
        }
        String name = names.get(ptg.getNameIndex()).getName();
        // Names of this workbook or of an add-in render bare; only an external book gets the
        // bracketed prefix, "[1]!Total" with books and "[Book.xls]!Total" without.
        return !book.isExternalBook() ? name
                : "[" + (books != null ? books.getBookName(xti.getBookIndex()) : book.getFileName()) + "]!" + name;
    }

    public String getNameText(NamePtg ptg) {
        DefinedNameTable names = workbook.getDefinedNames();
        // An index past the end of the table renders as #NAME?.
        return ptg.getIndex() < names.size() ? names.get(ptg.getIndex()).getName() : "#NAME?";
    }

    /** A defined name as the POI parser sees it. */
    private static final class NameEntry implements EvaluationName {

        private final DefinedName name;
        private final int index;

        NameEntry(DefinedName name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getNameText() {
            return name.getName();
        }

        public boolean isFunctionName() {
            // Defined names are never functions here; add-in functions go through getNameXPtg.
            return false;
        }

        public boolean hasFormula() {
            return name.getFormula() != null;
        }

        public Ptg[] getNameDefinition() {
            try {
                // A formula that cannot be turned into tokens gives an empty definition, so the
                // parse goes on.
                return PtgTypes.toPtgs(name.getFormula());
            } catch (FormulaException e) {
                return Ptg.EMPTY_PTG_ARRAY;
            }
        }

        public boolean isRange() {
            // Any name with a formula counts as a range, whatever the formula holds.
            return hasFormula();
        }

        public NamePtg createPtg() {
            return new NamePtg(index);
        }
    }
}
