package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.Workbook;

import java.util.Map;

/**
 * Names external books by the numbers of the parts they are written to (XLSX externalLinkN),
 * which the map gives for the index of each book in the workbook's external book list; a book
 * without a part keeps its file name.
 */
public class ExternalRefResolver implements BookNameResolver {

    private final Workbook book;
    private final Map partNumbers;

    /** @param partNumbers Integer book index to Integer part number; filled as parts are written */
    public ExternalRefResolver(Workbook book, Map partNumbers) {
        this.book = book;
        this.partNumbers = partNumbers;
    }

    public String getBookName(int bookIndex) {
        // The index is boxed to an Integer, so the map's keys must be Integers; a Long or Short
        // key never matches.
        Object number = partNumbers.get(bookIndex);
        // A book without a part number keeps its file name.
        return number != null ? number.toString()
                : book.getExternalBooks().getBook(bookIndex).getFileName();
    }
}
