package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;

/**
 * A utility class that writes a document in XML.
 */
public class XmlWriter {
    private java.io.Writer  writer;

    /**
     *  Use this method to create a writer for creating XML.
     *
     * @param w the writer to use.
     */
    public XmlWriter(java.io.Writer w) {
        writer = w;
    }

    /**
     * Use this method to begin using the writer. Writes nothing.
     * 
     *  @throws java.io.IOException
     */
    public void begin() throws java.io.IOException {
    }

    /**
     * Use this method to stop using the writer.
     * 
     *  @throws java.io.IOException
     */
    public void close() throws java.io.IOException {
        // Flushing before closing makes buffered output reach the underlying writer first.
        writer.flush();
        writer.close();
    }

    /**
     * Pushes the buffered text through to the underlying writer.
     *
     *  @throws java.io.IOException
     */
    public void flush() throws java.io.IOException {
        writer.flush();
    }

    /**
     * Writes raw text.
     * 
     * @param text the text to write.
     * @throws java.io.IOException 
     */
    public void write(String text) throws java.io.IOException {
        writer.write(text);
    }

    /**
     * Writes a start tag to the output stream.
     * 
     * @param i -
     *            the indent for this tag.
     * @param tag the name of the tag
     * @param attrs -
     *            all the attributes for this tag.
     * @param children -
     *            whether this tag has children.
     * @param newline -
     *            whether to add a new line after this tag.
     */
    public void writeStartTag(String i, String tag, XmlAttribute[] attrs, boolean children,
                              boolean newline) {

        // An IOException is logged and swallowed, so a failed write can leave a partial tag in the
        // output.
        try {
            write(i + '<' + tag);

            // write attributes
            for (int j = 0; ((attrs != null) && (j < attrs.length)); j++) {
                XmlAttribute attr = attrs[j];

                if (attr != null) {
                    // Attribute values are written unescaped, so callers escape them beforehand.
                    write(' ' + attr.getName() + "=\"" + attr.getValue() + '\"');
                }
            }

            // write the end if necessary
            if (children) {
                write(">");
            } else {
                write("/>");
            }

            if (newline) {
                write("\n");
            }
        } catch (java.io.IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
    } // writeStartTag

    /**
     * Writes an end tag followed by a newline, if the element has a body.
     * 
     * @param i -
     *            the indent of the end tag.
     * @param tag -
     *            the name of the tag.
     * @param body -
     *            whether the element has a body; nothing is written otherwise.
     */
    public void writeEndTag(String i, String tag, boolean body) {
        writeEndTagLine(i, tag, body, true);
    }

    /**
     * Writes an end tag to the output stream when the writer is
     * programmatically told that there is a body.
     * 
     * @param i
     * @param tag
     * @param body let the writer know whether there is a body.
     * @param newline
     */
    public void writeEndTagLine(String i, String tag, boolean body, boolean newline) {
        try {
            // For self-closing elements body is false and nothing is written.
            if (!body) {
                return;
            }

            write(i + "</" + tag + '>');

            if (newline) {
                write("\n");
            }
        } catch (java.io.IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
    }

    /**
     * Write the whole element
     * 
     * @param i -
     *            the level of indentation for this element.
     * @param tag -
     *            the name of the tag.
     * @param attrs -
     *            the attributes tag of the element.
     * @param value -
     *            the value of the tag.
     */
    public void writeTextElement(String i, String tag, XmlAttribute[] attrs, String value) {
        writeTextElementLine(i, tag, attrs, value, true);
    }

    /**
     * Write the whole element, optionally followed by a line termination
     * 
     * @param i
     *            Indentation
     * @param tag
     *            Tagname
     * @param attrs
     *            Attributes of tag
     * @param value
     *            Value of tag
     * @param line
     *            Add newline after tag
     */
    public void writeTextElementLine(String i, String tag, XmlAttribute[] attrs, String value,
                                     boolean line) {
        try {
            // Write the tag, with the value escaped.
            writeStartTag(i, tag, attrs, true, false);
            // Only the element text is escaped here, not the attribute values.
            write(XmlUtils.escape(value));

            writeEndTagLine("", tag, true, line);
        } catch (java.io.IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
    }

}
