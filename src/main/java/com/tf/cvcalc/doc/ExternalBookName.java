package com.tf.cvcalc.doc;

/**
 * The encoded name of an external workbook as a BIFF5 EXTERNSHEET record holds it
 * ("[path]sheet" or a plain sheet name).
 */
public class ExternalBookName {

    /**
     * Kept encoded; ExternalBook.setBookName turns the whole text into a path.
     */
    private String text;

    public ExternalBookName(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
