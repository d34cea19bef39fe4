/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.compound;

import com.tf.io.DataSource;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens OLE2 compound files, read by Apache POI's POIFS.
 */
public final class OleStorage {

    private OleStorage() {
    }

    /**
     * The root storage of the compound file held by {@code source}, with every storage and stream
     * of the file below it.
     * @throws IOException if the bytes are not an OLE2 compound file
     */
    public static IStorage openStorage(DataSource source) throws IOException {
        try (InputStream in = source.getInputStream()) {
            return toStorage(new POIFSFileSystem(in).getRoot());
        }
    }

    private static IStorage toStorage(DirectoryEntry dir) {
        IStorage storage = new IStorage(dir.getName());
        for (Entry entry : dir) {
            if (entry instanceof DirectoryEntry) {
                storage.addStorage(toStorage((DirectoryEntry) entry));
            } else if (entry instanceof DocumentEntry) {
                storage.addStream(new IStream(entry.getName(), new CompoundFileSource((DocumentEntry) entry)));
            }
        }
        return storage;
    }
}
