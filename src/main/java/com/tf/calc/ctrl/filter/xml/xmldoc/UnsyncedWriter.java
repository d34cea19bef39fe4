/*
 * Writes an Unsynced element as a start tag followed directly by its end tag, with no attributes
 * or text.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class UnsyncedWriter implements ElementWriter {
    
    public static void write(XmlWriter writer, String indent, int i) {

        writer.writeStartTag(indent, "Unsynced", null, false, false);
        
        writer.writeEndTag(indent, "Unsynced", false);
        
    }
    
}
