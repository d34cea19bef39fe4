package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.VirtualPath;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;

/**
 * Reads the sheet names of a linked workbook file, found from the link's path and the location
 * of the workbook that links it. Apache POI opens the file read-only.
 */
public final class ExternalBookLoader {

    private ExternalBookLoader() {
    }

    /**
     * Gives the link the sheet names of its file and returns it.
     * @param location the path of the linking workbook's file, or null
     * @throws IOException if the file cannot be found or read
     */
    public static ExternalBook load(String location, ExternalBook link) throws IOException {
        File file = resolve(location, link.getPath());
        try (Workbook book = WorkbookFactory.create(file, null, true)) {
            String[] names = new String[book.getNumberOfSheets()];
            for (int i = 0; i < names.length; i++) {
                names[i] = book.getSheetName(i);
            }
            link.setSheetNames(names);
        }
        return link;
    }

    /** The file of an encoded path: on a volume, from the root, or relative to the location. */
    private static File resolve(String location, VirtualPath path) throws IOException {
        if (path == null) {
            throw new IOException("The link has no path");
        }
        String encoded = path.getPath();
        StringBuilder name = new StringBuilder();
        File base = location == null ? null : new File(location).getAbsoluteFile().getParentFile();
        int i = 0;
        if (path.getPathType() == 1 && !encoded.isEmpty()) {
            base = null;
            if (encoded.charAt(0) == '@') {
                name.append("//");
            } else {
                name.append(encoded.charAt(0)).append(":/");
            }
            i = 1;
        } else if (path.getPathType() == 2) {
            base = base == null ? null : base.toPath().getRoot().toFile();
        }
        for (; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            name.append(c == '\u0003' ? "/" : c == '\u0004' ? "../" : String.valueOf(c));
        }
        File file = new File(name.toString());
        if (!file.isAbsolute() && base != null) {
            file = new File(base, name.toString());
        }
        if (!file.isFile()) {
            throw new IOException("Linked file not found: " + file);
        }
        return file;
    }
}
