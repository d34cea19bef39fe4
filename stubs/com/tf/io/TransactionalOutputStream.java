/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes to a temporary file beside the target, which replaces the target only on
 * {@link #commit()}; {@link #rollback()} drops it and leaves the target as it was. Closing the
 * stream keeps what was written, so that a writer may be closed before the commit.
 */
public class TransactionalOutputStream extends FilterOutputStream {

    private final File target;
    private final File temp;
    private boolean closed;

    public TransactionalOutputStream(File target) throws IOException {
        this(target, createTempFile(target));
    }

    private TransactionalOutputStream(File target, File temp) throws IOException {
        super(new FileOutputStream(temp));
        this.target = target;
        this.temp = temp;
    }

    private static File createTempFile(File target) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        return File.createTempFile(target.getName(), ".tmp", dir);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            super.close();
        }
    }

    /** Closes the stream and moves what was written over the target. */
    public void commit() throws IOException {
        close();
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Closes the stream and drops what was written. */
    public void rollback() throws IOException {
        close();
        Files.deleteIfExists(temp.toPath());
    }
}
