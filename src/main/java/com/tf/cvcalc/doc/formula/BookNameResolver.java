package com.tf.cvcalc.doc.formula;

/**
 * Names the external books that the references of written formulas point into: the text
 * between the square brackets of "[1]Sheet1!A1".
 */
public interface BookNameResolver {

    /** The text for the book at the index of the workbook's external book list. */
    String getBookName(int bookIndex);
}
