/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.io;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

/**
 * Streams over {@link XFile}s.
 */
public final class XFUtil {

    private XFUtil() {
    }

    /** A stream that writes straight into the file. */
    public static OutputStream getOutputStream(XFile file) throws IOException {
        return new FileOutputStream(file.toFile());
    }

    /** A stream that replaces the file only when it is committed. */
    public static OutputStream getSafeOutputStream(XFile file) throws IOException {
        return new TransactionalOutputStream(file.toFile());
    }

    public static ZipFile toZipFile(XFile file) throws IOException {
        return new ZipFile(file.toFile());
    }

    /**
     * Reads the stream to its end.
     * @param size the expected size, or a negative number if unknown
     */
    public static byte[] readBytes(InputStream in, long size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? (int) size : 8192);
        copy(in, out);
        return out.toByteArray();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
