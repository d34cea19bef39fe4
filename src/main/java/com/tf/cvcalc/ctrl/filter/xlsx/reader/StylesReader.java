/*
 * Reads the styles part whole and fills the owner's workbook in one pass, in the order palette,
 * number formats, fonts, fills, borders and cell formats. Fills and borders are first gathered
 * into lists indexed by their position in the file, and each xf then picks its fill and border by
 * id from those lists. Colours go through the owner's getColorIndex, so the owner's theme colours
 * must already be set; the workbook reader reads the theme before this part. The file-to-workbook
 * cell format index map is handed back to the owner, and toFont is also used by the shared-strings
 * reader for rich-text runs.
 */
package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.format.FormatParseException;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.format.NumberFormatTable;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipFile;

/**
 * Reads the styles part into the workbook: the changed palette colours, number formats, fonts,
 * and the cell formats (xf) built from their fills, borders, alignment and protection, whose
 * workbook indexes the cells' style indexes map to. The file's first cell format, that of
 * cells without one, becomes the workbook's default format (0), as its first font becomes font 0.
 */
final class StylesReader extends PartReader implements FormatConstants {

    /**
     * Paired by position with BORDER_CODES, so the two arrays must keep the same length and order;
     * code() falls back to the first entry for a name not listed.
     */
    private static final List<String> BORDERS = Arrays.asList("none", "thin", "medium", "thick",
            "double", "hair", "dotted", "dashed", "mediumDashed", "dashDot", "mediumDashDot",
            "dashDotDot", "mediumDashDotDot", "slantDashDot");
    private static final byte[] BORDER_CODES = {BORDER_NONE, BORDER_THIN, BORDER_MEDIUM,
        BORDER_THICK, BORDER_DOUBLE, BORDER_HAIR, BORDER_DOTTED, BORDER_DASHED,
        BORDER_MEDIUM_DASHED, BORDER_DASH_DOT, BORDER_MEDIUM_DASH_DOT, BORDER_DASH_DOT_DOT,
        BORDER_MEDIUM_DASH_DOT_DOT, BORDER_SLANTED_DASH_DOT};
    private static final List<String> PATTERNS = Arrays.asList("none", "solid", "mediumGray",
            "lightDown", "lightVertical", "lightGrid", "gray0625", "lightUp", "lightHorizontal",
            "gray125", "darkGray", "darkDown", "darkGrid", "lightGray", "darkUp", "lightTrellis",
            "darkVertical", "darkTrellis", "darkHorizontal");
    /**
     * Paired by position with PATTERNS (19 entries each); an unknown patternType takes the first
     * code.
     */
    private static final byte[] PATTERN_CODES = {0, 1, 3, 4, 5, 9, 10, 12, 13, 18, 19, 20, 25, 26,
        28, 34, 37, 40, 45};
    private static final List<String> HORIZONTAL = Arrays.asList("general", "left", "center",
            "right", "fill", "justify", "centerContinuous", "distributed");
    /**
     * readXf maps a horizontal value not listed to index 0, which is general.
     */
    private static final int[] HORIZONTAL_CODES = {H_GENERAL, H_LEFT, H_CENTER, H_RIGHT, H_FILL,
        H_JUSTIFY, H_CENTER_ACROSS, H_DISTRIBUTED};
    private static final List<String> VERTICAL = Arrays.asList("top", "center", "bottom",
            "justify", "distributed");
    /**
     * An absent vertical gives V_BOTTOM in readXf, but a value not in VERTICAL falls to index 0,
     * which is top.
     */
    private static final int[] VERTICAL_CODES = {V_TOP, V_CENTER, V_BOTTOM, V_JUSTIFY,
        V_DISTRIBUTED};
    private static final List<String> UNDERLINES = Arrays.asList("none", "single", "double",
            "singleAccounting", "doubleAccounting");
    /**
     * In toFont, a font without a u child maps to "none", and a u child without val maps to
     * "single".
     */
    private static final byte[] UNDERLINE_CODES = {UNDERLINE_NONE, UNDERLINE_SINGLE,
        UNDERLINE_DOUBLE, UNDERLINE_SINGLE_ACCOUNTING, UNDERLINE_DOUBLE_ACCOUNTING};
    /** The sides of a border element in the order of {@link #readBorder}'s result. */
    private static final String[] SIDES = {"top", "bottom", "left", "right", "diagonal"};

