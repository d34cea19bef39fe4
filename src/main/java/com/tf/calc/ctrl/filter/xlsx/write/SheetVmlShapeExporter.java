/*
 * Overrides the VML exporter's factory methods so each shape kind gets a model from this package.
 * Rectangles, ovals and lines go to their own writers. Groups become a ShapeModel and client data
 * becomes a ClientDataModel. The remaining kinds use the generic VmlShapeModel.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.vml.export.VmlShapeExporter;
import com.tf.drawing.vml.model.VmlGroupModel;
import com.tf.drawing.vml.model.VmlShape;
import com.tf.calc.ctrl.filter.xlsx.write.VmlShapeModel;

/**
 * VML shape exporter that creates the spreadsheet's own shape models.
 */
public class SheetVmlShapeExporter extends VmlShapeExporter {
    
    /**
     * Stored only so createClientDataModel can pass the document and sheet name to
     * ClientDataModel. No other method reads them.
     */
    private CalcDocument document;
    private String sheetName;

    public SheetVmlShapeExporter(DrawingShape shape, CalcDocument document, String sheetName) {
        super(shape);
        
        this.document = document;
        this.sheetName = sheetName;
    }

    @Override
    protected VmlShapeModel createShapeModel(DrawingShape shape) {
        return new VmlShapeModel(shape);
    }

    @Override
    protected VmlShape createRectModel(DrawingShape shape) {
        // This factory is declared to return VmlShape rather than VmlShapeModel, which lets the
        // rectangle, oval and line writers be plain VmlShape types.
        return new VmlRectangleWriter(shape);
    }

    @Override
    protected VmlShapeModel createRoundRectModel(DrawingShape shape) {
        return new VmlShapeModel(shape);
    }

    @Override
    protected VmlShape createOvalModel(DrawingShape shape) {
        return new VmlOvalWriter(shape);
    }

    @Override
    protected VmlShape createLineModel(DrawingShape shape) {
        return new VmlLineWriter(shape);
    }

    @Override
    protected VmlShapeModel createPolyLineModel(DrawingShape shape) {
        return new VmlShapeModel(shape);
    }

    @Override
    protected VmlShapeModel createImageModel(DrawingShape shape) {
        return new VmlShapeModel(shape);
    }

    @Override
    protected VmlShapeModel createClientDataModel(DrawingShape shape) {
        // This is the only factory that uses the document and sheet name.
        return new ClientDataModel(shape, document, sheetName);
    }

    @Override
    protected VmlGroupModel createGroupModel(DrawingShape shape) {
        return new ShapeModel(shape);
    }

}
