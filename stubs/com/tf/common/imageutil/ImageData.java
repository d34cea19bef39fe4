/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.imageutil;

import com.tf.io.ByteArrayDataSource;
import com.tf.io.DataSource;
import com.tf.xcom.control.ImageTypes;

/**
 * The bytes of a picture file and their format (see {@link ImageTypes}).
 */
public class ImageData {

    private final DataSource content;
    private final int imageType;

    public ImageData(DataSource content, int imageType) {
        this.content = content;
        this.imageType = imageType;
    }

    /** A picture whose format is read from its bytes. */
    public ImageData(byte[] bytes) {
        this(new ByteArrayDataSource(bytes), ImageTypes.getType(bytes));
    }

    public DataSource getContent() {
        return content;
    }

    public int getImageType() {
        return imageType;
    }
}
