package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The books a workbook's formulas refer to, in the order of their BIFF SUPBOOK records; the
 * extern sheet table points into this list.
 */
public class ExternalBookList {

    private final Workbook workbook;
    private final List<ExternalBook> books = new ArrayList<>();

    public ExternalBookList(Workbook workbook) {
        this.workbook = workbook;
    }

    /** Adds the book at the end; returns its index. */
    public int add(ExternalBook book) {
        books.add(book);
        return books.size() - 1;
    }

    /** @throws ArrayIndexOutOfBoundsException for an index out of the list */
    public ExternalBook getBook(int index) {
        if (index < 0 || index >= books.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return books.get(index);
    }

    public int size() {
        return books.size();
    }

    /** The books, in list order. */
    public ExternalBook[] getLinks() {
        return books.toArray(new ExternalBook[0]);
    }

    /** The index of the book, which is added at the end if it is not in the list yet. */
    public int indexOf(ExternalBook book) {
        // ExternalBook does not override equals, so only the same instance is found; an
        // equal-looking book is added again.
        int index = books.indexOf(book);
        return index < 0 ? add(book) : index;
    }

    /** The index of the book that stands for the workbook itself, added if there is none yet. */
    public int getInternalIndex() {
        // Only the first self-reference is used. One is created on the first call, so later calls
        // return the same index.
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).isSelfReference()) {
                return i;
            }
        }
        ExternalBook self = new ExternalBook(workbook);
        self.setSelfReference(true);
        return add(self);
    }

    /**
     * The index of the external book that formula text names in square brackets: "1" is the
     * first external workbook file, other text a file name. A book not known yet is added.
     */
    public int indexOfName(String bookName) {
        if (bookName.matches("\\d+")) {
            int n = Integer.parseInt(bookName);
            for (int i = 0; i < books.size(); i++) {
                // Counts only external file books and skips self and add-in links: with books
                // self, a.xls, b.xls, "2" gives index 2. "0", or a number past the count, falls
                // through to matching the digits as a file name.
                if (books.get(i).isExternalBook() && --n == 0) {
                    return i;
                }
            }
        }
        for (int i = 0; i < books.size(); i++) {
            // Books without a file name never match. A null bookName throws.
            if (bookName.equalsIgnoreCase(books.get(i).getFileName())) {
                return i;
            }
        }
        // An unknown name still gets an index, so a formula can refer to a book that is not
        // loaded.
        ExternalBook book = new ExternalBook(workbook);
        book.setVirtualPath(new VirtualPath(bookName));
        return add(book);
    }
}
