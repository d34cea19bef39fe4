package com.tf.cvcalc.doc.chart.rec;

import org.apache.poi.util.StringUtil;

/**
 * A text of a chart: the name of a series or the text of a title or label (BIFF8 SeriesText
 * record, 0x100D).
 */
public class SeriesNameRecord {

    private final String text;

    /** The text of a SeriesText record body: 2 reserved bytes, then a short unicode string. */
    public SeriesNameRecord(byte[] data) {
        // A character count, not a byte count.
        int length = data[2] & 0xFF;
        // Bit 1 of byte 3 set means two bytes a character: length 5 reads 10 bytes from offset 4,
        // otherwise 5.
        text = (data[3] & 1) != 0 ? StringUtil.getFromUnicodeLE(data, 4, length)
                : StringUtil.getFromCompressedUnicode(data, 4, length);
    }

    public String getText() {
        return text;
    }

    /** The number of characters of the text. */
    public int getLength() {
        return text.length();
    }
}
