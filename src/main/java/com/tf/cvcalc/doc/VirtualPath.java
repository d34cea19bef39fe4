package com.tf.cvcalc.doc;

/**
 * The path of an external workbook in the BIFF "virtual path" encoding: a leading code for the
 * kind of path (1 a volume, followed by the drive letter or '@' and a server; 2 the root of the
 * current volume; 3 relative to the current directory ...), then directory names separated by
 * the character 3. A path without a leading code is a plain file name or URL.
 */
public class VirtualPath {

    /** The encoded path separator. */
    private static final char SEPARATOR = '\u0003';

    private final String encoded;

    public VirtualPath(String encoded) {
        this.encoded = encoded == null ? "" : encoded;
    }

    /** The leading code of the path, or 0 for a plain path. */
    public int getPathType() {
        return !encoded.isEmpty() && encoded.charAt(0) < 9 ? encoded.charAt(0) : 0;
    }

    /** The encoded path after its leading code. */
    public String getPath() {
        return getPathType() == 0 ? encoded : encoded.substring(1);
    }

    /** The file name: the last part of the path. */
    public String getFileName() {
        String path = getPath();
        int cut = Math.max(path.lastIndexOf(SEPARATOR), Math.max(path.lastIndexOf('/'),
                path.lastIndexOf('\\')));
        if (getPathType() == 1 && cut < 0) {
            cut = 0;
        }
        return path.substring(cut + 1);
    }

    /** The path with '/' between its parts. */
    public String toString() {
        return getPath().replace(SEPARATOR, '/');
    }
}
