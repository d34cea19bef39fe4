/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.model;

import com.tf.drawing.openxml.drawingml.ex.ExportModel;
import com.tf.drawing.openxml.drawingml.ex.model.objects.BlipModel;

/**
 * The base of the models built around a picture.
 */
public abstract class DefaultBlipModel implements BlipModel, ExportModel {
}
