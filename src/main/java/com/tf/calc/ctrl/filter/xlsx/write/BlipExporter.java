/*
 * Writes a DrawingML blip element for an image, with the relationship namespace, compression
 * state, and embed and link relationship ids as attributes, all read from the Blip model.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.drawing.openxml.drawingml.ex.exporters.BaseBlipExporter;
import com.tf.drawing.openxml.drawingml.ex.exporters.RelationshipIdValue;
import com.tf.drawing.openxml.drawingml.ex.model.objects.Blip;

import java.io.Writer;

/**
 * BlipExporter
 */
public class BlipExporter extends BaseBlipExporter {

    /**
     * <pre>
     * 생성자
     * </pre>
     * 
     * @param tagName 태그 이름
     * @param property 속성
     * @param prefix 앞 단어
     */
    public BlipExporter(String tagName, Blip property, String prefix) {
        super(tagName, property, prefix);
    }

    /**
     * Both relationship ids are wrapped in RelationshipIdValue rather than passed as plain values.
     */
    protected void writeAttributes(Writer writer) {
        // The r namespace is declared on the element itself, so the r:embed attribute below has a
        // bound prefix wherever the element is written.
        writeAttribute(writer, "xmlns:r",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships");

        // cstate
        writeAttribute(writer, "cstate", ((Blip) getModel()).getCompressionState());

        // r:embed
        writeAttribute(writer, "r:embed", new RelationshipIdValue(((Blip) getModel()).getEmbedId()));

        // link
        writeAttribute(writer, "link", new RelationshipIdValue(((Blip) getModel()).getLinkId()));
    }
}
