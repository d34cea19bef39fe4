/*
 * Writes a Visible element with the text SheetHidden only for a hidden sheet; a visible sheet
 * produces no output.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class VisibleWriter implements ElementWriter {
    
    public static void write(XmlWriter writer, String indent, boolean hidden) {
        
        if (hidden == false) return; // does not need to write

        writer.writeTextElement(indent, "Visible", null, "SheetHidden");
    }

    
}
