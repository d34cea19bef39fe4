package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.Comment;
import com.tf.cvcalc.doc.ShapeAnchor;
import com.tf.drawing.ClientTextbox;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.model.VmlComponent;

/**
 * <br>A VML component grabbing client data from a given shape.
 * @see com.tf.drawing.vml.model.VmlComponent
 */
public class VmlClientData implements VmlComponent {

    /**
     * @param vShape the shape to read from
     * @param cmtRec the comment record
     */
    public VmlClientData (DrawingShape vShape, Comment cmtRec) {
        readFrom(vShape, cmtRec);
    }
    
    private void readFrom(DrawingShape vShape, Comment cmtRec) {
        // These are always set to true here, so getXml writes the empty-element forms unless a
        // setter changes them.
        moveWithCells = true;
        sizeWithCells = true;
        
        // The shape's anchor is assumed to be a SheetAnchor, and the cast fails otherwise. Offsets
        // are converted to pixels after truncation to int.
        CellAnchor anchor = ((ShapeAnchor)vShape.getAnchor()).getCellAnchor();
        leftCol = anchor.getStartColumn();
        leftOffset = UnitConverter.toPixels((int)anchor.getStartColumnOffset());
        topRow = anchor.getStartRow();
        topOffset = UnitConverter.toPixels((int)anchor.getStartRowOffset());
        rightCol = anchor.getEndColumn();
        rightOffset = UnitConverter.toPixels((int)anchor.getEndColumnOffset());
        bottomRow = anchor.getEndRow();
        bottomOffset = UnitConverter.toPixels((int)anchor.getEndRowOffset());
        
        ClientTextbox ctb = vShape.getClientTextbox();
        if (ctb != null) {
            // The client textbox is assumed to be a CommentTextbox. The alignment is escaped once
            // here and written unchanged later.
            textHAlign = XlsxWriteUtils.escapeXmlChars(XlsxWriteUtils.toLimitedHorizontalAlignment(((com.tf.cvcalc.doc.ClientTextbox) ctb).getHorizontalAlignment()));
        }
        
        // This is always false after construction, so the explicit False form is written by
        // default.
        autoFill = false;
        
        // A shape that is no comment's note takes the cell of its top left corner.
        row = cmtRec != null ? cmtRec.getRow() : topRow;
        column = cmtRec != null ? cmtRec.getColumn() : leftCol;
        visible = cmtRec != null ? cmtRec.isVisible() : !vShape.isHidden();
    }
    
    /** 
     * @see com.tf.drawing.vml.model.VmlComponent#getXml()
     */
    public String getXml() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("<x:ClientData");
        buf.append(" ObjectType=\"" +objectType+ "\"");
        buf.append(">\n");
        
        if (moveWithCells) {
            buf.append("<x:MoveWithCells/>\n");
        } else {
            buf.append("<x:MoveWithCells>False</x:MoveWithCells>\n");
        }
        
        if (sizeWithCells) {
            buf.append("<x:SizeWithCells/>\n");
        } else {
            buf.append("<x:SizeWithCells>False</x:SizeWithCells>\n");
        }
        
        buf.append("<x:Anchor>");
        buf.append(leftCol+ ", " +leftOffset+ ", " +topRow+ ", " +topOffset+ ", ");
        buf.append(rightCol+ ", " +rightOffset+ ", " +bottomRow+ ", " +bottomOffset);
        buf.append("</x:Anchor>\n");
        
        // Alignment is left out when it is null or "left", compared without regard to case, since
        // left is the default.
        if (textHAlign != null && !textHAlign.equalsIgnoreCase("left")) {   // Default
            buf.append("<x:TextHAlign>" +textHAlign+ "</x:TextHAlign>");
        }
        
        if (autoFill) {
            buf.append("<x:AutoFill/>\n");
        } else {
            buf.append("<x:AutoFill>False</x:AutoFill>\n");
        }
        
        // These come from the comment record, not from the anchor, so they can differ from topRow
        // and leftCol.
        buf.append("<x:Row>" +row+ "</x:Row>\n" );
        buf.append("<x:Column>" +column+ "</x:Column>\n" );
        
        if (visible) {
            buf.append("<x:Visible/>");
        }
        
        buf.append("</x:ClientData>");
        
        // This never matches, because the start tag and the Anchor, AutoFill, Row and Column
        // elements are always appended. A string is therefore always returned.
        if (buf.toString().equals("<x:ClientData/>")) {
            return null;
        }
        
        return buf.toString();
    }

    /////
    //
    // Variable definitions
    //
    /////
    
    private String objectType = "Note";
    private boolean moveWithCells;
    private boolean sizeWithCells;
    
    private int leftCol;
    private int leftOffset;
    private int topRow;
    private int topOffset;
    private int rightCol;
    private int rightOffset;
    private int bottomRow;
    private int bottomOffset;
    
    private String textHAlign;
    private boolean autoFill;
    
    private int row;
    private int column;
    private boolean visible;

    /**
     * @return the autoFill
     */
    public boolean isAutoFill() {
        return autoFill;
    }

    /**
     * @param autoFill the autoFill to set
     */
    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }

    /**
     * @return the bottomOffset
     */
    public int getBottomOffset() {
        return bottomOffset;
    }

    /**
     * @param bottomOffset the bottomOffset to set
     */
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    /**
     * @return the bottomRow
     */
    public int getBottomRow() {
        return bottomRow;
    }

    /**
     * @param bottomRow the bottomRow to set
     */
    public void setBottomRow(int bottomRow) {
        this.bottomRow = bottomRow;
    }

    /**
     * @return the column
     */
    public int getColumn() {
        return column;
    }

    /**
     * @param column the column to set
     */
    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the leftCol
     */
    public int getLeftCol() {
        return leftCol;
    }

    /**
     * @param leftCol the leftCol to set
     */
    public void setLeftCol(int leftCol) {
        this.leftCol = leftCol;
    }

    /**
     * @return the leftOffset
     */
    public int getLeftOffset() {
        return leftOffset;
    }

    /**
     * @param leftOffset the leftOffset to set
     */
    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    /**
     * @return the moveWithCells
     */
    public boolean isMoveWithCells() {
        return moveWithCells;
    }

    /**
     * @param moveWithCells the moveWithCells to set
     */
    public void setMoveWithCells(boolean moveWithCells) {
        this.moveWithCells = moveWithCells;
    }

    /**
     * @return the objectType
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * @param objectType the objectType to set
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * @return the rightCol
     */
    public int getRightCol() {
        return rightCol;
    }

    /**
     * @param rightCol the rightCol to set
     */
    public void setRightCol(int rightCol) {
        this.rightCol = rightCol;
    }

    /**
     * @return the rightOffset
     */
    public int getRightOffset() {
        return rightOffset;
    }

    /**
     * @param rightOffset the rightOffset to set
     */
    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    /**
     * @return the row
     */
    public int getRow() {
        return row;
    }

    /**
     * @param row the row to set
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * @return the sizeWithCells
     */
    public boolean isSizeWithCells() {
        return sizeWithCells;
    }

    /**
     * @param sizeWithCells the sizeWithCells to set
     */
    public void setSizeWithCells(boolean sizeWithCells) {
        this.sizeWithCells = sizeWithCells;
    }

    /**
     * @return the topOffset
     */
    public int getTopOffset() {
        return topOffset;
    }

    /**
     * @param topOffset the topOffset to set
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /**
     * @return the topRow
     */
    public int getTopRow() {
        return topRow;
    }

    /**
     * @param topRow the topRow to set
     */
    public void setTopRow(int topRow) {
        this.topRow = topRow;
    }

}
