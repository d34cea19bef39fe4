/*
 * Builds the v:textbox element of a drawing shape. The constructor reads the horizontal alignment
 * from the shape's client textbox and, when the text format has them, the four insets converted to
 * points. getXml writes the inset attribute and, when an alignment is known, a div with
 * text-align.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.drawing.ClientTextbox;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.TextFormat;
import com.tf.drawing.vml.model.VmlComponent;

import java.awt.Insets;

/**
 * <br>A VML component grabbing textbox info.
 * @see com.tf.drawing.vml.model.VmlComponent
 */
public class VmlTextbox implements VmlComponent {

    /**
     * @param vShape the shape to read from
     */
    public VmlTextbox (DrawingShape vShape) {
        readFrom(vShape);
    }
    
    private void readFrom(DrawingShape vShape) {
        ClientTextbox ctb = vShape.getClientTextbox();
        // Alignment is read only when the shape has a client textbox, which is cast to the calc
        // ClientTextbox type.
        if (ctb != null) {
            textAlign = XlsxWriteUtils.escapeXmlChars(XlsxWriteUtils.toLimitedHorizontalAlignment(((com.tf.cvcalc.doc.ClientTextbox) ctb).getHorizontalAlignment()));
        }
        
        TextFormat fmt = vShape.getTextFormat();
        // When the format lacks the INSETS property, the inset fields stay 0.0 and every inset
        // slot is left empty.
        noInsets = !fmt.hasProperty(TextFormat.INSETS);
        
        if (!noInsets) {
            Insets insets = fmt.getInsets();
            // Each inset is cast to short before it is converted to points, so values outside the
            // short range wrap.
            insetLeft = UnitConverter.toPoints( (short)insets.left );
            insetTop  = UnitConverter.toPoints( (short)insets.top );
            insetRight  = UnitConverter.toPoints( (short)insets.right );
            insetBottom = UnitConverter.toPoints( (short)insets.bottom );
        }
    }
    
    /** 
     * @see com.tf.drawing.vml.model.VmlComponent#getXml()
     */
    public String getXml() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("<v:textbox");
        buf.append(" inset=\"");
        // An inset equal to its default (7.2pt = 0.1in left and right, 3.6pt top and bottom) leaves its slot
        // empty but keeps the comma. For example, all defaults give inset=",,,".
        if (!noInsets && insetLeft != 7.2)  buf.append(insetLeft+ "pt");
        buf.append(",");
        if (!noInsets && insetTop != 3.6)  buf.append(insetTop+ "pt");
        buf.append(",");
        if (!noInsets && insetRight != 7.2)  buf.append(insetRight+ "pt");
        buf.append(",");
        if (!noInsets && insetBottom != 3.6)  buf.append(insetBottom+ "pt");
        buf.append("\"");
        buf.append(">\n");
        
        // The div is written only when readFrom found a client textbox.
        if (textAlign != null) {
            buf.append("<div style=\"text-align:" +textAlign);
            buf.append("\"/>\n");
        }
        
        buf.append("</v:textbox>");
        
        if (buf.toString().equals("<v:textbox/>")) {
            return null;
        }
        
        return buf.toString();
    }

    /////
    //
    // Variable definitions
    //
    /////
    
    private String textAlign;
    private double insetLeft;
    private double insetTop;
    private double insetRight;
    private double insetBottom;
    /**
     * Set by readFrom; when true, getXml ignores all four inset fields.
     */
    boolean noInsets; 
}
