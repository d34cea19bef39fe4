package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A text filter conditional format: a text test and its values.
 */
public class TextFilterFormat extends ConditionalFormat {

    private int filterType;
    private boolean equal;
    private boolean caseSensitive;
    private final List<TextFilterItem> items = new ArrayList<>();

    public TextFilterFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return TEXT_FILTER;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setEqual(boolean equal) {
        this.equal = equal;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void addItem(TextFilterItem item) {
        items.add(item);
    }
}
