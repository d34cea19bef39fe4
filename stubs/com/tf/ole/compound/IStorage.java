/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.compound;

import com.tf.ole.property.PropertySetStorage;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named storage of an OLE2 compound file: a directory of child storages and streams, looked up
 * by exact name. {@link OleStorage#openStorage} reads one from a file; a tree can also be built in
 * memory.
 */
public class IStorage {

    /** The interface id that {@link #queryInterface} answers with a {@link PropertySetStorage}. */
    private static final int IID_PROPERTY_SET_STORAGE = 1;

    private final String name;
    private final Map<String, Object> children = new LinkedHashMap<>();

    public IStorage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The child storages and streams, in the order they were added. */
    public Enumeration getChildren() {
        return Collections.enumeration(children.values());
    }

    public void addStorage(IStorage storage) {
        children.put(storage.getName(), storage);
    }

    public void addStream(IStream stream) {
        children.put(stream.getName(), stream);
    }

    /** Whether a child storage or stream has this name. */
    public boolean exists(String name) {
        return children.containsKey(name);
    }

    /** The child storage of this name, or null if there is none. */
    public IStorage openStorage(String name) {
        Object child = children.get(name);
        return child instanceof IStorage ? (IStorage) child : null;
    }

    /** A new stream, positioned at its start, over the child stream of this name; null if absent. */
    public IStream openStream(String name) {
        Object child = children.get(name);
        return child instanceof IStream ? new IStream(name, ((IStream) child).getSource()) : null;
    }

    /**
     * Another view of this storage: interface id 1 gives its
     * {@link PropertySetStorage}; any other id gives null.
     */
    public Object queryInterface(int iid) {
        return iid == IID_PROPERTY_SET_STORAGE ? new PropertySetStorage(this) : null;
    }
}
