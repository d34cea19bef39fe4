/*
 * Writes the children of a non-visual graphic frame properties element: first a cNvPr element
 * through CNvPrExporter, then the graphic frame properties, both taking their data from the model
 * and the exporter context.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.GraphicFramePropsExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.NonVisualGraphicFramePropsExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualGraphicFrameProps;

import java.io.Writer;

public class DrawingObjectExporter extends NonVisualGraphicFramePropsExporter {
    
    public DrawingObjectExporter(NonVisualGraphicFrameProps graphicalObjectFrame, String tagName) {
        super(graphicalObjectFrame, tagName);
    }

    protected void writeChildren(Writer writer) {
        // getContext() is passed to CNvPrExporter as its prefix argument.
        new CNvPrExporter("cNvPr", ((NonVisualGraphicFrameProps)getModel()).getDrawingProps(),       getContext()).export(writer);
        new GraphicFramePropsExporter(((NonVisualGraphicFrameProps)getModel()).getGraphicFrameProps(), getContext()).export(writer);
    }
}
