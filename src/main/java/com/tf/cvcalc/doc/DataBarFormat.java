package com.tf.cvcalc.doc;

/**
 * A data bar conditional format.
 */
public class DataBarFormat extends ConditionalFormat {

    public DataBarFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return DATA_BAR;
    }
}
