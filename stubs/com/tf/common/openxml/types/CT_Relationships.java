/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

import com.tf.common.openxml.exceptions.RelationshipException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The relationships of one part, kept in the order they were added; the content of that part's
 * ".rels" part.
 */
public class CT_Relationships {

    private final URI uri;
    private final Map<String, CT_Relationship> relationships = new LinkedHashMap<>();

    /** @param uri the name of the ".rels" part, e.g. "xl/_rels/workbook.xml.rels" */
    public CT_Relationships(URI uri) {
        this.uri = uri;
    }

    /** The name of the ".rels" part. */
    public URI getUri() {
        return uri;
    }

    /** @throws RelationshipException if a relationship with the same id is already here */
    public void add(CT_Relationship relationship) throws RelationshipException {
        if (relationships.putIfAbsent(relationship.getId(), relationship) != null) {
            throw new RelationshipException("duplicate relationship id " + relationship.getId() + " in " + uri);
        }
    }

    public CT_Relationship[] toArray() {
        return relationships.values().toArray(new CT_Relationship[0]);
    }

    /** The relationships of this type, in order, or null if there are none. */
    public CT_Relationship[] getByType(URI type) {
        List<CT_Relationship> found = new ArrayList<>();
        for (CT_Relationship r : relationships.values()) {
            if (r.getType().equals(type)) {
                found.add(r);
            }
        }
        return found.isEmpty() ? null : found.toArray(new CT_Relationship[0]);
    }

    /** Writes the ".rels" part, UTF-8 encoded. */
    public void write(OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        w.write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (CT_Relationship r : relationships.values()) {
            w.write(r.toXml());
        }
        w.write("</Relationships>");
        w.flush();
    }
}