    /**
     * Supplies the workbook and the colour mapping, and receives the cell format index map.
     */
    private final WorkbookPartReader owner;

    StylesReader(WorkbookPartReader owner, ZipFile source, String path) {
        super(source, path);
        this.owner = owner;
    }

    @Override
    public void read() throws XlsxReadException {
        Element styles = readDocument(partPath);
        Workbook book = owner.getWorkbook();
        // child and children take a null parent, so a file without colors or indexedColors yields
        // an empty list and leaves the palette alone.
        List<Element> palette = ReaderUtil.children(
                ReaderUtil.child(ReaderUtil.child(styles, "colors"), "indexedColors"), "rgbColor");
        // Only file entries 8 to 63 are applied; with ten rgbColor entries, indexes 8 and 9
        // change.
        for (int i = 8; i < Math.min(64, palette.size()); i++) {
            String rgb = ReaderUtil.attr(palette.get(i), "rgb");
            if (rgb != null) {
                // Only the last six hex digits are kept, so ARGB "FFFF0000" gives 0xFF0000.
                book.getPalette().setColor(ColorIndexConverter.toModelIndex(i),
                        Integer.parseInt(rgb.substring(rgb.length() - 6), 16));
            }
        }
        NumberFormatTable formats = book.getFormatTable();
        for (Element e : ReaderUtil.children(ReaderUtil.child(styles, "numFmts"), "numFmt")) {
            String code = e.getAttribute("formatCode");
            try {
                NumberFormat format = new NumberFormat();
                format.apply(code, formats.resolve(code));
                formats.set(Integer.parseInt(e.getAttribute("numFmtId")), format);
            } catch (FormatParseException ex) {
                // The id stays unset in the table, and the cells that name it fall back to
                // General.
                DebugLog.log(DebugCategory.CALC, "Number format " + code + " taken as General", ex);
            }
        }
        List<Element> fonts = ReaderUtil.children(ReaderUtil.child(styles, "fonts"), "font");
        // File font i goes to workbook slot i, so an xf's fontId needs no mapping; font 0 also
        // becomes the base that toFont reads for later runs.
        for (int i = 0; i < fonts.size(); i++) {
            book.getFontTable().set(i, toFont(owner, properties(fonts.get(i))));
        }
        List<byte[]> fills = new ArrayList<>();
        for (Element e : ReaderUtil.children(ReaderUtil.child(styles, "fills"), "fill")) {
            // A fill without patternFill gets a null element, which gives the first pattern code
            // with both automatic colours.
            fills.add(readFill(ReaderUtil.child(e, "patternFill")));
        }
        List<byte[]> borders = new ArrayList<>();
        for (Element e : ReaderUtil.children(ReaderUtil.child(styles, "borders"), "border")) {
            borders.add(readBorder(e));
        }
        List<Element> xfs = ReaderUtil.children(ReaderUtil.child(styles, "cellXfs"), "xf");
        int[] indexes = new int[xfs.size()];
        for (int i = 0; i < indexes.length; i++) {
            CellFormat format = readXf(xfs.get(i), fills, borders);
            // File xf 0 replaces workbook format 0, so indexes[0] stays 0; every other xf is
            // appended and indexes[i] keeps the index addFormat returned.
            if (i == 0) {
                book.getCellFormats().set(0, format);
            } else {
                indexes[i] = book.getCellFormats().addFormat(format);
            }
        }
        // Must happen before any sheet is read, since getStyleIndex returns 0 for every xf until
        // this map is set.
        owner.setCellFormats(indexes);
    }

