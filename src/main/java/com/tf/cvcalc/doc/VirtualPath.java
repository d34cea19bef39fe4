package com.tf.cvcalc.doc;

/**
 * The path of an external workbook in the BIFF "virtual path" encoding: the marker 1 of an
 * encoded path, then a code for the kind of path (1 a volume, followed by the drive letter or '@'
 * and a server; 2 the root of the current volume; 5 a URL ...; up to 8), then directory names
 * separated by the character 3. An encoded path whose second character is no such code is
 * relative to the current directory; a path without the marker (one that starts with 0 or 2
 * loses that character) is a plain file name or URL.
 */
public class VirtualPath {

    /** The encoded path separator. */
    private static final char SEPARATOR = '\u0003';

    private final String encoded;

    public VirtualPath(String encoded) {
        this.encoded = encoded == null ? "" : encoded;
    }

    /** The code of the kind of path, 1 to 8, or 0 for a relative or plain path. */
    public int getPathType() {
        return encoded.length() > 1 && encoded.charAt(0) == 1 && encoded.charAt(1) >= 1
                && encoded.charAt(1) <= 8 ? encoded.charAt(1) : 0;
    }

    /** The encoded path after its marker and code. */
    public String getPath() {
        if (getPathType() != 0) {
            return encoded.substring(2);
        }
        boolean marked = !encoded.isEmpty() && encoded.charAt(0) <= 2;
        return marked ? encoded.substring(1) : encoded;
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
