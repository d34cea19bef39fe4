/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.compound;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An OLE2 compound file being written, built with Apache POI's POIFS. Storages are named by a
 * handle: {@link #ROOT} for the root, or the one {@link #createStorage} returns.
 */
public class CompoundStorage {

    /** The handle of the root storage. */
    public static final int ROOT = 0;

    private final POIFSFileSystem fs = new POIFSFileSystem();
    private final List<DirectoryEntry> storages = new ArrayList<>(List.of(fs.getRoot()));

    /**
     * Creates the storage at {@code path} below the root ("/_SX_DB_CUR/"; the parts between
     * slashes are storage names), with any storage on the way that does not exist yet.
     * @return its handle
     */
    public int createStorage(String path) throws IOException {
        DirectoryEntry dir = fs.getRoot();
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            Entry entry = dir.hasEntry(name) ? dir.getEntry(name) : null;
            dir = entry instanceof DirectoryEntry ? (DirectoryEntry) entry : dir.createDirectory(name);
        }
        int id = storages.indexOf(dir);
        if (id < 0) {
            id = storages.size();
            storages.add(dir);
        }
        return id;
    }

    /** Writes {@code data} as the stream {@code name} of the storage with this handle. */
    public void writeStream(int storageId, String name, byte[] data) throws IOException {
        storages.get(storageId).createDocument(name, new ByteArrayInputStream(data));
    }

    /** Writes the compound file. */
    public void writeTo(OutputStream out) throws IOException {
        fs.writeFilesystem(out);
    }
}
