/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.compound;

import com.tf.io.DataSource;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of a stream inside an OLE2 compound file (an Apache POI POIFS document entry). They
 * stay valid only as long as the compound file they were read from.
 */
public class CompoundFileSource implements DataSource {

    private final DocumentEntry entry;

    public CompoundFileSource(DocumentEntry entry) {
        this.entry = entry;
    }

    public InputStream getInputStream() throws IOException {
        return new DocumentInputStream(entry);
    }

    public long getLength() {
        return entry.getSize();
    }
}
