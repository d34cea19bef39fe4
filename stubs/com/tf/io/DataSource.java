/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bytes that can be read more than once.
 */
public interface DataSource {

    /** A new stream over the bytes, from the start. */
    InputStream getInputStream() throws IOException;

    /** The number of bytes. */
    long getLength();
}
