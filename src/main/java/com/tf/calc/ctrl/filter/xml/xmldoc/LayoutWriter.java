/*
 * Writes a sheet's page centering and orientation as one Layout element that carries only the
 * attributes that apply.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.AttributeWriter;
import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.doc.PageSetup;

public class LayoutWriter implements ElementWriter, AttributeWriter {
    
    public static void write(XmlWriter writer, String indent, PageSetup pageLayout) {

        XmlAttribute[] attrs = createLayoutAttributes(pageLayout);

        // When none of the three applies, nothing is written; for example, an uncentred portrait
        // page gets no Layout element at all.
        if(attrs[0] != null || attrs[1] != null || attrs[2] != null) {
            writer.writeStartTag(indent, "Layout", attrs, false, true);
        }
    }
    
    private static XmlAttribute[] createLayoutAttributes(PageSetup pageLayout) {
        
        // Slot order: 0 is horizontal centering, 1 is vertical centering and 2 is landscape
        // orientation; a slot stays null when its setting is off.
        XmlAttribute[] attrs = new XmlAttribute[3];
        
        // <x:Layout x:CenterHorizontal="1" />
        // <x:Layout x:CenterVertical="1" />
        // <x:Layout x:Orientation="Landscape" />
        
        if(pageLayout.isHorizontallyCentered()) {
            attrs[0] = new XmlAttribute("x:CenterHorizontal", "1");
        }
        
        if(pageLayout.isVerticallyCentered()) {
            attrs[1] = new XmlAttribute("x:CenterVertical", "1");
        }
        
        if(pageLayout.isLandscape()) {
            attrs[2] = new XmlAttribute("x:Orientation", "Landscape");
        }
        
        return attrs;
    }
}
