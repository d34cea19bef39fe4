/*
 * Writes the child element that matches a fill's concrete type. write takes the fill object out of
 * the FillProperties model and hands it to the exporter for that type, along with its DrawingML
 * tag name, the shared export context and the same writer. Six fill types are handled. A null fill
 * or any other type matches no branch, so this method adds no child element.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.ElementExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.GradientFillExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.GroupFillExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.NoFillExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.PatternFillExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.SolidFillExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipFill;
import com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties;
import com.tf.drawing.openxml.drawingml.ex.model.objects.GradientFill;
import com.tf.drawing.openxml.drawingml.ex.model.objects.GroupFill;
import com.tf.drawing.openxml.drawingml.ex.model.objects.NoFill;
import com.tf.drawing.openxml.drawingml.ex.model.objects.PatternFill;
import com.tf.drawing.openxml.drawingml.ex.model.objects.SolidFill;

import java.io.Writer;

/**
 * Exports vector fill
 */
public class FillExporter extends ElementExporter {

    /**
     * Creates an exporter for the given fill properties.
     *
     * @param model fill properties to export
     * @param tagName tag name passed to the base exporter
     */
    public FillExporter(FillProperties model, String tagName) {
        super(model, tagName);
    }

    /**
     * Writes the child element that matches the fill type.
     */
    @Override
    protected void write(Writer writer) {
        FillProperties model = (FillProperties) getModel();
        Object obj = model.getFill();

        // The instanceof checks run in order and only the first match is exported. A null fill
        // fails every check.
        if (obj instanceof NoFill) {
            NoFill fModel = (NoFill) obj;
            new NoFillExporter("noFill", fModel, getContext()).export(writer);
        } else if (obj instanceof SolidFill) {
            SolidFill fModel = (SolidFill) obj;
            new SolidFillExporter("solidFill", fModel, getContext()).export(writer);
        } else if (obj instanceof GradientFill) {
            GradientFill fModel = (GradientFill) obj;
            new GradientFillExporter("gradFill", fModel, getContext()).export(writer);
        } else if (obj instanceof BlipFill) {
            BlipFill fModel = (BlipFill) obj;
            // BlipFillExporter is not imported, so it comes from this package, unlike the other
            // fill exporters, which come from the drawing library.
            new BlipFillExporter("blipFill", fModel, getContext()).export(writer);
        } else if (obj instanceof PatternFill) {
            PatternFill fModel = (PatternFill) obj;
            new PatternFillExporter("pattFill", fModel, getContext()).export(writer);
        } else if (obj instanceof GroupFill) {
            GroupFill fModel = (GroupFill) obj;
            // Each branch builds a new exporter for its call, so exporters share nothing across
            // calls except the context they get from getContext.
            new GroupFillExporter("grpFill", fModel, getContext()).export(writer);
        }
    }

}
