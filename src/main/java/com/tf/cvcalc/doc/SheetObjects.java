package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingContainer;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeList;

import java.awt.Color;

/**
 * The drawing objects of a sheet, back to front; the sheet's drawing once created.
 */
public class SheetObjects implements DrawingContainer {

    private final CalcDocument sheet;
    private final SheetObjectContext context;
    private final ShapeList shapes = new ShapeList();

    public SheetObjects(CalcDocument sheet, SheetObjectContext context) {
        this.sheet = sheet;
        this.context = context;
        // Done last so sheet and context are already set if the sheet calls back; the sheet holds
        // this object before the constructor returns.
        sheet.setDrawingContext(this);
    }

    /** Adds a shape in front of the others. */
    public void addShape(DrawingShape shape) {
        shapes.add(shape);
        // Added at the end of the list, which puts the shape in front of the others.
        shape.setContainer(this);
    }

    public IShapeList getShapeList() {
        return shapes;
    }

    public DrawingShape findShapeById(long id) {
        return shapes.findShapeById(id);
    }

    public Color getPaletteColor(int escherColor) {
        // Palette colours are resolved through the workbook's context, not kept here.
        return context.getPaletteColor(escherColor);
    }

    /** The sheet. */
    public CalcDocument getDocument() {
        return sheet;
    }
}
