/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

import com.tf.common.openxml.exceptions.OpenXmlException;

/**
 * A Default entry of "[Content_Types].xml": the content type of every part whose name has this
 * extension.
 */
public class CT_Default {

    private final String extension;
    private final ST_ContentType contentType;

    /** @throws OpenXmlException if the extension is empty or holds a '/' or '.' */
    public CT_Default(String extension, ST_ContentType contentType) throws OpenXmlException {
        if (extension == null || extension.isEmpty() || extension.indexOf('/') >= 0 || extension.indexOf('.') >= 0) {
            throw new OpenXmlException("invalid extension: " + extension);
        }
        this.extension = extension;
        this.contentType = contentType;
    }

    public String getExtension() {
        return extension;
    }

    String toXml() {
        return "<Default Extension=\"" + Xml.attr(extension) + "\" ContentType=\"" + Xml.attr(contentType) + "\"/>";
    }
}
