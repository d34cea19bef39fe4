/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

import com.tf.ole.compound.CompoundStorage;

import org.apache.poi.hpsf.WritingNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An OLE2 property set (the summary or the document summary information of a compound file),
 * held by Apache POI's HPSF.
 */
public abstract class PropertySet {

    final org.apache.poi.hpsf.PropertySet set;
    private final String streamName;

    PropertySet(org.apache.poi.hpsf.PropertySet set, String streamName) {
        this.set = set;
        this.streamName = streamName;
    }

    /** Sets the code page in which the set's byte strings are stored. */
    public void setCodePage(int codePage) {
        set.getFirstSection().setCodepage(codePage);
    }

    /** The properties of the set's first section, by property id. */
    public PropertySection getProperties() {
        return new PropertySection(set.getFirstSection());
    }

    /** Writes the set as its stream into the root storage of {@code storage}. */
    public void writeTo(CompoundStorage storage) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            set.write(out);
        } catch (WritingNotSupportedException e) {
            throw new IOException(e);
        }
        storage.writeStream(CompoundStorage.ROOT, streamName, out.toByteArray());
    }
}
