/*
 * Writes one NamedRange element for a defined name, holding the name, its formula converted back
 * to text, and ss:Hidden when the name is hidden. A null name, or a formula that converts to null
 * or blank text, produces no output.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.AttributeWriter;
import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.DefinedName;

public class NamedRangeWriter implements ElementWriter, AttributeWriter {

    public static void write(XmlWriter writer, String indent, Workbook book, DefinedName name) {
        
        if(isExportable(book, name)) {
            writer.writeStartTag(indent, "NamedRange", createNamedRangeAttributes(book, name), false, true);
        }
        
    }

    private static boolean isExportable(Workbook book, DefinedName name) {
        
        if(name == null)
            return false;
        
        // The book must be a CalcBook to reach its formula handler; the name's formula is
        // converted at the name's sheet and cell position 0,0, the same call that
        // createNamedRangeAttributes repeats.
        String formulaString = ((com.tf.calc.doc.CalcBook)book).getFormulaHandler().getConverter().toText(
                (byte) 105, 
                name.getFormula(), 
                name.getSheetIndex(), 
                0, 
                0 );
        
        if(formulaString != null && ! formulaString.trim().equals("")) {
            return true;
        }
        
        return false;
    }

    private static XmlAttribute[] createNamedRangeAttributes(Workbook book, DefinedName name) {
        
        XmlAttribute[] attrs = new XmlAttribute[3];
        
        // ss:Name attribute
        attrs[0] = new XmlAttribute("ss:Name", XmlUtils.escape(name.getName()));
        
        // ss:RefersTo
        String formulaString = ((com.tf.calc.doc.CalcBook)book).getFormulaHandler().getConverter().toText(
                (byte) 105, 
                name.getFormula(), 
                name.getSheetIndex(), 
                0, 
                0 );
        
        // The formula text is escaped for XML, just as the name is.
        attrs[1] = new XmlAttribute("ss:RefersTo",  XmlUtils.escape(formulaString));
        
        // Hidden?
        if(name.isHidden()) {
            // Slot 2 stays null for a visible name, so ss:Hidden is written only as "1".
            attrs[2] = new XmlAttribute("ss:Hidden", "1");
        }
        
        return attrs;
    }
}
