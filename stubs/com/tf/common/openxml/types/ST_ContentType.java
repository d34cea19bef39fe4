/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.common.openxml.types;

import com.tf.common.openxml.exceptions.OpenXmlException;

/**
 * A content type (a media type such as "image/png").
 */
public class ST_ContentType {

    private final String value;

    /** @throws OpenXmlException if {@code value} is not of the form type/subtype */
    public ST_ContentType(String value) throws OpenXmlException {
        int slash = value.indexOf('/');
        if (slash <= 0 || slash == value.length() - 1 || value.indexOf('/', slash + 1) >= 0
                || value.chars().anyMatch(Character::isWhitespace)) {
            throw new OpenXmlException("invalid content type: " + value);
        }
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof ST_ContentType && ((ST_ContentType) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
