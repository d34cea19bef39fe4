/*
 * Writes a cell format's alignment as one Alignment element, whose attributes cover vertical and
 * horizontal alignment, indent, rotation, shrink to fit and text wrapping. An attribute is set
 * only when the format differs from the value this code treats as the default. Two helpers turn
 * the alignment codes into the names used in the XML.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.ctrl.filter.xml.AttributeWriter;
import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class AlignmentWriter implements ElementWriter, AttributeWriter {
    
    public static void write(XmlWriter writer, String indent, CellFormat alignment){
        
        // The element is always written, even when every attribute slot is null.
        writer.writeStartTag(indent, "Alignment", createAlignmentAttributes(alignment), false, true);
        
        writer.writeEndTag(indent, "Alignment", false);
    }

    private static XmlAttribute[] createAlignmentAttributes(CellFormat alignment) {
        
        // Slots 3 and 6 are never filled by this method.
        XmlAttribute[] attrs = new XmlAttribute[8];
        
        // vertical alignment; center is the default
        if(alignment.getVerticalAlignment() != FormatConstants.V_CENTER)
            attrs[0] = new XmlAttribute("ss:Vertical", verticalName(alignment.getVerticalAlignment()));
        
        // horizontal alignment
        if(alignment.getHorizontalAlignment() != 0) {
            // A horizontal code of 0 writes no attribute; a code the helper does not list is
            // written as "Left".
            attrs[1] = new XmlAttribute("ss:Horizontal", horizontalName(alignment.getHorizontalAlignment()));
        }

        // Indent(Integer)
        if(alignment.getIndent() != 0) {
            attrs[2] = new XmlAttribute("ss:Indent", String.valueOf(alignment.getIndent()));
        }

        // Rotate(Integer)
        if(alignment.getRotation() != 0) {
            // Rotation is written as the raw integer taken from the format.
            attrs[4] = new XmlAttribute("ss:Rotate", String.valueOf(alignment.getRotation()));
        }

        // Shrink To Fit
        if(alignment.isShrinkToFit()) {
            attrs[5] = new XmlAttribute("ss:ShrinkToFit", "1");
        }
        
        // Wrap TExt...
        if(alignment.isWrapText()) {
            attrs[7] = new XmlAttribute("ss:WrapText", "1");
        }
        
        return attrs;
    }
    
    
    /**
     * Any code other than the four listed maps to "Center", the same name V_CENTER gets.
     */
    private static String verticalName(int vAlign) {
        
        switch(vAlign) {
            case FormatConstants.V_BOTTOM:
                return "Bottom";
            case FormatConstants.V_CENTER:
                return "Center";
            case FormatConstants.V_JUSTIFY:
                return "Justify";
            case FormatConstants.V_TOP:
                return "Top";
        }

        return "Center";
    }
    
/**
 * Any code the switch does not list falls back to "Left".
 */
private static String horizontalName(int hAlign) {
        switch(hAlign) {
            case FormatConstants.H_CENTER:
                return "Center";
            case FormatConstants.H_FILL:
                return "Fill";
            case FormatConstants.H_JUSTIFY:
                return "Justify";
            case FormatConstants.H_LEFT:
                return "Left";
            case FormatConstants.H_CENTER_ACROSS:
                return "CenterAcrossSelection";
            case FormatConstants.H_RIGHT:
                return "Right";
        }
        
        // default
        return "Left";
    }
}
