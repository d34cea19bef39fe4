package com.tf.cvcalc.doc;

import org.apache.poi.ss.formula.SheetNameFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbook's extern sheet table (BIFF8 EXTERNSHEET): the sheet ranges that 3D references
 * and external names point at by index.
 */
public class ExternSheetTable {

    private final Workbook workbook;
    private final List<Xti> entries = new ArrayList<>();

    public ExternSheetTable(Workbook workbook) {
        this.workbook = workbook;
    }

    /** Empties the table and makes room for the entries of an EXTERNSHEET record. */
    public void setSize(int size) {
        // Slots are filled with null so that set can place entries by index; List.set throws on a
        // slot that does not exist yet.
        entries.clear();
        for (int i = 0; i < size; i++) {
            entries.add(null);
        }
    }

    public void set(int index, Xti xti) {
        // A null entry throws here.
        xti.setWorkbook(workbook);
        entries.set(index, xti);
    }

    /** The index of the entry for the book's sheets, added at the end if there is none yet. */
    public int add(int bookIndex, int firstSheet, int lastSheet) {
        Xti xti = new Xti(bookIndex, firstSheet, lastSheet);
        // Found with Xti.equals; null slots left by setSize are passed over.
        int index = entries.indexOf(xti);
        if (index < 0) {
            xti.setWorkbook(workbook);
            entries.add(xti);
            index = entries.size() - 1;
        }
        return index;
    }

    /** The entry at the index, or null for an index out of the table. */
    public Xti get(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public int size() {
        return entries.size();
    }

    /**
     * The sheet part of a 3D reference through the entry, as formula text without the '!':
     * "Sheet1", "'My Sheet'", "Sheet1:Sheet3"; "#REF" when the entry or its sheets are unknown.
     */
    public String getSheetName(int index) {
        Xti xti = get(index);
        // The range check comes first because ExternalBookList.getBook throws for an index out of
        // the list.
        if (xti == null || xti.getBookIndex() < 0
                || xti.getBookIndex() >= workbook.getExternalBooks().size()) {
            return "#REF";
        }
        ExternalBook book = workbook.getExternalBooks().getBook(xti.getBookIndex());
        String first = book.getSheetName(xti.getFirstSheet());
        String last = book.getSheetName(xti.getLastSheet());
        if (first == null || last == null) {
            return "#REF";
        }
        if (first.equals(last)) {
            return SheetNameFormatter.format(first);
        }
        String a = SheetNameFormatter.format(first);
        String b = SheetNameFormatter.format(last);
        // If either name needs quotes, the whole range is quoted once with inner quotes doubled:
        // My Sheet to Data gives 'My Sheet:Data'.
        if (a.startsWith("'") || b.startsWith("'")) {
            return "'" + first.replace("'", "''") + ":" + last.replace("'", "''") + "'";
        }
        return a + ":" + b;
    }
}
