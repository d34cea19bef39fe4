/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.compound;

import com.tf.io.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A named stream of an OLE2 storage, read from the start to the end. Its bytes come from a
 * {@link DataSource}: a {@link CompoundFileSource} for a stream of a compound file, or bytes held
 * in memory.
 */
public class IStream {

    private final String name;
    private final DataSource source;
    private InputStream in;

    public IStream(String name, DataSource source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public DataSource getSource() {
        return source;
    }

    /** The number of bytes in the stream. */
    public int getSize() {
        return (int) source.getLength();
    }

    /** Fills {@code b} from the current position; see {@link #read(byte[], int, int)}. */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads {@code len} bytes from the current position, fewer only at the end of the stream.
     * @return the number of bytes read
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (in == null) {
            in = source.getInputStream();
        }
        return in.readNBytes(b, off, len);
    }

    /** Releases the stream; a later read starts again from the beginning. */
    public void close() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
    }
}
