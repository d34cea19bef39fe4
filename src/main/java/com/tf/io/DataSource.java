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
