/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an Open XML (OPC) package: a zip file with one entry per part, named by the part name
 * without its leading "/". The package's "[Content_Types].xml" and ".rels" parts are parts like
 * any other, rendered by the caller (see {@code types.CT_Types} and {@code types.CT_Relationships}).
 */
public class PackageWriter {

    private final ZipOutputStream zip;

    public PackageWriter(OutputStream out) {
        zip = new ZipOutputStream(out);
    }

    /**
     * Adds a part with the content of {@code in}.
     * @param contentType the part's content type; it goes into the package through the
     *        caller's "[Content_Types].xml" part, not here
     */
    public void addPart(String partName, InputStream in, String contentType) throws IOException {
        zip.putNextEntry(new ZipEntry(partName.startsWith("/") ? partName.substring(1) : partName));
        in.transferTo(zip);
        zip.closeEntry();
    }

    /** Completes the package; the output stream stays open for the caller to commit or close. */
    public void finish() throws IOException {
        zip.finish();
    }
}
