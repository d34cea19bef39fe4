/*
 * Holds a mutable index and name tied to a StylesPart. Equality compares only the index and the
 * name and ignores stylesPart.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

/**
 * Pairs an index with a name.
 */
class IndexedName {
    private short index;
    private String name;
    final StylesPart stylesPart;
    
    public IndexedName(StylesPart stylesPart, short index, String name) {
        this.stylesPart = stylesPart;
        this.index = index;
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public short getIndex() {
        return index;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setIndex(short index) {
        this.index = index;
    }
    
    @Override
    public boolean equals(Object obj) {
        // The cast is unchecked, so an argument of another type throws ClassCastException and a
        // null argument or null name throws NullPointerException.
        IndexedName iName = (IndexedName) obj;
        return index == iName.index && name.equals(iName.name);
    }
}
