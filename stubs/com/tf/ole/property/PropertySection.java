/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

import org.apache.poi.hpsf.Section;

/**
 * The properties of one section of a property set.
 */
public class PropertySection {

    private final Section section;

    PropertySection(Section section) {
        this.section = section;
    }

    /** The value of the property with this id (a String, Integer, Date …), or null if absent. */
    public Object getValue(long id) {
        return section.getProperty(id);
    }
}
