package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * An icon set conditional format: the icon set, whether only the icons show, whether their order
 * is reversed, and the threshold of each icon.
 */
public class IconSetFormat extends ConditionalFormat {

    private int iconSet;
    private boolean iconOnly;
    private boolean reverse;
    /**
     * One threshold per icon, in the order the icons were added.
     */
    private final List<TextFilterItem> items = new ArrayList<>();

    public IconSetFormat(Workbook workbook) {
        super(workbook);
    }

    public int getType() {
        return ICON_SET;
    }

    public void setIconSet(int iconSet) {
        this.iconSet = iconSet;
    }

    public void setIconOnly(boolean iconOnly) {
        this.iconOnly = iconOnly;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /** Adds the threshold of the next icon. */
    public void addItem(TextFilterItem item) {
        items.add(item);
    }

    public int getIconSet() {
        return iconSet;
    }

    public boolean isIconOnly() {
        return iconOnly;
    }

    public boolean isReverse() {
        return reverse;
    }

    public List<TextFilterItem> getItems() {
        // This is the live list, not a copy, so changes made through it change the format.
        return items;
    }
}
