/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import org.apache.poi.hpsf.HPSFException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The property sets of a storage ({@code IStorage.queryInterface(1)}), read by Apache POI's HPSF.
 */
public class PropertySetStorage {

    private final IStorage storage;

    public PropertySetStorage(IStorage storage) {
        this.storage = storage;
    }

    /** @throws IOException if the storage has no summary information, or it cannot be read */
    public SummaryInformation getSummaryInformation() throws IOException {
        try (InputStream in = open(org.apache.poi.hpsf.SummaryInformation.DEFAULT_STREAM_NAME)) {
            return new SummaryInformation(new org.apache.poi.hpsf.SummaryInformation(in));
        } catch (HPSFException e) {
            throw new IOException(e);
        }
    }

    /** @throws IOException if the storage has no document summary information, or it cannot be read */
    public DocumentSummaryInformation getDocumentSummaryInformation() throws IOException {
        try (InputStream in = open(org.apache.poi.hpsf.DocumentSummaryInformation.DEFAULT_STREAM_NAME)) {
            return new DocumentSummaryInformation(new org.apache.poi.hpsf.DocumentSummaryInformation(in));
        } catch (HPSFException e) {
            throw new IOException(e);
        }
    }

    private InputStream open(String name) throws IOException {
        IStream stream = storage.openStream(name);
        if (stream == null) {
            throw new FileNotFoundException(name);
        }
        return stream.getSource().getInputStream();
    }
}
