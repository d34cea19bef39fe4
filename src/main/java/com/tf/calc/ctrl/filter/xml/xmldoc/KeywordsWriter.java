/*
 * Writes the document keywords as the text of one Keywords element, with no attributes.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class KeywordsWriter implements ElementWriter {
    
    public static void write(XmlWriter writer, String indent, String keywords){
        
        writer.writeTextElement(indent, "Keywords", null, keywords);
    }
}
