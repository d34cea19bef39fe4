/*
 * Writes a TopRowVisible element holding the given row number as decimal text, with no attributes.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class TopRowVisibleWriter implements ElementWriter {
    
    public static void write(XmlWriter writer, String indent, int topVisibleRow) {

        writer.writeTextElement(indent, "TopRowVisible", null, String.valueOf(topVisibleRow));
        
    }
    
}
