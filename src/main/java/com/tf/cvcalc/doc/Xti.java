package com.tf.cvcalc.doc;

/**
 * An entry of the extern sheet table (BIFF8 XTI): a book of the workbook's external book list
 * and the first and last of its sheets that a 3D reference spans.
 */
public class Xti {

    private final int bookIndex;
    private final int firstSheet;
    private final int lastSheet;
    /**
     * Not part of equals or hashCode, so entries for the same book and sheets are equal whichever
     * workbook they are set on.
     */
    private Workbook workbook;

    public Xti(int bookIndex, int firstSheet, int lastSheet) {
        this.bookIndex = bookIndex;
        this.firstSheet = firstSheet;
        this.lastSheet = lastSheet;
    }

    void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    /** The index of the book in the workbook's external book list. */
    public int getBookIndex() {
        return bookIndex;
    }

    public int getFirstSheet() {
        return firstSheet;
    }

    public int getLastSheet() {
        return lastSheet;
    }

    /** Whether the entry refers to sheets of the workbook itself. */
    public boolean isLocal() {
        // Without a workbook, or with a book index outside the list, the entry counts as not local
        // rather than throwing.
        return workbook != null && bookIndex >= 0 && bookIndex < workbook.getExternalBooks().size()
                && workbook.getExternalBooks().getBook(bookIndex).isSelfReference();
    }

    public boolean equals(Object o) {
        return o instanceof Xti && ((Xti) o).bookIndex == bookIndex
                && ((Xti) o).firstSheet == firstSheet && ((Xti) o).lastSheet == lastSheet;
    }

    public int hashCode() {
        // Combines the three fields as equals compares them: book 0, sheets 2..3 gives
        // (0*31+2)*31+3 = 65.
        return (bookIndex * 31 + firstSheet) * 31 + lastSheet;
    }

    public String toString() {
        return "XTI book " + bookIndex + " sheets " + firstSheet + ".." + lastSheet;
    }
}
