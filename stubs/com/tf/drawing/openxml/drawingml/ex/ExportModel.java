/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.ex;

/**
 * A model an exporter writes, filled by a model applier from the document's shapes.
 */
public interface ExportModel {
}
