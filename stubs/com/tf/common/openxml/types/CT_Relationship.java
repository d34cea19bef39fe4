/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

import java.net.URI;

/**
 * A relationship from a part (or the package) to a target: a part of the package, given relative
 * to the source part's folder, or an outside resource.
 */
public class CT_Relationship {

    private final String id;
    private final URI type;
    private final URI target;
    private final ST_TargetMode targetMode;

    public CT_Relationship(String id, URI type, URI target, ST_TargetMode targetMode) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.targetMode = targetMode;
    }

    public String getId() {
        return id;
    }

    URI getType() {
        return type;
    }

    public URI getTarget() {
        return target;
    }

    String toXml() {
        return "<Relationship Id=\"" + Xml.attr(id) + "\" Type=\"" + Xml.attr(type) + "\" Target=\"" + Xml.attr(target)
                + (targetMode == ST_TargetMode.External ? "\" TargetMode=\"External\"/>" : "\"/>");
    }
}
