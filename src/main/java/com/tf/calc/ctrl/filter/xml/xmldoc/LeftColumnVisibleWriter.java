/*
 * Writes a LeftColumnVisible element holding the given integer as decimal text, with no
 * attributes.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class LeftColumnVisibleWriter implements ElementWriter {
    
    public static void write(XmlWriter writer, String indent, int i) {

        writer.writeTextElement(indent, "LeftColumnVisible", null, String.valueOf(i));
        
    }
    
}
