/*
 * Writes a DrawingML blipFill element with dpi and rotWithShape attributes and the r namespace
 * declaration, then three children built from the same BlipFill model. Each child gets its own
 * exporter with the a prefix and is written straight to the same Writer.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.BaseBlipFillExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.FillModeExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.RelativeRectExporter;
import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipFill;

import java.io.Writer;

/**
 * BlipFillExporter
 */
public class BlipFillExporter extends BaseBlipFillExporter {

    /**
     * <pre>
     * 생성자
     * </pre>
     * 
     * @param tagName 태그 이름
     * @param blipFill 이미지 채우기 정보
     * @param prefix 앞 단어
     */
    public BlipFillExporter(String tagName, BlipFill blipFill, String prefix) {
        super(tagName, blipFill, prefix);
    }

    protected void writeAttributes(Writer writer) {
        writeAttribute(writer, "xmlns:r",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships");

        // dpi
        writeAttribute(writer, "dpi", ((BlipFill) getModel()).getDpi());

        // rotWithShape
        writeAttribute(writer, "rotWithShape", ((BlipFill) getModel()).getRotateWithShape());
    }

    protected void writeChildren(Writer writer) {
        // Children go out in the order blip, source rectangle, fill mode, which matches the
        // sequence the DrawingML schema requires inside blipFill; reordering them would produce
        // invalid XML.
        BlipExporter blip = new BlipExporter("blip", ((BlipFill) getModel()).getBlip(), "a");
        blip.export(writer);

        RelativeRectExporter srcRect = new RelativeRectExporter("srcRect",
                ((BlipFill) getModel()).getSourceRect(), "a");
        srcRect.export(writer);

        FillModeExporter tileExp = new FillModeExporter(((BlipFill) getModel()).getFillMode(), "a");
        tileExp.export(writer);
    }
}
