/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Bytes held in memory.
 */
public class ByteArrayDataSource implements DataSource {

    private final byte[] bytes;

    public ByteArrayDataSource(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    public long getLength() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
