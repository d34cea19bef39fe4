package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.AttributeWriter;
import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;

public class NamedCellWriter implements ElementWriter, AttributeWriter {

    public static void write(XmlWriter writer, String indent, String nameString) {

        // Opens the element without closing it; the caller must write the matching end.
        writer.startElement(indent, "NamedCell", createNameAttributes(nameString), false, false);
    }

    private static XmlAttribute[] createNameAttributes(String nameString) {
        
        XmlAttribute[] attrs = new XmlAttribute[1];
        
        // The name is written unescaped, unlike NamedRangeWriter.
        attrs[0] = new XmlAttribute("ss:Name", nameString);
        
        return attrs;
    }
    
}
