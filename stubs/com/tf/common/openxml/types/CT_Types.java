/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The "[Content_Types].xml" part of a package.
 */
public final class CT_Types {

    private CT_Types() {
    }

    /**
     * Writes the part, UTF-8 encoded, from the {@link CT_Default} and {@link CT_Override} entries
     * of {@code entries} (Defaults first); other objects in the list are skipped.
     */
    public static void write(List<?> entries, OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        w.write("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        for (Object e : entries) {
            if (e instanceof CT_Default) {
                w.write(((CT_Default) e).toXml());
            }
        }
        for (Object e : entries) {
            if (e instanceof CT_Override) {
                w.write(((CT_Override) e).toXml());
            }
        }
        w.write("</Types>");
        w.flush();
    }
}
