/*
 * Writes the DocumentProperties element in the Office namespace from the document's core
 * properties. Title, creator (written as Author), keywords and category are each written by their
 * own writer, and only when not null. They sit one space deeper than the element, so an empty
 * element results when none is set.
 */
package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.ctrl.filter.xml.ElementWriter;
import com.tf.cvcalc.doc.DocumentProperties;
import com.tf.ole.property.CoreProperties;

/**
 * Writes the document properties: title, author, keywords and category, those the workbook has.
 */
public class DocumentPropertiesWriter implements ElementWriter {

    public static void write(XmlWriter writer, String indent, DocumentProperties properties) {
        CoreProperties core = properties.getCoreProperties();
        XmlAttribute[] attrs = {new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:office")};
        writer.writeStartTag(indent, "DocumentProperties", attrs, true, true);
        String i = indent + ' ';
        if (core.getTitle() != null) {
            TitleWriter.writeTitle(writer, i, core.getTitle());
        }
        if (core.getCreator() != null) {
            AuthorWriter.writeAuthor(writer, i, core.getCreator());
        }
        if (core.getKeywords() != null) {
            KeywordsWriter.write(writer, i, core.getKeywords());
        }
        if (core.getCategory() != null) {
            CategoryWriter.writeCategory(writer, i, core.getCategory());
        }
        writer.writeEndTag(indent, "DocumentProperties", true);
    }
}
