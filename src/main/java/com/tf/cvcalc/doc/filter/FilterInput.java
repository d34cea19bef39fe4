package com.tf.cvcalc.doc.filter;

import com.tf.io.DataSource;
import com.tf.io.XFile;

/**
 * What an import filter reads: a file, or bytes already in hand, and, for a zip file, the name
 * of the entry.
 */
public class FilterInput {

    private final XFile file;
    private final DataSource source;
    private final String filePath;
    private final String entryName;

    public FilterInput(XFile file) {
        this(file, null);
    }

    public FilterInput(XFile file, String entryName) {
        this.file = file;
        this.source = null;
        // The path is read at once, so a null file throws NullPointerException here.
        this.filePath = file.getPath();
        this.entryName = entryName;
    }

    /**
     * @param filePath the name the bytes came from
     */
    public FilterInput(DataSource source, String filePath) {
        // Exactly one of file and source is set; the getter of the other returns null.
        this.file = null;
        this.source = source;
        this.filePath = filePath;
        // Bytes already in hand carry no entry name.
        this.entryName = null;
    }

    public XFile getFile() {
        return file;
    }

    public DataSource getFileSource() {
        return source;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEntryName() {
        return entryName;
    }
}
