/*
 * Writes the attributes of a cNvPr element from a NonVisualDrawingProps model, printing id, name
 * and descr in that order, each only when the model value is non-null.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.NonVisualDrawingPropsExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.NonVisualDrawingProps;

import java.io.Writer;

public class CNvPrExporter extends NonVisualDrawingPropsExporter {

    public CNvPrExporter(String tagName, NonVisualDrawingProps graphicalObject, String prefix) {
        super(tagName, graphicalObject, prefix);
    }
    
    protected void writeAttributes(Writer writer) {
        // The id attribute is the string form of getValue() on the id object.
        if (((NonVisualDrawingProps)getModel()).getId() != null)
            writeAttribute(writer, "id", String.valueOf(((NonVisualDrawingProps)getModel()).getId().getValue()));

        if (((NonVisualDrawingProps)getModel()).getName() != null)
            writeAttribute(writer, "name", ((NonVisualDrawingProps)getModel()).getName());

        if (((NonVisualDrawingProps)getModel()).getDescription() != null)
            writeAttribute(writer, "descr", ((NonVisualDrawingProps)getModel()).getDescription());
    }
}
