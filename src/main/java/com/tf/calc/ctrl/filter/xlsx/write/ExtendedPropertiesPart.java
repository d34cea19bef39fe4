/*
 * Produces the extended-properties part, app.xml, of an xlsx package from a workbook. write
 * renders the XML into an in-memory byte array, using writeProperties for the element content, and
 * getInputStream hands those bytes out. So write must run before getInputStream, and dispose,
 * which drops the bytes, must come after it. Company, manager and clip count come from the summary
 * properties fetched in the constructor; the password and read-only state are read from the
 * workbook during write.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.Workbook;
import com.tf.ole.property.DocumentSummaryProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class realizes 'extended-properties' part.
 */
public class ExtendedPropertiesPart extends XlsxPart {
    
    // Owner document.
	private Workbook document;

    // ByteArray that has app.xml's contents.
    private byte[] xmlBytes;
    
    // Summary properties of the owner document.
    private DocumentSummaryProperties properties;
    
    /**
     * Constructor.
     *
     * @param document 	owner document.
     * @param fileName	saved file name.
     */
    public ExtendedPropertiesPart(Workbook document, String fileName) {
        super(fileName);
        this.document = document;
        // Fetched once here; writeProperties later reads company, manager and clip count through
        // this reference.
        properties = document.getProperties();
    }

    /**
     * Creates the extended properties.
     * 
     * @see com.tf.calc.ctrl.filter.xlsx.write.BasePart#writeContent()
     */
    @Override
    public boolean write() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            PrintWriter out = null;
            OutputStreamWriter oos = null;
            oos = new OutputStreamWriter(bos, "UTF-8");
            out = new PrintWriter(oos);
            out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
            writeProperties(out);
            // Closing the writer flushes buffered characters into bos, so toByteArray must follow
            // it or the tail of the XML could be missing.
            out.close();
            xmlBytes = bos.toByteArray();
        } catch (UnsupportedEncodingException e) {
            com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
        } finally {
            try {
                // bos was already closed through out.close(); closing a ByteArrayOutputStream
                // again has no effect.
                bos.close();
            } catch (IOException e) {
                com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
            }
        }
        return true;
    }
    
    /**
     * This method writes 'extended-properties'.
     * 
     * @param out PrintWriter.
     */
    private void writeProperties(PrintWriter out) {
        out.print("<Properties "
                + "xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-"
                + "properties\"" + " " + "xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\"" + ">");

        out.print("<Application>" + "Acme Spreadsheet" + "</Application>");
        // Keeps the first eight characters of the literal, so the element holds "4.0.1480".
        out.print("<AppVersion>" + "4.0.1480.97".substring(0, 8) + "</AppVersion>");


        // A null company leaves the element out. The text is escaped because it is free text that
        // may contain markup characters.
        if (properties.getCompany() != null) {
            out.print("<Company>");
            out.print(escapeXml(properties.getCompany()));
            out.print("</Company>");
        } 
        
        // A password hash takes priority: a protected workbook writes 1 even when read-only is
        // also recommended. With neither, DocSecurity is omitted.
        if (document.getPasswordHash() != 0) 
        {
            out.print("<DocSecurity>" + 1 + "</DocSecurity>");
        } 
        else if (document.getOptions().isReadOnlyRecommended()) 
        {
            out.print("<DocSecurity>" + 2 + "</DocSecurity>");
        }
       
        if (properties.getManager() != null) 
        {
            out.print("<" + "Manager" + ">" + escapeXml(properties.getManager()) + "</" + "Manager" + ">");
        }

        // A clip count of zero leaves MMClips out.
        if (properties.getMultimediaClipCount() != 0) 
        {
            out.print("<" + "MMClips" + ">" + properties.getMultimediaClipCount() + "</" + "MMClips" + ">");
        }

        out.print("</Properties>");
    }

    // Escapes the characters that are not allowed as XML text content.
    private static String escapeXml(String text) {
        // Only &, <, > and double quote are replaced; every other character, including the
        // apostrophe, is copied as is. For example, "A&B <Co>" becomes "A&amp;B &lt;Co&gt;". A
        // null argument would throw, so callers check for null first.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Gets part's file name.
     * 
     * @see com.tf.calc.ctrl.filter.xlsx.write.BasePart#getFileName()
     */
    public String getFileName() {
        // Fixed name; the fileName given to the constructor goes only to the superclass.
        return "app.xml";
    }
    
    /**
     * Returns a stream holding the contents for this part.
     * 
     * @see com.tf.calc.ctrl.filter.xlsx.write.BasePart#getContentStream()
     */
    public InputStream getInputStream() {
        // Wraps xmlBytes without copying. If write has not filled it, or dispose has cleared it,
        // the ByteArrayInputStream constructor throws NullPointerException.
        return new ByteArrayInputStream(xmlBytes);
    }

    /**
     * Gets Content type.
     * 
     * @see com.tf.calc.ctrl.filter.xlsx.write.BasePart#getContentType()
     */
    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.extended-properties+xml";
    }

    /**
     * Gets Relationship type.
     * 
     * @see com.tf.calc.ctrl.filter.xlsx.write.BasePart#getRelationshipType()
     */
    public URI getRelationshipType() {
        try {
            // The literal is a valid URI, so the null return below is reached only if parsing
            // fails.
            return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties");
        } catch (URISyntaxException e) {
            com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Clears content.
     */
    public void dispose() {
        xmlBytes= null;
    }
}
