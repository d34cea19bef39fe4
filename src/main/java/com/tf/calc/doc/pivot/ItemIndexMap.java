package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page fields of a pivot table (SXPI): for each entry, in the order added, the table field
 * index (the key), the item shown (the value, 0x7FFD for all items) and the id of the entry's
 * drop-down object.
 */
public class ItemIndexMap {

    private final List<Integer> keys = new ArrayList<>();
    /**
     * Values are keyed by field index, not by position, so two entries with one key share a value
     * while keys and objects each get one element per add.
     */
    private final Map<Integer, Integer> values = new HashMap<>();
    private final List<Integer> objects = new ArrayList<>();

    /** Adds an entry for the key, with value -1 until {@link #put} gives it one and no drop-down object (0). */
    public void add(int key) {
        keys.add(key);
        // putIfAbsent keeps a value put before the add, and a repeated add does not reset it to
        // -1.
        values.putIfAbsent(key, -1);
        objects.add(0);
    }

    public void put(int key, int value) {
        // A key that was never added is still stored: getSortValue returns its value, but getCount
        // and getIndexes leave it out.
        values.put(key, value);
    }

    public int getCount() {
        return keys.size();
    }

    /** The key of the entry at the position. */
    public int getFieldIndex(int position) {
        return keys.get(position);
    }

    /** The keys, the page fields, in entry order. */
    public List<Integer> getIndexes() {
        return keys;
    }

    /** The value the key maps to, -1 if none. */
    public int getSortValue(int key) {
        return values.getOrDefault(key, -1);
    }

    /** The drop-down object ids of the entries, in entry order. */
    public List<Integer> getItemOrder() {
        // Each add appends 0; callers set the ids through this live list.
        return objects;
    }
}
