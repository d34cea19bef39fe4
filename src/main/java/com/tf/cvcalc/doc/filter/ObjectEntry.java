package com.tf.cvcalc.doc.filter;

/**
 * A drawing or embedded object an import filter found in a file: its storage name and bytes.
 */
public class ObjectEntry {

    private final String name;
    private final byte[] data;

    public ObjectEntry(String name, byte[] data) {
        this.name = name;
        // The array is kept, not copied, so later changes to it show here.
        this.data = data;
    }
}
