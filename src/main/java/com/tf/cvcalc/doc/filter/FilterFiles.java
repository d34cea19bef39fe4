package com.tf.cvcalc.doc.filter;

import com.tf.io.ByteArrayDataSource;
import com.tf.io.DataSource;
import com.tf.io.XFile;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the files that filters load.
 */
public final class FilterFiles {

    private FilterFiles() {
    }

    /** The bytes of the file. */
    public static DataSource open(XFile file) throws IOException {
        // Reads the whole file into memory at once, so memory grows with the file's size.
        return new ByteArrayDataSource(Files.readAllBytes(file.toFile().toPath()));
    }
}
