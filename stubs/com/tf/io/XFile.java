/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.io;

import java.io.File;

/**
 * A file of the application, named by its path.
 */
public class XFile {

    private final File file;

    public XFile(String path) {
        this.file = new File(path);
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        return file.isFile();
    }

    public long length() {
        return file.length();
    }

    /** The file this one stands for on the local disk. */
    public File toFile() {
        return file;
    }

    public String toString() {
        return file.getPath();
    }
}
