/*
 * Turns one border edge, given as a position name, a style code and a colour index, into a single
 * self-closing Border element. borderAttributes maps the style code to an ss:LineStyle name and an
 * ss:Weight of 1, 2 or 3, and resolves the colour through the workbook into a hex ss:Color.
 * writeBorder then emits the tag. Attributes come out in the order Position, LineStyle, Weight,
 * Color, and any slot left unset is left out.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlAttributeConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;

/**
 * Writes a single border element.
 */
public class BorderEdgeWriter implements XmlConstants, XmlAttributeConstants {

    /**
     * Writes a single border.
     * 
     * @param w -
     *            a writer
     * @param i -
     *            indent
     * @param position -
     *            the position of this border in a string
     * @param wbook -
     *            a workbook
     * @param color -
     *            the color
     * @param style -
     *            the style of this border
     */
    public static void writeBorder(XmlWriter w, String i, String position, Workbook wbook,
                                   byte color, byte style) {
        // children is false, so the tag closes itself as "<Border .../>" and a newline follows.
        w.writeStartTag(i, "Border", borderAttributes(position, wbook, color, style), false, true);
        // With body false, writeEndTag returns before writing anything, so this call adds no
        // output.
        w.writeEndTag(i, "Border", false);
    }

    private static XmlAttribute[] borderAttributes(String position, Workbook wbook, byte color,
                                                   byte style) {
        // The slots are fixed: 0 is the position, 1 the line style, 2 the weight and 3 the colour.
        // Slots left null are skipped when the tag is written.
        XmlAttribute[] array = new XmlAttribute[4];

        array[0] = new XmlAttribute("ss:Position", position);

        // A style code that matches no case leaves both slots 1 and 2 null, so the element carries
        // only its position and perhaps a colour. Weight rises with thickness: thin, dotted,
        // dashed, dash-dot and dash-dot-dot give 1; the medium forms and slanted dash-dot give 2;
        // thick and double give 3.
        switch (style) {
            case FormatConstants.BORDER_DASH_DOT_DOT:
                array[1] = lineStyleAttribute("DashDotDot");
                array[2] = weightAttribute("1");
                break;
            case FormatConstants.BORDER_DASHED:
                array[1] = lineStyleAttribute("Dash");
                array[2] = weightAttribute("1");
                break;
            case FormatConstants.BORDER_DASH_DOT:
                array[1] = lineStyleAttribute("DashDot");
                array[2] = weightAttribute("1");
                break;
            case FormatConstants.BORDER_DOTTED:
                array[1] = lineStyleAttribute("Dot");
                array[2] = weightAttribute("1");
                break;
            // Codes 17 (hair) and 0 set a line style but no weight attribute.
            case FormatConstants.BORDER_HAIR:
                array[1] = lineStyleAttribute("Continuous");
                break;
            case FormatConstants.BORDER_SLANTED_DASH_DOT:
                array[1] = lineStyleAttribute("SlantDashDot");
                array[2] = weightAttribute("2");
                break;
            case FormatConstants.BORDER_THICK:
                array[1] = lineStyleAttribute("Continuous");
                array[2] = weightAttribute("3");
                break;
            case FormatConstants.BORDER_MEDIUM:
                array[1] = lineStyleAttribute("Continuous");
                array[2] = weightAttribute("2");
                break;
            case FormatConstants.BORDER_NONE:
                array[1] = lineStyleAttribute("None");
                break;
            case FormatConstants.BORDER_MEDIUM_DASH_DOT_DOT:
                array[1] = lineStyleAttribute("DashDotDot");
                array[2] = weightAttribute("2");
                break;
            case FormatConstants.BORDER_MEDIUM_DASH_DOT:
                array[1] = lineStyleAttribute("DashDot");
                array[2] = weightAttribute("2");
                break;
            case FormatConstants.BORDER_MEDIUM_DASHED:
                array[1] = lineStyleAttribute("Dash");
                array[2] = weightAttribute("2");
                break;
            case FormatConstants.BORDER_DOUBLE:
                array[1] = lineStyleAttribute("Double");
                array[2] = weightAttribute("3");
                break;
            case FormatConstants.BORDER_THIN:
                array[1] = lineStyleAttribute("Continuous");
                array[2] = weightAttribute("1");
                break;
        }

        // The automatic colour (56) writes no ss:Color attribute.
        if (color != FormatConstants.COLOR_AUTO_FOREGROUND) {
            // The colour index is first resolved through the workbook, then rendered as hex text
            // by XmlUtils.
            array[3] = new XmlAttribute("ss:Color", XmlUtils
                    .toHexColor(XmlUtils.getColor(wbook, color)));
        }

        return array;
    }

    private static XmlAttribute lineStyleAttribute(String style) {
        return new XmlAttribute("ss:LineStyle", style);
    }

    /**
     * The weight is passed as ready-made text, such as "2" for the medium styles, and written as
     * is.
     */
    private static XmlAttribute weightAttribute(String style) {
        return new XmlAttribute("ss:Weight", style);
    }

}
