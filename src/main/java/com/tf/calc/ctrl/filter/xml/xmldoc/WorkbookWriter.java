/*
 * Writes the root Workbook element: its namespace declarations, then in a fixed order the document
 * properties, the ExcelWorkbook settings, the styles, the exportable defined names and the
 * worksheets, and finally the end tag. Each section is passed to its own writer and indented one
 * space deeper than the root. This class only decides that order, which names are passed on and
 * which sheets are skipped.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;

public class WorkbookWriter implements ElementWriter {
    
    public static void write(XmlWriter writer, String indent, Workbook book) {
        
        writer.writeStartTag(indent, "Workbook", createNamespaceAttributes(), true, true);
        
        // The indent grows by one space for each nesting level; for example, a root indent of ""
        // gives the children " ".
        writeProperties(writer, indent + " ", book);
        
        writeExcelWorkbook(writer, indent + " ", book);
        
        writeStyles(writer, indent + " ", book);
        
        writeNames(writer, indent + " ", book);
        
        writeWorksheets(writer, indent + " ", book);
        
        writer.writeEndTag(indent, "Workbook", true);
    }
    
    /**
     * write document properties
     * @param writer
     * @param indent
     * @param book
     */
    private static void writeProperties(XmlWriter writer, String indent, Workbook book) {
        
        DocumentPropertiesWriter.write(writer, indent, book.getProperties());
    }
    
    /**
     * write excel workbook
     * @param writer
     * @param indent
     * @param book
     */
    private static void writeExcelWorkbook(XmlWriter writer, String indent, Workbook book) {
        ExcelWorkbookWriter.write(writer, indent, book);
    }
    
    /**
     * write styles
     */
    private static void writeStyles(XmlWriter writer, String indent, Workbook book) {
        StylesWriter.writeStyles(writer, indent, book);
    }
    
    /**
     * write the named ranges that can be exported.
     * @param writer
     * @param indent
     * @param book
     */
    private static void writeNames(XmlWriter writer, String indent, Workbook book) {
        
        DefinedNameTable nameSet = book.getDefinedNames();
        DefinedName names[] = null;

        int exportableRangesAmount = 0;
        DefinedName currentName = null;
        // Names are collected in table order, and only those whose canExport is true are kept.
        for(int i=0; i < nameSet.size(); i++) {
            
            currentName = nameSet.get(i);
            if(currentName.canExport()) {
                
                if(names == null) {
                    // The array starts with five slots and then grows by exactly one slot for each
                    // further name; for example, seven exportable names give lengths 5, 6 and 7.
                    // With fewer than five names, the trailing slots stay null in the array passed
                    // on.
                    names = new DefinedName[5];
                }
                
                if(names.length < exportableRangesAmount + 1) {
                    DefinedName[] temp = new DefinedName[ names.length + 1 ];
                    System.arraycopy(names, 0, temp, 0, names.length);
                    
                    names = temp;
                }
                
                names[exportableRangesAmount++] = currentName;
            }
        }
        
        // When no name is exportable, NamesWriter is not called at all.
        if( names != null )
            NamesWriter.writeNames(writer, indent, book, names);
        
    }

    private static void writeWorksheets(XmlWriter writer, String indent, Workbook book) {

        for(int i = 0; i < book.getSheetCount(); i++) {
            // sheets of type 2 are not exported
            if( book.getSheet( i ).getSheetType() != 2 )
                WorksheetWriter.writeWorksheet(writer, indent, book.getSheet( i ) );
        }
    }

    private static XmlAttribute[] createNamespaceAttributes() {
        
        // The default namespace and the ss prefix share the same spreadsheet URN, so unprefixed
        // names and ss: names are in one namespace.
        XmlAttribute[] attrs = new XmlAttribute[5];
        
        // Namespace Declaration
        attrs[0] = new XmlAttribute("xmlns",    "urn:schemas-microsoft-com:office:spreadsheet");
        attrs[1] = new XmlAttribute("xmlns:o",  "urn:schemas-microsoft-com:office:office");
        attrs[2] = new XmlAttribute("xmlns:x",  "urn:schemas-microsoft-com:office:excel");
        attrs[3] = new XmlAttribute("xmlns:ss", "urn:schemas-microsoft-com:office:spreadsheet");
        attrs[4] = new XmlAttribute("xmlns:html", "http://www.w3.org/TR/REC-html40");
        
        return attrs;
    }
}
