/*
 * Holds one defined name read from the XML until WorkbookBuilder registers it after parsing; a
 * global name carries sheet index -1.
 */
package com.tf.calc.ctrl.filter.xml;

class PendingNamedRange {
    
    String name;
    String refersTo;
    boolean hidden;
    boolean global;
    int sheetIndex;
    
    PendingNamedRange(int sheetIndex, String name, String refersTo, boolean hidden, boolean global){
        
        this.sheetIndex = sheetIndex;
        this.name = name;
        this.refersTo = refersTo;
        this.hidden = hidden;
        this.global = global;
    }
}
