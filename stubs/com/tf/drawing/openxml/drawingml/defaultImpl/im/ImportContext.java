/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im;

import com.tf.drawing.openxml.drawingml.defaultImpl.ex.picture.PictureData;

/**
 * The context of the part a host writes drawings into.
 */
public interface ImportContext extends PictureData {
}
