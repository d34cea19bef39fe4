/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import java.io.Writer;

/**
 * Writes cNvGraphicFramePr with a:graphicFrameLocks, each lock given by its attribute name.
 */
public class GraphicFramePropsExporter extends ElementExporter {

    public GraphicFramePropsExporter(String[] locks, String prefix) {
        super("cNvGraphicFramePr", locks, prefix);
    }

    @Override
    protected void writeChildren(Writer writer) {
        StringBuilder b = new StringBuilder("<a:graphicFrameLocks");
        for (String lock : (String[]) getModel()) {
            b.append(' ').append(lock).append("=\"1\"");
        }
        writeRaw(writer, b.append("/>").toString());
    }
}
