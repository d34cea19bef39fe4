package com.tf.cvcalc.doc.chart;

import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesNameRecord;

import org.apache.poi.util.LittleEndian;
import org.apache.poi.util.StringUtil;

/**
 * A text of a chart (a BIFF8 ATTACHEDLABEL block): a title, an axis title, a data label or a
 * default text, with its text properties, its own text if any, its frame and, for a data label,
 * the separator and whether the series name is shown (DataLabExtContents).
 */
public class DataLabelInfo extends ChartGroup {

    private static final String DEFAULT_SEPARATOR = ", ";

    private final DataLabelRecord textFormat;
    private SeriesNameRecord richText;
    /**
     * This stays ", " unless a DataLabExtContents record gives a non-empty separator.
     */
    private String separator = DEFAULT_SEPARATOR;
    private boolean showSeriesName;

    public DataLabelInfo(DataLabelRecord textFormat) {
        this.textFormat = textFormat;
    }

    /** The text properties, and for a data label what it shows. */
    public DataLabelRecord getTextFormat() {
        return textFormat;
    }

    /** The text of its own (the SeriesText of the block), or null if the text is generated. */
    public SeriesNameRecord getRichText() {
        return richText;
    }

    public void setRichText(SeriesNameRecord richText) {
        this.richText = richText;
    }

    /**
     * Takes the options of a DataLabExtContents record body: the series-name flag and the
     * separator (an empty one keeps the default).
     */
    public void setExtContents(byte[] data) {
        // The body starts with a 12-byte frt header. The option flags follow at offset 12, with
        // the series-name flag in bit 0, and the separator string comes after them.
        showSeriesName = (LittleEndian.getUShort(data, 12) & 1) != 0;
        // The length counts characters, not bytes, so a UTF-16LE separator takes twice as many
        // bytes.
        int length = LittleEndian.getUShort(data, 14);
        // An empty separator keeps the value already set, which is the default on the first call.
        if (length > 0) {
            // Bit 0 of the byte at offset 16 marks UTF-16LE; otherwise each character takes one
            // byte. The characters start at offset 17.
            separator = (data[16] & 1) != 0 ? StringUtil.getFromUnicodeLE(data, 17, length)
                    : StringUtil.getFromCompressedUnicode(data, 17, length);
        }
    }

    /** The text between the items a data label shows. */
    public String getSeparator() {
        return separator;
    }

    /** True if a data label shows the series name. */
    public boolean isShowSeriesName() {
        return showSeriesName;
    }
}
