/*
 * Writes a shape transform's offset and extent as off and ext elements under the a prefix,
 * whatever prefix the writer itself was given.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.PointExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.SizeExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.XfrmExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Xfrm;

import java.io.Writer;

public class ShapeXfrmWriter extends XfrmExporter {
    public ShapeXfrmWriter(Xfrm shp, String ns){
        super(shp, ns);
    }

    protected void writeTransform(Writer w) {
        new PointExporter("off", ((Xfrm) getModel()).getOffset(), "a").write(w);
        new SizeExporter("ext", ((Xfrm) getModel()).getExtent(), "a").write(w);
    }

    /**
     * The empty override replaces the inherited footer, so this writer adds nothing after the off
     * and ext elements.
     */
    protected void writeFooter(Writer w) {
    }
}
