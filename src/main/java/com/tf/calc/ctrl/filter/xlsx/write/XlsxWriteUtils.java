/*
 * Static helpers with no shared state for writing a workbook in the OOXML spreadsheet format. They
 * turn internal numeric codes for borders, fills, alignment, underline, visibility, chart markers
 * and pattern fills into the string tokens the format uses, build A1-style cell references and hex
 * colour strings, and escape control characters in text. The chart predicates and code pickers all
 * read an object's type through resolveChartType, so a category of type 17 defers to each object's
 * own chart type. The rectangle helpers turn drawing anchors into rectangles and convert them
 * between length units through VmlUnits; computeShapeBounds calls toTwipRectangle for chart
 * anchors.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.i18n.LocaleManager;
import com.tf.cvcalc.base.util.LocaleUtils;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.AnchorPosition;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartGroup;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.PointFormat;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.MarkerRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.util.ChartDimensionUtils;
import com.tf.cvcalc.view.chart.ctrl.MarkerStyles;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.RelativeBounds;
import com.tf.drawing.RelativeAnchor;
import com.tf.drawing.openxml.vml.im.LengthUnit;
import com.tf.drawing.openxml.vml.im.VmlUnits;

import java.awt.Rectangle;
import java.util.ArrayList;

public class XlsxWriteUtils {
    /**
     * getDrawingKind returns one of these four values, so callers can switch on them.
     */
    protected static final int KIND_NONE = 0;

    protected static final int KIND_CONNECTOR = 1;

    protected static final int KIND_TWO = 2;

    protected static final int KIND_THREE = 3;

    /**
     * Passed to toBorderStyle, 0x01, 0x02 and 0x03 give thin, medium and thick, while 0x00, 0x04
     * and 0x05 fall to the default and give none.
     */
    public static final byte STYLE_NONE = 0x00;

    public static final byte STYLE_SOLID = 0x01;

    public static final byte STYLE_MEDIUM = 0x02;

    public static final byte STYLE_THICK = 0x03;

    public static final byte STYLE_CODE_FOUR = 0x04;

    /**
     * Holds the same value as STYLE_THICK, so code comparing against either constant can't tell
     * them apart.
     */
    public static final byte STYLE_THICK_ALT = 0x03;

    public static final byte STYLE_CODE_FIVE = 0x05;

    /**
     * Maps a border line code to its border style token by exact match. Codes outside the listed
     * ones, including 0, return "none" rather than an empty string.
     */
    public static String toBorderStyle(byte code) {
        String style = "";

        switch (code) {
        case 1:
            style = "thin";
            break;
        case 2:
            style = "medium";
            break;
        case 3:
            style = "thick";
            break;
        case 10:
            style = "double";
            break;
        case 17:
            style = "hair";
            break;
        case 25:
            style = "dotted";
            break;
        case 33:
            style = "dashed";
            break;
        case 42:
            style = "mediumDashed";
            break;
        case 49:
            style = "dashDot";
            break;
        case 50:
            style = "mediumDashDot";
            break;
        case 57:
            style = "dashDotDot";
            break;
        case 58:
            style = "mediumDashDotDot";
            break;
        case 66:
            style = "slantDashDot";
            break;
        default:
            style = "none";
            break;
        }
        return style;
    }

    /**
     * Maps the fill's pattern code to a pattern type token. There is no default case, so an
     * unlisted code such as 2 returns an empty string, which the caller must handle. A null fill
     * throws before the switch.
     */
    public static String toFillPattern(com.tf.cvcalc.base.format.Fill fill) {
        String pattern = "";

        switch (fill.getPattern()) {
        case 0:
            pattern = "none";
            break;
        case 1:
            pattern = "solid";
            break;
        case 3:
            pattern = "mediumGray";
            break;
        case 4:
            pattern = "lightDown";
            break;
        case 5:
            pattern = "lightVertical";
            break;
        case 9:
            pattern = "lightGrid";
            break;
        case 10:
            pattern = "gray0625";
            break;
        case 12:
            pattern = "lightUp";
            break;
        case 13:
            pattern = "lightHorizontal";
            break;
        case 18:
            pattern = "gray125";
            break;
        case 19:
            pattern = "darkGray";
            break;
        case 20:
            pattern = "darkDown";
            break;
        case 25:
            pattern = "darkGrid";
            break;
        case 26:
            pattern = "lightGray";
            break;
        case 28:
            pattern = "darkUp";
            break;
        case 34:
            pattern = "lightTrellis";
            break;
        case 37:
            pattern = "darkVertical";
            break;
        case 40:
            pattern = "darkTrellis";
            break;
        case 45:
            pattern = "darkHorizontal";
            break;
        }
        return pattern;
    }

    /**
     * Matches the whole int against single values, so an input that also carries other bits falls
     * through and returns an empty string; only 0 maps to top.
     */
    public static String toVerticalAlignment(int alignment) {
        String align = "";

        switch (alignment) {
        case 0:
            align = "top";
            break;
        case 524288:
            align = "center";
            break;
        case 1048576:
            align = "bottom";
            break;
        case 2097152:
            align = "justify";
            break;
        case 4194304:
            align = "distributed";
            break;
        }
        return align;
    }

    /**
     * Same exact-match rule as toVerticalAlignment: 0 gives general, any value not listed gives an
     * empty string.
     */
    public static String toHorizontalAlignment(int alignment) {
        String align = "";

        switch (alignment) {
        case 0:
            align = "general";
            break;
        case 8388608:
            align = "left";
            break;
        case 16777216:
            align = "center";
            break;
        case 33554432:
            align = "right";
            break;
        case 67108864:
            align = "fill";
            break;
        case 134217728:
            align = "justify";
            break;
        case 268435456:
            align = "centerContinuous";
            break;
        case 536870912:
            align = "distributed";
            break;
        }
        return align;
    }

    /**
     * Builds an A1-style reference from zero-based row and column. Letters are prepended from the
     * least significant digit, and the "- 1" makes the letters bijective base 26 with no zero
     * digit. Example: column 27, row 4: 27 % 26 = 1 inserts B, then 27 / 26 - 1 = 0 inserts A, and
     * row 4 + 1 gives "AB5"; column 26 gives "AA".
     */
    public static String toCellReference(int row, int column) {
        StringBuffer cellname = new StringBuffer(15);

        int num1 = row;
        int num2 = column;
        int sp = cellname.length();

        // Each pass inserts at sp, the start of the buffer, so later (more significant) letters
        // end up to the left of earlier ones.
        while (num2 >= 26) {
            cellname.insert(sp, (char) (65 + (num2 % 26)));
            num2 = num2 / 26 - 1;
        }
        cellname.insert(sp, (char) ((65 + num2)));
        // The row is appended after all letters, turned one-based.
        cellname.append(num1 + 1);

        return cellname.toString();
    }

    /**
     * Only the model's 0, 1 and 2 are mapped. Any other value gives an empty string.
     */
    public static String toSheetVisibility(int visibility) {
        String pattern = "";

        switch (visibility) {
        case 0:
            pattern = "visible";
            break;
        case 1:
            pattern = "hidden";
            break;
        case 2:
            pattern = "veryHidden";
            break;
        }
        return pattern;
    }

    /**
     * Looks the index up in the workbook palette and returns its hex digits upper-cased.
     * Integer.toHexString adds no leading zeros, so 0x00FF00 gives "FF00" and the length varies
     * with the value.
     */
    public static String getHexColor(com.tf.cvcalc.doc.Workbook document, byte index) {
        int tempColor = document.getPalette().getColor(index);
        String hexstring = Integer.toHexString(tempColor);
        String result = hexstring.toUpperCase();

        return result;
    }

    /**
     * Narrower form of toHorizontalAlignment: only left, center and right are mapped; general (0)
     * and every other value give an empty string.
     */
    public static String toLimitedHorizontalAlignment(int alignment) {
        String align = "";

        switch (alignment) {
        case 8388608:
            align = "left";
            break;
        case 16777216:
            align = "center";
            break;
        case 33554432:
            align = "right";
            break;
        }

        return align;
    }

    public static String toVisibilityName(boolean visible) {
        String visibility = "";

        if (visible) {
            visibility = "visible";
        } else {
            visibility = "hidden";
        }

        return visibility;
    }

    /**
     * Values other than 1, 2, 33 and 34, including 0, give an empty string.
     */
    public static String toUnderlineStyle(byte value) {
        String underline = "";

        if (value == 1) {
            underline = "single";
        } else if (value == 2) {
            underline = "double";
        } else if (value == 33) {
            underline = "singleAccounting";
        } else if (value == 34) {
            underline = "doubleAccounting";
        }
        return underline;
    }

    /**
     * Shape types 20 and 32 through 40 map to KIND_CONNECTOR. Type 75 splits on OLE_SHAPE. Every other type
     * is KIND_NONE.
     */
    protected static int getDrawingKind(DrawingShape target) {
        int kind = KIND_NONE;

        switch (target.getShapeType()) {
        case 20:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
            kind = KIND_CONNECTOR;
            break;

        case 75:
            if (target.hasFlag(DrawingShape.OLE_SHAPE)) {
                kind = KIND_TWO;
            } else {
                kind = KIND_THREE;
            }
            break;
        }

        return kind;
    }

    /**
     * The language code is lower-cased and the country is used as the locale returns it. A locale
     * without a country gives the language alone.
     */
    protected static String getLocaleTag() {
        // The locale is read twice, once for the language code and once for the country, so both
        // calls must see the same locale for a consistent tag.
        String language = LocaleUtils.toLanguageCode(LocaleManager.getLocale());

        String country = LocaleManager.getLocale().getCountry();

        String result = language.toLowerCase() + (country.isEmpty() ? "" : "-" + country);
        return result;
    }

    /**
     * Keeps the low 24 bits as red, green and blue bytes, each written as two lower-case hex
     * digits; the top byte is dropped. Example: 0xFF0A0B0C gives "0a0b0c".
     */
    protected static String toRgbHex(int color) {
        String redStr = Integer.toHexString((color >> 16) & 0xFF);
        String greenStr = Integer.toHexString((color >> 8) & 0xFF);
        String blueStr = Integer.toHexString(color & 0xFF);
        redStr = padHex2(redStr);
        greenStr = padHex2(greenStr);
        blueStr = padHex2(blueStr);
        return redStr + greenStr + blueStr;
    }

    /**
     * Forces a hex string to exactly two characters: empty gives "00", one digit gets a leading
     * zero, and a longer string keeps its last two characters, so "abc" becomes "bc".
     */
    private static String padHex2(String hex) {
        if (hex.length() == 0) {
            hex = "00";
        } else if (hex.length() == 1) {
            hex = "0" + hex;
        } else if (hex.length() > 2) {
            hex = hex.substring((hex.length() - 2), (hex.length()));
        }
        return hex;
    }

    /**
     * With isLabel set, returns the point's own label, or the series default label when the point
     * has none. Otherwise returns the point's label unless the point format holds that same label
     * object, in which case it returns null.
     */
    protected static DataLabelInfo getChartDataPoint(
            ChartDataSet dataSet, int seriesIndex, int pointIndex, boolean isLabel) {
        DataLabelInfo label = dataSet.getDataLabel(seriesIndex, pointIndex);
        PointFormat pointInfo = dataSet.getPointFormat(seriesIndex, pointIndex);

        if (isLabel) {
            if (label == null)
                label = dataSet.getDefaultDataLabel(seriesIndex);
        } else {
            // This is a reference comparison, not equals; a null point format leaves the label
            // unchanged.
            if (pointInfo != null && pointInfo.getDataLabel() == label) {
                label = null;
            }
        }

        return label;
    }

    /**
     * A category type of 17 is replaced by the object's own chart type; every other category type
     * is returned for all objects in the category.
     */
    protected static byte resolveChartType(ChartObject obj, ChartKind cat) {
        byte typeId = cat.getType();
        if (typeId == 17) {
            typeId = obj.getChartType();
        }
        return typeId;
    }

    /**
     * Returns true only when both records are non-null; any null argument gives false.
     */
    protected static boolean areBothNonNull(
            ShapeFormatRecord sf, BorderRecord border) {
        if (sf == null) {
            if (border == null) {
                return false;
            }
        } else {
            if (border == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null group gives false. Otherwise returns false as soon as any object resolves to type 4,
     * 5, 8, 9, 11 or 14, and true when none does, including for a category with no objects.
     */
    protected static boolean isPlainChart(ChartGroup grp, ChartKind cat) {
        if (grp == null) {
            return false;
        }
        ArrayList chartObject = cat.getChartObjects();
        for (int i = 0; i < chartObject.size(); i++) {
            ChartObject sh = (ChartObject) chartObject.get(i);
            if ((resolveChartType(sh, cat) == 4)
                    || (resolveChartType(sh, cat) == 4)
                    || (resolveChartType(sh, cat) == 5)
                    || (resolveChartType(sh, cat) == 9)
                    || (resolveChartType(sh, cat) == 14)
                    || (resolveChartType(sh, cat) == 8)
                    || (resolveChartType(sh, cat) == 11)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true at the first object whose resolved type equals c; an empty category gives
     * false.
     */
    protected static boolean containsChartType(byte c, ChartKind cat) {
        ArrayList chartObject = cat.getChartObjects();
        for (int i = 0; i < chartObject.size(); i++) {
            ChartObject sh = (ChartObject) chartObject.get(i);
            if (resolveChartType(sh, cat) == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false if any object resolves to type 4; an empty category gives true.
     */
    protected static boolean hasNoPieChart(ChartKind cat) {
        ArrayList chartObject = cat.getChartObjects();
        for (int i = 0; i < chartObject.size(); i++) {
            ChartObject sh = (ChartObject) chartObject.get(i);
            if (resolveChartType(sh, cat) == 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false if any object resolves to type 4 or 15; an empty category gives true.
     */
    protected static boolean hasNoSpecialTypes(ChartKind cat) {
        ArrayList chartObject = cat.getChartObjects();
        for (int i = 0; i < chartObject.size(); i++) {
            ChartObject sh = (ChartObject) chartObject.get(i);
            if ((resolveChartType(sh, cat) == 4)
                    || (resolveChartType(sh, cat) == 15)) {
                return false;
            }
        }
        return true;
    }

    protected static boolean isSeriesEnabled(ChartObject ob) {
        if (ob.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * A disabled object gives null. For an enabled one the series marker wins over the data point
     * marker, except that when both exist and the data set is three-dimensional the result is
     * null. A non-null series must have a series format, since its marker is read without a check.
     */
    protected static MarkerRecord resolveMarkerFormat(
            ChartDataSet dataSet, ChartObject ob, ChartSeries series) {
        MarkerRecord result = null;
        if (isSeriesEnabled(ob)) {
            MarkerRecord seriesMarker = null, pointMarker = null;
            DataPoint point = ob.getDataPoint();

            if (point != null) {
                pointMarker = point.getMarker();
            }

            if (series != null) {
                seriesMarker = series.getSeriesFormat().getMarker();
            }
            if ((seriesMarker != null)
                    && (pointMarker != null)
                    && (ChartDimensionUtils.isThreeDimensional(dataSet))) {
                result = null;
            } else if (seriesMarker != null) {
                result = seriesMarker;
            } else if (pointMarker != null) {
                result = pointMarker;
            } else {
                result = null;
            }

            return result;
        } else {
            return null;
        }

    }

    /**
     * The three-dimensional test does not depend on the loop, so a flat data set always gives
     * false. For a three-dimensional one the result is true if any object resolves to a type other
     * than 11; an empty category gives false.
     */
    protected static boolean hasSeriesWithFlag(ChartDataSet dataSet, ChartKind cat) {
        ArrayList chartObject = cat.getChartObjects();
        for (int i = 0; i < chartObject.size(); i++) {
            ChartObject sh = (ChartObject) chartObject.get(i);

            if (ChartDimensionUtils.isThreeDimensional(dataSet)) {
                if (resolveChartType(sh, cat) != 11) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 14 gives 41; type 9 gives 40 when the object has no data point or its point has no
     * marker, and 39 when a marker is present; all other types give 100.
     */
    public static byte getLabelTypeCode(
            ChartObject chartObject, ChartKind cat) {
        byte id = 100;

        if (resolveChartType(chartObject, cat) == 14) {
            id = 41;
        } else if (resolveChartType(chartObject, cat) == 9) {
            if ((chartObject.getDataPoint() == null)
                    || (chartObject.getDataPoint().getMarker() == null)) {
                id = 40;
            } else {
                id = 39;
            }
        }
        return id;
    }

    /**
     * Picks a code from the data point's marker, border pattern and fill. With a marker of type 0
     * the result is 28 when the fill is enabled, 26 when only the border pattern is 5, and 30
     * otherwise. Without such a marker it is 26 for border pattern 5, 27 for an enabled fill and
     * 29 otherwise, so a null point gives 29.
     */
    public static byte getSeriesTypeCode(ChartObject chartObject) {
        byte id = 100;

        DataPoint point = chartObject.getDataPoint();
        if ((point != null) && (point.getMarker() != null)
                && (point.getMarker().getMarkerType() == 0)) {
            id = 26;
            // Border pattern 5 is tested before the fill, so with both set the fill decides, and
            // pattern 5 with a disabled fill keeps 26.
            if ((point != null) && (point.getBorder() != null)
                    && (point.getBorder().getPattern() == 5)) {
                if ((point != null) && (point.getFill() != null)
                        && (point.getFill().isEnabled())) {
                    id = 28;
                }
            } else if ((point != null) && (point.getFill() != null)
                    && point.getFill().isEnabled()) {
                id = 28;
            } else {
                id = 30;
            }
        } else {
            // The marker check above failed here, so point may still be null; each test below
            // checks it again before use.
            id = 29;
            if ((point != null) && (point.getBorder() != null)
                    && (point.getBorder().getPattern() == 5)) {
                if ((point.getBorder() != null) && (point.getBorder().getPattern() == 5)) {
                    id = 26;
                }
            } else if ((point != null) && (point.getFill() != null)
                    && point.getFill().isEnabled()) {
                id = 27;
            } else {
                id = 29;
            }
        }
        return id;
    }

    /**
     * Chooses a group code from the data set's line group type and how many chart kinds it has.
     * With exactly two kinds, the last object in cat decides and ob is ignored, so cat must not be
     * empty in that case. Otherwise ob is checked directly and, when it has no lines or line
     * format, its type is resolved against the first chart kind.
     */
    public static byte getChartGroupCode(ChartDataSet ds, ChartKind cat, ChartObject ob) {
        int lineGroup = ds.getLineGroupType();
        int sizeofLineGroup = ds.getChartKinds().size();
        ArrayList lfos=cat.getChartObjects();
        if (sizeofLineGroup == 2) {
            ChartObject co = cat.getChartObject(lfos.size()-1);
            // With two kinds, type 4 gives 50 or 99 by whether the last object has lines, and type
            // 5 gives 51 only when it has a line format; any other case falls through to 99.
            if (lineGroup == 4) {
                if (co.hasLines())
                    return 50;
                else return 99;
            } else if (lineGroup == 5 && co.getLineFormat() != null) {
                return 51;
            }
        } else {
            // With a kind count other than two, type 3 gives 48 for an object with lines and type
            // 4 gives 49 for one with a line format; any other type falls through to 99.
            if (lineGroup == 3) {
                if (ob.hasLines())
                    return 48;
                else
                   return   resolveChartType(ob, ds.getChartKind(0));
             
            } else if (lineGroup == 4) {
                if (ob.getLineFormat() != null) {
                    return 49;
                } else if (ds.getChartKinds().size() == 2){
                   return resolveChartType(ob, ds.getChartKind(0));
                } else{
                   return  resolveChartType(ob, ds.getChartKind(0));
                }
            }
        }
        return 99;
    }

    /**
     * A visible marker record supplies its own type; a null or hidden record falls back to
     * MarkerStyles.DEFAULT_MARKER_TYPES at id % 9, so id must not be negative. A type with no
     * case, in either switch, leaves "none".
     */
    protected static String toMarkerSymbol(MarkerRecord recMe, int id) {
        String symbol = "none";

        if ((recMe != null) && (recMe.isHidden() == false)) {
            switch (recMe.getMarkerType()) {
            case 2:
                symbol = "diamond";
                break;
            case 6:
                symbol = "dot";
                break;
            case 0:
                symbol = "none";
                break;
            case 1:
                symbol = "square";
                break;
            case 3:
                symbol = "triangle";
                break;
            case 4:
                symbol = "x";
                break;
            case 5:
                symbol = "star";
                break;
            case 8:
                symbol = "circle";
                break;
            case 7:
                symbol = "dash";
                break;
            case 9:
                symbol = "plus";
                break;
            }
        } else {
            switch (MarkerStyles.DEFAULT_MARKER_TYPES[id % 9]) {
            case 2:
                symbol = "diamond";
                break;
            case 6:
                symbol = "dot";
                break;
            case 0:
                symbol = "none";
                break;
            case 1:
                symbol = "square";
                break;
            case 3:
                symbol = "triangle";
                break;
            case 4:
                symbol = "x";
                break;
            case 5:
                symbol = "star";
                break;
            case 8:
                symbol = "circle";
                break;
            case 7:
                symbol = "dash";
                break;
            case 9:
                symbol = "plus";
                break;
            }
        }
        return symbol;
    }

    /**
     * Returns the shape's rectangle according to its anchor type, or null for an anchor that is
     * none of the three handled kinds. A cell anchor is measured from the sheet origin, a chart
     * anchor only has pi converted by toTwipRectangle, and a relative anchor is placed inside pi.
     */
    protected static Rectangle computeShapeBounds(
            Rectangle pi, DrawingShape shape, CalcDocument document) {
        if (shape.getAnchor() instanceof CellAnchor) {
            AnchorPosition anchor = (CellAnchor) shape.getAnchor();

            // X positions are rounded with UnitConverter.round while Y positions are cast from
            // UnitConverter.convert, so horizontal and vertical values are not rounded the same
            // way.
            int xTF = UnitConverter.round(
                    CellAnchor.computeX(
                            0, anchor.getStartColumn(),
                            anchor.getStartColumnOffset(), document, 1.0F));
            int yTF = (int) UnitConverter.convert(
                    CellAnchor.computeY(
                            0, anchor.getStartRow(),
                            anchor.getStartRowOffset(), document, 1.0F));

            int cxTF = UnitConverter.round(
                    CellAnchor.computeX(
                            0, anchor.getEndColumn(),
                            anchor.getEndColumnOffset(), document, 1.0F));
            int cyTF = (int) UnitConverter.convert(
                    CellAnchor.computeY(
                            0, anchor.getEndRow(),
                            anchor.getEndRowOffset(), document, 1.0F));

            // The int positions are passed to VmlUnits.convert as decimal strings such as "123.0"
            // and truncated to long.
            long x = (long) VmlUnits.convert(
                    Double.toString(xTF), LengthUnit.twip);
            long y = (long) VmlUnits.convert(
                    Double.toString(yTF), LengthUnit.twip);
            long cx = (long) VmlUnits.convert(
                    Double.toString(cxTF), LengthUnit.twip);
            long cy = (long) VmlUnits.convert(
                    Double.toString(cyTF), LengthUnit.twip);

            // calculate the extent from the end coordinates
            cx = cx - x;
            cy = cy - y;

            return new Rectangle((int) x, (int) y, (int) cx, (int) cy);
        } else if ((Object) shape.getAnchor() instanceof com.tf.cvcalc.ctrl.filter.chart.ChartAnchor) {

            return toTwipRectangle(pi);
        } else if ((Object) shape.getAnchor() instanceof RelativeAnchor) {
        	// The relative bounds are applied as proportions of pi's width and height. Example: pi
        	// (100, 200, 400, 300) with left 0.25, top 0.5, right 0.75 and bottom 1.0 gives x 200,
        	// y 350, width 200 and height 150.
        	RelativeBounds rt = ((RelativeAnchor) (Object) shape.getAnchor()).getRect();
        	int x1 = pi.x;
            int y1 = pi.y;
            int cx = pi.width;
            int cy = pi.height;

            x1 = (int) (x1 + cx * rt.getLeft()); // x
            y1 = (int) (y1 + cy * rt.getTop()); // y

            // Width and height come from the right and bottom edges minus the new origin, both
            // measured from pi's origin, not from x1 and y1.
            cx = (int) (pi.x + cx * rt.getRight()) - x1; // cx
            cy = (int) (pi.y + cy * rt.getBottom()) - y1; // cy
            
            return new Rectangle(x1, y1, cx, cy);
        }
        return null;
    }

    /**
     * Computes the anchor's rectangle with the same start and end measurement as the cell branch
     * of computeShapeBounds, but with no VML unit conversion.
     */
    protected static Rectangle computeRectFromAnchor(
            AnchorPosition anchor, CalcDocument document) {

        int left = UnitConverter.round(
                CellAnchor.computeX(
                        0, anchor.getStartColumn(),
                        anchor.getStartColumnOffset(), document, 1.0F));

        int top = (int) UnitConverter.convert(
                CellAnchor.computeY(
                        0, anchor.getStartRow(),
                        anchor.getStartRowOffset(), document, 1.0F));

        int right = UnitConverter.round(
                CellAnchor.computeX(
                        0, anchor.getEndColumn(),
                        anchor.getEndColumnOffset(), document, 1.0F));

        int bottom = (int) UnitConverter.convert(
                CellAnchor.computeY(
                        0, anchor.getEndRow(),
                        anchor.getEndRowOffset(), document, 1.0F));

        // Size is the absolute difference, so an anchor whose end lies before its start still gets
        // a positive size while the origin stays at the start corner. Example: left 500 and right
        // 300 give x 500 and width 200.
        int width = right >= left ? right - left : left - right;
        int height = bottom >= top ? bottom - top : top - bottom;
        return new Rectangle(left, top, (int) width, (int) height);
    }

    /**
     * Converts each field with VmlUnits.convert using LengthUnit.emu and rounds to the nearest
     * int; a null rectangle gives null.
     */
    protected static Rectangle toEmuRectangle(Rectangle rect) {
        if (rect != null) {
            int x = (int) Math.round(VmlUnits.convert(
                    String.valueOf(rect.x), LengthUnit.emu));
            int y = (int) Math.round(VmlUnits.convert(
                    String.valueOf(rect.y), LengthUnit.emu));
            int cx = (int) Math
                    .round(VmlUnits.convert(
                            String.valueOf(rect.width), LengthUnit.emu));
            int cy = (int) Math.round(VmlUnits.convert(
                    String.valueOf(rect.height), LengthUnit.emu));
            return new Rectangle(x, y, cx, cy);
        }
        return null;
    }

    /**
     * Same as toEmuRectangle but with LengthUnit.twip, and each value is truncated by the cast
     * instead of rounded; null gives null.
     */
    protected static Rectangle toTwipRectangle(Rectangle emuRect) {
        if (emuRect != null) {
            int x = (int) (VmlUnits.convert(
                    Double.toString(emuRect.x), LengthUnit.twip));
            int y = (int) (VmlUnits.convert(
                    Double.toString(emuRect.y), LengthUnit.twip));
            int cx = (int) (VmlUnits.convert(
                    Double.toString(emuRect.width), LengthUnit.twip));
            int cy = (int) (VmlUnits.convert(
                    Double.toString(emuRect.height), LengthUnit.twip));
            return new Rectangle(x, y, cx, cy);
        }
        return null;
    }

    /**
     * Maps a pattern code to a preset pattern name. Unlisted codes, including 0 and 1, keep the
     * initial "pct5", and several codes share a name, for example 5 and 26 both give "pct25", so
     * the mapping can't be reversed.
     */
    protected static String toPatternFillName(int pattern) {
        String pat = "pct5";
        switch (pattern) {
        case 2:
            pat = "pct5";
            break;

        case 3:
            pat = "pct50";
            break;

        case 4:
            pat = "ltDnDiag";
            break;

        case 5:
            pat = "pct25";
            break;

        case 6:
            pat = "dashDnDiag";
            break;

        case 7:
            pat = "zigZag";
            break;

        case 8:
            pat = "divot";
            break;

        case 9:
            pat = "smGrid";
            break;

        case 10:
            pat = "pct10";
            break;

        case 11:
            pat = "pct60";
            break;

        case 12:
            pat = "ltUpDiag";
            break;

        case 13:
            pat = "pct90";
            break;

        case 14:
            pat = "dashUpDiag";
            break;

        case 15:
            pat = "wave";
            break;

        case 16:
            pat = "dotGrid";
            break;

        case 17:
            pat = "lgGrid";
            break;

        case 18:
            pat = "pct20";
            break;

        case 19:
            pat = "pct70";
            break;

        case 20:
            pat = "dkDnDiag";
            break;

        case 21:
            pat = "narVert";
            break;

        case 22:
            pat = "dashHorz";
            break;

        case 23:
            pat = "diagBrick";
            break;

        case 24:
            pat = "dotDmnd";
            break;

        case 25:
            pat = "smCheck";
            break;

        case 26:
            pat = "pct25";
            break;

        case 27:
            pat = "pct75";
            break;

        case 28:
            pat = "dkUpDiag";
            break;

        case 29:
            pat = "dkDnDiag";
            break;

        case 30:
            pat = "dashVert";
            break;

        case 31:
            pat = "horzBrick";
            break;

        case 32:
            pat = "shingle";
            break;

        case 33:
            pat = "lgCheck";
            break;

        case 34:
            pat = "pct30";
            break;

        case 35:
            pat = "pct80";
            break;

        case 36:
            pat = "wdDnDiag";
            break;

        case 37:
            pat = "lgCheck";
            break;

        case 38:
            pat = "smConfetti";
            break;

        case 39:
            pat = "weave";
            break;

        case 40:
            pat = "trellis";
            break;

        case 41:
            pat = "openDmnd";
            break;

        case 42:
            pat = "pct40";
            break;

        case 43:
            pat = "pct90";
            break;

        case 44:
            pat = "wdUpDiag";
            break;

        case 45:
            pat = "solidDmnd";
            break;

        case 46:
            pat = "lgConfetti";
            break;

        case 47:
            pat = "plaid";
            break;

        case 48:
            pat = "sphere";
            break;

        case 49:
            pat = "solidDmnd";
            break;

        case 50:
            pat = "weave";
            break;

        case 51:
            pat = "divot";
            break;

        case 52:
            pat = "shingle";
            break;

        case 53:
            pat = "wave";
            break;

        case 54:
            pat = "trellis";
            break;

        case 55:
            pat = "zigZag";
            break;

        default:
            break;
        }

        return pat;
    }
    
    /**
     * Package-private; delegates entirely to ImageTypes.getType.
     */
    static int resolveImageType(com.tf.common.imageutil.ImageData image) {
    	
    	return com.tf.xcom.control.ImageTypes.getType(image);
    }
    
    /**
     * A new ScaleHelper is created on each call and its getBorderWidth result is returned
     * unchanged.
     */
    protected static int toScaledValue(int value, int scaleFactor) {
        return new ScaleHelper().getBorderWidth(value, scaleFactor);
    }
    
    /**
     * Replaces control characters other than tab, line feed and carriage
     * return with _x00NN_ sequences.
     */
    protected static String escapeXmlChars(String in) {
        // The builder is created only at the first character that needs escaping, so text without
        // such characters comes back as the same String instance. A null input throws at
        // in.length().
        StringBuilder work = null;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);

            if (c < 0x21) {
                // Space is also below 0x21, so it is excluded here with tab, line feed and
                // carriage return; characters from 0x21 up are never escaped.
                if (c != 0x20 && c != 0x0A && c != 0x0D && c != 0x09) {
                    if (work == null) {
                        work = new StringBuilder();
                        // The text before the first escaped character is copied in one step; after
                        // this every kept character is appended one by one below.
                        work.append(in.substring(0, i));
                    }
                    work.append("_x00");
                    work.append(String.format("%02X", (int) c));
                    work.append("_");
                    continue ;
                }
            }

            if (work != null) {
                work.append(c);
            }
        }

        if (work != null) {
            return work.toString();
        }
        return in;
    }
}
