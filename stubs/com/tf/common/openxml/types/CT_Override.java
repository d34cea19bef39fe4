/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

import com.tf.common.openxml.exceptions.OpenXmlException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * An Override entry of "[Content_Types].xml": the content type of one part. Two entries are equal
 * when they name the same part with the same content type.
 */
public class CT_Override {

    private final URI partName;
    private final ST_ContentType contentType;

    /**
     * @param partName the part name, starting with "/"
     * @throws URISyntaxException if the part name is not a URI
     * @throws OpenXmlException if it is not a part name, or the content type is not valid
     */
    public CT_Override(String partName, String contentType) throws OpenXmlException, URISyntaxException {
        this.partName = new URI(partName);
        if (!partName.startsWith("/") || partName.endsWith("/")) {
            throw new OpenXmlException("invalid part name: " + partName);
        }
        this.contentType = new ST_ContentType(contentType);
    }

    public boolean equals(Object o) {
        return o instanceof CT_Override && ((CT_Override) o).partName.equals(partName)
                && ((CT_Override) o).contentType.equals(contentType);
    }

    public int hashCode() {
        return partName.hashCode();
    }

    String toXml() {
        return "<Override PartName=\"" + Xml.attr(partName) + "\" ContentType=\"" + Xml.attr(contentType) + "\"/>";
    }
}
