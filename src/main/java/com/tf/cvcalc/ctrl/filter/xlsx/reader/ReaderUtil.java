package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.doc.CellRange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Value conversions of SpreadsheetML and small helpers for reading its elements.
 */
public final class ReaderUtil {

    /**
     * Matches exactly four hex digits between "_x" and "_"; any other text is left as it stands.
     */
    private static final Pattern ESCAPE = Pattern.compile("_x([0-9A-Fa-f]{4})_");

    private ReaderUtil() {
    }

    /** An xsd:boolean: "1" and "true" are true; anything else, null included, is false. */
    public static boolean parseBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** Decodes the _xHHHH_ escapes of characters XML cannot hold (_x000D_ is a CR). */
    public static String decodeString(String value) {
        // Fast path: without "_x" there is nothing to decode, so the same string (or null) is
        // returned.
        if (value == null || value.indexOf("_x") < 0) {
            return value;
        }
        Matcher m = ESCAPE.matcher(value);
        StringBuilder out = new StringBuilder(value.length());
        while (m.find()) {
            // quoteReplacement is needed because a decoded '$' or '\' would otherwise be read as a
            // group reference or an escape by appendReplacement.
            m.appendReplacement(out,
                    Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(out).toString();
    }

    /** The 0-based row and column of an A1 cell reference ("$B$2" gives {1, 1}). */
    public static int[] parseCell(String ref) {
        int col = 0;
        int row = 0;
        for (int i = 0; i < ref.length(); i++) {
            char c = Character.toUpperCase(ref.charAt(i));
            if (c >= 'A' && c <= 'Z') {
                // Columns count in base 26 without a zero digit: "A" is 1, "Z" 26, "AB" 1 * 26 + 2
                // = 28, which becomes column 27 after the final minus one.
                col = col * 26 + c - 'A' + 1;
            } else if (c >= '0' && c <= '9') {
                row = row * 10 + c - '0';
            } else if (c != '$') {
                throw new IllegalArgumentException("Not a cell reference: " + ref);
            }
        }
        return new int[] {row - 1, col - 1};
    }

    /** The range of an A1 reference: "B2:C4", or one cell "B2". */
    public static CellRange parseRange(String ref) {
        int colon = ref.indexOf(':');
        int[] first = parseCell(colon < 0 ? ref : ref.substring(0, colon));
        // A single cell gives a range whose first and last cell are the same array.
        int[] last = colon < 0 ? first : parseCell(ref.substring(colon + 1));
        return new CellRange(first[0], first[1], last[0], last[1]);
    }

    /** The attribute's value, or null when the element does not have it. */
    public static String attr(Element e, String name) {
        // hasAttribute is checked because DOM getAttribute gives "" for a missing attribute, and
        // callers tell absent from empty by null.
        return e != null && e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** The child elements with the local name, in order; none for a null parent. */
    public static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // getLocalName is null for nodes built without namespace awareness, and such nodes
            // never match.
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The first child element with the local name, or null. */
    public static Element child(Element parent, String localName) {
        List<Element> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Lightens (tint above 0) or darkens (below 0) an RGB colour by the tint of a SpreadsheetML
     * colour, which changes its luminance in HLS.
     */
    public static int applyTint(int rgb, double tint) {
        float[] rgbOut = new float[3];
        // Bits above the low 24, such as alpha, are ignored.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2;
        float d = max - min;
        // A grey (max equals min) has no saturation or hue, which also keeps d from being a
        // divisor of zero.
        float s = d == 0 ? 0 : d / (1 - Math.abs(2 * l - 1));
        // Hue is kept in sextants, 0 to below 6, not degrees; the +6 and % 6 turn a negative red
        // hue into its positive equivalent.
        float h = d == 0 ? 0 : max == r ? ((g - b) / d + 6) % 6 : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
        // Darkening scales luminance toward 0 and lightening moves it toward 1: l = 0.5 with tint
        // 0.4 gives 0.5 * 0.6 + 0.4 = 0.7, and tint -0.25 gives 0.375.
        l = (float) (tint < 0 ? l * (1 + tint) : l * (1 - tint) + tint);
        float c = (1 - Math.abs(2 * l - 1)) * s;
        float x = c * (1 - Math.abs(h % 2 - 1));
        float m = l - c / 2;
        // h is below 6, so the sector is 0 to 5.
        int sector = (int) h;
        rgbOut[0] = sector == 0 || sector == 5 ? c : sector == 1 || sector == 4 ? x : 0;
        rgbOut[1] = sector == 1 || sector == 2 ? c : sector == 0 || sector == 3 ? x : 0;
        rgbOut[2] = sector == 3 || sector == 4 ? c : sector == 2 || sector == 5 ? x : 0;
        int out = 0;
        for (float v : rgbOut) {
            // Clamping before rounding keeps float error from spilling into the next byte; red
            // ends in the highest byte.
            out = (out << 8) | Math.round(Math.max(0, Math.min(1, v + m)) * 255);
        }
        return out;
    }
}
