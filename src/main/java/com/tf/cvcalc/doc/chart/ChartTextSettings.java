package com.tf.cvcalc.doc.chart;

/**
 * The default text of a chart (BIFF8 DefaultText record for all text, with its label block),
 * which gives the font of the texts that have none of their own.
 */
public class ChartTextSettings {

    private final DataLabelInfo textInfo;

    /**
     * The text block is fixed at construction and cannot be replaced.
     */
    public ChartTextSettings(DataLabelInfo textInfo) {
        this.textInfo = textInfo;
    }

    public DataLabelInfo getTextInfo() {
        return textInfo;
    }
}