    /** {pattern, foreground, background}. */
    private byte[] readFill(Element pattern) {
        // An absent patternType, or an absent patternFill, counts as "none".
        String type = ReaderUtil.attr(pattern, "patternType");
        Element fg = ReaderUtil.child(pattern, "fgColor");
        Element bg = ReaderUtil.child(pattern, "bgColor");
        // readXf passes these to CellFormat reordered as background, pattern, foreground.
        return new byte[] {code(PATTERNS, PATTERN_CODES, type == null ? "none" : type),
            (byte) owner.getColorIndex(name -> ReaderUtil.attr(fg, name), COLOR_AUTO_FOREGROUND),
            (byte) owner.getColorIndex(name -> ReaderUtil.attr(bg, name), COLOR_AUTO_BACKGROUND)};
    }

    /** Style and colour of the top, bottom, left, right and diagonal lines, then the diagonal flags. */
    private byte[] readBorder(Element border) {
        // Eleven bytes: style then colour for each of the five sides, e.g. left at b[4] and b[5],
        // then the diagonal flags at b[10].
        byte[] b = new byte[SIDES.length * 2 + 1];
        for (int i = 0; i < SIDES.length; i++) {
            Element side = ReaderUtil.child(border, SIDES[i]);
            // Left and right (i 2 and 3) fall back to the start and end elements when the file has
            // no left or right.
            if (side == null && i == 2 || side == null && i == 3) {
                side = ReaderUtil.child(border, i == 2 ? "start" : "end");
            }
            String style = ReaderUtil.attr(side, "style");
            Element color = ReaderUtil.child(side, "color");
            // A missing side or style gives the first border code, and a missing colour gives the
            // automatic foreground.
            b[2 * i] = code(BORDERS, BORDER_CODES, style == null ? "none" : style);
            b[2 * i + 1] = (byte) owner.getColorIndex(name -> ReaderUtil.attr(color, name),
                    COLOR_AUTO_FOREGROUND);
        }
        b[SIDES.length * 2] = (byte) ((ReaderUtil.parseBoolean(ReaderUtil.attr(border, "diagonalDown"))
                ? DIAG_DOWN : 0) | (ReaderUtil.parseBoolean(ReaderUtil.attr(border, "diagonalUp")) ? DIAG_UP : 0));
        return b;
    }

