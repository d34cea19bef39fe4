/*
 * Writes a sheet drawing shape as a VML shape element. The constructor sets the tag, then
 * positions the shape absolutely from its cell anchor in the style returned by getStyle. Type,
 * adjustments and path are strings set after construction, and setType also forwards a non-null
 * type to setShapeType. toVml may put a shape type definition ahead of the shape markup, and
 * getTypeAttribute refers to that type by number.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.AnchorPosition;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlStyle;
import com.tf.drawing.vml.parser.VmlTagNames;

public class VmlCustomShapeWriter extends VmlShapeWriter {
    public static final int MODE_NONE = 0;
    public static final int MODE_RELATIVE = 1;
    public static final int MODE_ABSOLUTE = 2;

    protected String type;
    protected String adjustments;
    protected String path;

    /**
     * The shape's document must be a CalcDocument and its anchor a CellAnchor, or the casts throw
     * ClassCastException.
     */
    public VmlCustomShapeWriter(DrawingShape ds, com.tf.cvcalc.doc.Comment comment, String hlinkTarget) {
        super(ds, comment, hlinkTarget);
        
        tagName = VmlTagNames.SHAPE;
        
        CalcDocument sheet = (CalcDocument)drawingShape.getDocument();
        applyPosition(ds, sheet, getStyle());
    }

    // Places the shape absolutely, using the cell anchor converted to sheet coordinates.
    private void applyPosition(DrawingShape ds, CalcDocument sheet, VmlStyle style) {
        style.setPosition("absolute");

        AnchorPosition bounds = (CellAnchor) ds.getAnchor();

        // Each edge is computed from column or row 0 at scale 1, so l and t give the anchor's
        // start and r and b its end in sheet coordinates.
        float l = CellAnchor.computeX(0, bounds.getStartColumn(), bounds.getStartColumnOffset(), sheet, 1.f);
        float t = CellAnchor.computeY(0, bounds.getStartRow(), bounds.getStartRowOffset(), sheet, 1.f);
        float r = CellAnchor.computeX(0, bounds.getEndColumn(), bounds.getEndColumnOffset(), sheet, 1.f);
        float b = CellAnchor.computeY(0, bounds.getEndRow(), bounds.getEndRowOffset(), sheet, 1.f);

        style.setLeft(UnitConverter.convert(l, false));
        style.setTop(UnitConverter.convert(t, false));
        // Width and height are end minus start, e.g. l=10 and r=58 give a width of 48 before
        // conversion.
        style.setWidth(UnitConverter.convert(r - l, false));
        style.setHeight(UnitConverter.convert(b - t, false));
        // Visibility comes from the negated hidden flag.
        style.setVisibility(XlsxWriteUtils.toVisibilityName(!ds.isHidden()));
    }

    /**
     * Get the value of type
     * 
     * @return the value of type
     */
    public String getType() {
        return type;
    }

    /**
     * Get the value of adjustments
     * 
     * @return the value of adjustments
     */
    public String getAdjustments() {
        return adjustments;
    }

    /**
     * Get the value of path
     * 
     * @return the value of path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the value of type
     * 
     * @param type
     *            new value of type
     */
    public void setType(String type) {
        // A null type is stored but isn't forwarded to setShapeType.
        if (type != null) {
            setShapeType(type);
        }
        this.type = type;
    }

    /**
     * Set the value of adjustments
     * 
     * @param adjustments
     *            new value of adjustments
     */
    public void setAdjustments(String adjustments) {
        this.adjustments = adjustments;
    }

    /**
     * Set the value of path
     * 
     * @param path
     *            new value of path
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[Shape:").append(getShapeId()).append("\n");
        b.append("type=").append(type).append(",");
        b.append("adj=").append(adjustments).append(",");
        b.append("path=").append(path).append("]");
        return b.toString();
    }

    @Override
    protected String getTypeAttribute(){
        StringBuffer buff = new StringBuffer();
        
        // Shape type 0 gives an empty string; type 202 gives ' type="#_x0000_t202"', including its
        // leading space.
        if(drawingShape.getShapeType() != 0){
            buff.append(" type=\"#_x0000_t" + drawingShape.getShapeType() + "\"");
        }

        return buff.toString();
    }

    /**
     * Reports visible whatever the shape's hidden flag is; that flag only affects the style's
     * visibility.
     */
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toVml() {
        String shapeType = "";
        // A shape type definition is prepended only when USE_SHAPE_TYPE is set and the type is
        // neither 0 nor 5; otherwise the prefix is empty.
        if (drawingShape.getBooleanProperty(DrawingShape.USE_SHAPE_TYPE) == true
                && drawingShape.getShapeType() != 0
                && drawingShape.getShapeType() != 5) {
            shapeType = new VmlShapeTypeWriter(this.drawingShape).toXml(false);
        }
        return shapeType + super.toVml();
    }
}
