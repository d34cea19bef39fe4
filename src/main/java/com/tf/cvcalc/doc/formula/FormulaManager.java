package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.Workbook;

import java.util.Locale;

/**
 * The formula service of a workbook: its parser (text to tokens) and its converter (tokens to
 * text). The manager writes either A1 or R1C1 text; the parser reads the notation each call
 * names (the reference-list parse reads the manager's). Function names are the English ones of
 * Apache POI's parser and renderer; a function that is no built-in one is an add-in function.
 *
 * <p>The mode byte that callers pass says what kind of formula the tokens are, not the
 * notation: the same modes are written as A1 for XLSX and as R1C1 for SpreadsheetML.
 */
public class FormulaManager {

    /** A cell formula: its relative references are relative to its cell. */
    public static final byte CELL = 100;
    /** A defined name's formula: a reference without a sheet names the name's own sheet. */
    public static final byte NAME = 105;
    /** A chart series formula: a reference without a sheet names the chart's sheet. */
    public static final byte CHART = 0x6A;

    private final Workbook workbook;
    private final FormulaContext context;
    private final boolean r1c1;
    private FormulaParser parser;
    private FormulaWriter converter;

    /**
     * @param context the place parsed text belongs to when a call names no sheet
     * @param r1c1 true to write R1C1 text, false for A1
     * @param locale the locale of the function names; only English names are known
     */
    public FormulaManager(Workbook workbook, FormulaContext context, boolean r1c1, Locale locale) {
        this.workbook = workbook;
        this.context = context;
        this.r1c1 = r1c1;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public FormulaContext getContext() {
        return context;
    }

    public FormulaParser getParser() {
        // Made on first use and kept, so every caller shares one parser; the converter below is
        // kept the same way.
        if (parser == null) {
            parser = new FormulaParser(this);
        }
        return parser;
    }

    public FormulaConverter getConverter() {
        if (converter == null) {
            // A null book-name resolver makes the writer name external books by file name; the
            // notation is fixed when the manager is made.
            converter = new FormulaWriter(workbook, null, r1c1);
        }
        return converter;
    }

    /**
     * Package-private: the reference-list parse reads it to pick the notation, since that call
     * names none.
     */
    boolean isR1C1() {
        return r1c1;
    }
}