    private CellFormat readXf(Element xf, List<byte[]> fills, List<byte[]> borders) {
        Element align = ReaderUtil.child(xf, "alignment");
        Element protection = ReaderUtil.child(xf, "protection");
        // An absent fillId or borderId reads as 0; an id past the list's end takes these defaults,
        // whose layout matches readFill's and readBorder's results.
        byte[] fill = item(fills, ReaderUtil.attr(xf, "fillId"), new byte[] {PATTERN_NONE,
            COLOR_AUTO_FOREGROUND, COLOR_AUTO_BACKGROUND});
        byte[] b = item(borders, ReaderUtil.attr(xf, "borderId"), new byte[] {0, COLOR_AUTO_FOREGROUND,
            0, COLOR_AUTO_FOREGROUND, 0, COLOR_AUTO_FOREGROUND, 0, COLOR_AUTO_FOREGROUND, 0,
            COLOR_AUTO_FOREGROUND, 0});
        String h = ReaderUtil.attr(align, "horizontal");
        String v = ReaderUtil.attr(align, "vertical");
        String reading = ReaderUtil.attr(align, "readingOrder");
        String locked = ReaderUtil.attr(protection, "locked");
        // numFmtId and fontId are used as the file gives them, since number formats and fonts keep
        // their file ids; indent and rotation default to 0, and locked defaults to true.
        return new CellFormat((short) number(ReaderUtil.attr(xf, "numFmtId")),
                (short) number(ReaderUtil.attr(xf, "fontId")),
                h == null ? H_GENERAL : HORIZONTAL_CODES[Math.max(0, HORIZONTAL.indexOf(h))],
                v == null ? V_BOTTOM : VERTICAL_CODES[Math.max(0, VERTICAL.indexOf(v))],
                ReaderUtil.parseBoolean(ReaderUtil.attr(align, "wrapText")),
                (byte) number(ReaderUtil.attr(align, "indent")),
                (short) number(ReaderUtil.attr(align, "textRotation")),
                ReaderUtil.parseBoolean(ReaderUtil.attr(align, "shrinkToFit")), false,
                b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10],
                fill[2], fill[0], fill[1],
                locked == null || ReaderUtil.parseBoolean(locked),
                ReaderUtil.parseBoolean(ReaderUtil.attr(protection, "hidden")),
                ReaderUtil.parseBoolean(ReaderUtil.attr(xf, "quotePrefix")),
                "1".equals(reading) ? READING_LTR : "2".equals(reading) ? READING_RTL : 0);
    }

    /**
     * A font from the properties of a font element or of a rich-text run (rPr): each child's
     * attributes by the child's local name. What a run leaves out is taken from the workbook's
     * default font.
     */
    static FontRecord toFont(WorkbookPartReader owner, Map<String, Function<String, String>> p) {
        // Only the name and height come from this base; bold, italic, strike, underline, colour
        // and script default to off or automatic.
        FontRecord base = owner.getWorkbook().getFontTable().get(0);
        // A font element names its face in "name", a run's properties in "rFont".
        String name = p.containsKey("name") ? val(p, "name") : val(p, "rFont");
        String size = val(p, "sz");
        String underline = p.containsKey("u") ? val(p, "u") : "none";
        String script = val(p, "vertAlign");
        Function<String, String> color = p.get("color");
        // sz is in points and the height is in twentieths, so sz "11" gives 220 and "10.5" gives
        // 210.
        return new FontRecord(name != null ? name : base.getName(),
                size != null ? (int) Math.round(Double.parseDouble(size) * 20) : base.getHeight(),
                flag(p, "b") ? FontRecord.WEIGHT_BOLD : FontRecord.WEIGHT_NORMAL, flag(p, "i"),
                flag(p, "strike"), code(UNDERLINES, UNDERLINE_CODES, underline == null ? "single" : underline),
                (byte) (color == null ? COLOR_AUTO_FOREGROUND : owner.getColorIndex(color, COLOR_AUTO_FOREGROUND)),
                "superscript".equals(script) ? SCRIPT_SUPER : "subscript".equals(script) ? SCRIPT_SUB : SCRIPT_NONE,
                (byte) number(val(p, "family")), (byte) number(val(p, "charset")));
    }

    /** The children of a font element as {@link #toFont} takes them. */
    private static Map<String, Function<String, String>> properties(Element font) {
        // Each child becomes a lookup of its own attributes; if two children share a local name,
        // the later one wins.
        Map<String, Function<String, String>> p = new HashMap<>();
        for (Node n = font.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                p.put(child.getLocalName(), name -> ReaderUtil.attr(child, name));
            }
        }
        return p;
    }

    private static String val(Map<String, Function<String, String>> p, String child) {
        Function<String, String> attrs = p.get(child);
        // Every property keeps its value in the val attribute.
        return attrs == null ? null : attrs.apply("val");
    }

    /** A boolean property: present without a value, or with a true value. */
    private static boolean flag(Map<String, Function<String, String>> p, String child) {
        // <b/> and <b val="1"/> are bold, <b val="0"/> is not.
        return p.containsKey(child) && (val(p, child) == null || ReaderUtil.parseBoolean(val(p, child)));
    }

    private static byte code(List<String> names, byte[] codes, String name) {
        int i = names.indexOf(name);
        return i < 0 ? codes[0] : codes[i];
    }

    private static int number(String value) {
        // Parsed as a double and truncated, so "2.0" gives 2 and a null value gives 0.
        return value == null ? 0 : (int) Double.parseDouble(value);
    }

    private static byte[] item(List<byte[]> list, String id, byte[] none) {
        int i = number(id);
        // The id goes through number(), so an absent id picks the first item, or the default when
        // the list is empty.
        return i < list.size() ? list.get(i) : none;
    }
}
