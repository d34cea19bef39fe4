/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex.exporters;

import com.tf.drawing.openxml.drawingml.ex.model.objects.NoFill;

/**
 * Writes a:noFill.
 */
public class NoFillExporter extends ElementExporter {

    public NoFillExporter(String tagName, NoFill fill, String prefix) {
        super(tagName, fill, prefix);
    }
}
