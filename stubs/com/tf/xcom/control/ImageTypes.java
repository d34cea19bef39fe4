/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.xcom.control;

import com.tf.common.imageutil.ImageData;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture formats and how to tell them from a file's first bytes.
 */
public final class ImageTypes {

    public static final int UNKNOWN = -1;
    public static final int GIF = 0;
    public static final int JPEG = 1;
    public static final int WMF = 2;
    public static final int BMP = 3;
    public static final int PNG = 4;
    public static final int EMF = 7;
    public static final int PICT = 8;
    public static final int TIFF = 9;

    private ImageTypes() {
    }

    /** The format of the picture, read from its bytes. */
    public static int getType(ImageData image) {
        try (InputStream in = image.getContent().getInputStream()) {
            return getType(in.readNBytes(600));
        } catch (IOException e) {
            return UNKNOWN;
        }
    }

    /** The format of picture bytes, from their signature. */
    public static int getType(byte[] b) {
        if (starts(b, 0, 0x89, 'P', 'N', 'G')) {
            return PNG;
        } else if (starts(b, 0, 0xFF, 0xD8)) {
            return JPEG;
        } else if (starts(b, 0, 'G', 'I', 'F', '8')) {
            return GIF;
        } else if (starts(b, 0, 'B', 'M')) {
            return BMP;
        } else if (starts(b, 0, 'I', 'I', 42, 0) || starts(b, 0, 'M', 'M', 0, 42)) {
            return TIFF;
        } else if (starts(b, 0, 1, 0, 0, 0) && starts(b, 40, ' ', 'E', 'M', 'F')) {
            return EMF;
        } else if (starts(b, 0, 0xD7, 0xCD, 0xC6, 0x9A) || starts(b, 0, 1, 0, 9, 0) || starts(b, 0, 2, 0, 9, 0)) {
            return WMF;
        } else if (b.length > 522 && b[522] == 0 && b[523] == 0x11) {
            return PICT;
        }
        return UNKNOWN;
    }

    private static boolean starts(byte[] b, int offset, int... sig) {
        if (b.length < offset + sig.length) {
            return false;
        }
        for (int i = 0; i < sig.length; i++) {
            if ((b[offset + i] & 0xFF) != sig[i]) {
                return false;
            }
        }
        return true;
    }
}
