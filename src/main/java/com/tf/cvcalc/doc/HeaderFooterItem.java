package com.tf.cvcalc.doc;

/**
 * One piece of a header or footer section: literal text, a field (page, date, sheet name, …) or a
 * formatting switch (font, size, style, colour), as the "&amp;" codes of a header text hold them.
 */
public class HeaderFooterItem {

    /**
     * PAGE to PICTURE must stay 1 to 8, since getCode reads their letter from FIELDS at type - 1.
     */
    public static final int TEXT = 0;
    public static final int PAGE = 1;
    public static final int PAGES = 2;
    public static final int DATE = 3;
    public static final int TIME = 4;
    public static final int PATH = 5;
    public static final int FILE = 6;
    public static final int SHEET = 7;
    public static final int PICTURE = 8;
    /** Font name and style, text "name,style". */
    public static final int FONT = 9;
    /** Font size in points, text the digits. */
    public static final int SIZE = 10;
    /** A style switch, text its code letter: B, I, U, E, S, X, Y, O or H. */
    public static final int STYLE = 11;
    /** Font colour, text "RRGGBB". */
    public static final int COLOR = 12;

    /** The code letters of the fields, by type. */
    static final String FIELDS = "PNDTZFAG";

    private final int type;
    private final String text;

    public HeaderFooterItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    /** The literal text, or the argument of a font, size, style or colour item; null for fields. */
    public String getText() {
        return text;
    }

    /** The item as header code, e.g. "&amp;P", "&amp;\"Arial,Bold\"", or text with "&amp;" doubled. */
    public String getCode() {
        switch (type) {
            case TEXT:
                // A literal ampersand would start a code, so "A&B" is written as "A&&B".
                return text.replace("&", "&&");
            case FONT:
                return "&\"" + text + '"';
            case SIZE:
                return '&' + text;
            case STYLE:
                return '&' + text;
            case COLOR:
                return "&K" + text;
            default:
                // PAGE (1) gives FIELDS.charAt(0), 'P'. A type below 1 or above 12 is out of the
                // string's range and throws StringIndexOutOfBoundsException.
                return "&" + FIELDS.charAt(type - 1);
        }
    }

    public String toString() {
        return getCode();
    }
}
