/*
 * Serializes the document's core properties, such as title, creator, dates and keywords, into an
 * in-memory core.xml package part. The constructor takes the core properties and version from
 * DocumentProperties. write prints the XML declaration and the cp:coreProperties element through a
 * UTF-8 PrintWriter into a byte array, which getInputStream wraps until dispose clears it. Each
 * property element is written only when its value is present.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.DocumentProperties;
import com.tf.ole.property.CoreProperties;
import com.tf.ole.property.SummaryInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

public class CorePropertiesPart extends XlsxPart {

	private byte[] content;
    
	private CoreProperties coreProps;
	private SummaryInformation summary;
    
    private String version;

	public CorePropertiesPart(DocumentProperties properties, String _basePath) {
		super(_basePath);
		coreProps = properties.getCoreProperties();
		summary = properties.getSummaryInformation();
        version = properties.getVersion();
	}

	@Override
	public boolean write() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PrintWriter records I/O errors internally instead of throwing, so only the encoding
		// lookup can raise a checked exception here.
		try {
			OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
			PrintWriter writer = new PrintWriter(osw);
			writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
			writeCoreProperties(writer);
			
			// Closing flushes both the PrintWriter and the encoder into baos, so the bytes must be
			// taken only after this.
			writer.close();
			// If the encoding lookup fails, content stays unset, yet write still returns true.
			content = baos.toByteArray();
		} catch (UnsupportedEncodingException uee) {
			DebugLog.log(DebugCategory.CALC, uee.getMessage(), uee);
		} finally {
			try {
				baos.close();
			} catch (IOException ioe) {
				DebugLog.log(DebugCategory.CALC, ioe.getMessage(), ioe);
			}
		}
		return true;
	}

	private void writeCoreProperties(PrintWriter writer) {
    
			writer.print("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:dcmitype=\"http://purl.org/dc/dcmitype/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			// Elements follow a fixed order. Text values are escaped, while dates are printed
			// directly because the pattern yields only digits and separators.
			if (coreProps.getCategory() != null) {
				writer.print("<cp:category>"); writer.print(XmlUtils.escape(coreProps.getCategory())); writer.print("</cp:category>");
			}
			if (coreProps.getCreator() != null) {
				writer.print("<dc:creator>"); writer.print(XmlUtils.escape(coreProps.getCreator())); writer.print("</dc:creator>");
			}
			if (coreProps.getCreatedDate() != null) {
				// W3CDTF in UTC, e.g. 2024-05-01T10:00:00Z.
				SimpleDateFormat sdf = utcFormat();
				writer.print("<dcterms:created xsi:type=\"dcterms:W3CDTF\">"); writer.print(sdf.format(coreProps.getCreatedDate())); writer.print("</dcterms:created>");
			}
			if (coreProps.getDescription() != null) {
				writer.print("<dc:description>"); writer.print(XmlUtils.escape(coreProps.getDescription())); writer.print("</dc:description>");
			}
			if (coreProps.getKeywords() != null) {
				writer.print("<cp:keywords>"); writer.print(XmlUtils.escape(coreProps.getKeywords())); writer.print("</cp:keywords>");
			}
			if (coreProps.getLastModifiedBy() != null) {
				writer.print("<cp:lastModifiedBy>"); writer.print(XmlUtils.escape(coreProps.getLastModifiedBy())); writer.print("</cp:lastModifiedBy>");
			}
			if (coreProps.getLastPrintedDate() != null) {
				SimpleDateFormat sdf = utcFormat();
				writer.print("<cp:lastPrinted>"); writer.print(sdf.format(coreProps.getLastPrintedDate())); writer.print("</cp:lastPrinted>");
			}
			if (coreProps.getModifiedDate() != null) {
				SimpleDateFormat sdf = utcFormat();
				writer.print("<dcterms:modified xsi:type=\"dcterms:W3CDTF\">"); writer.print(sdf.format(coreProps.getModifiedDate())); writer.print("</dcterms:modified>");
			}
			if (coreProps.getRevision() != null) {
				writer.print("<cp:revision>"); writer.print(XmlUtils.escape(coreProps.getRevision())); writer.print("</cp:revision>");
			}
			if (coreProps.getSubject() != null) {
				writer.print("<dc:subject>"); writer.print(XmlUtils.escape(coreProps.getSubject())); writer.print("</dc:subject>");
			}
			if (coreProps.getTitle() != null) {
				writer.print("<dc:title>"); writer.print(XmlUtils.escape(coreProps.getTitle())); writer.print("</dc:title>");
			}				
			// Unlike the other properties, version is also skipped when it is an empty string.
			if (version != null && !version.equals("")) {
				writer.print("<cp:version>"); writer.print(XmlUtils.escape(version)); writer.print("</cp:version>");
			}				
			writer.print("</cp:coreProperties>");
			
	}

	/** A W3CDTF date format in UTC. */
	private static SimpleDateFormat utcFormat() {
		// The trailing Z is a quoted literal, not a zone pattern, so it is correct only because
		// the zone is set to UTC. For example, 09:30 local time at UTC+2 prints as 07:30:00Z. A
		// new instance per call keeps SimpleDateFormat, which is not thread-safe, unshared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH':'mm':'ss'Z'");
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	public String getFileName() {
		return "core.xml";
	}
	public InputStream getInputStream() {
		// Requires a successful write with no dispose since, because content is null otherwise.
		return new ByteArrayInputStream(content);
	}
	public URI getRelationshipType() {
		try {
			return new URI("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		} catch (URISyntaxException use) {
			DebugLog.log(DebugCategory.CALC, use.getMessage(), use);
		}
		return null;
	}
	@Override
	public String getContentType() {
        return "application/vnd.openxmlformats-package.core-properties+xml";
    }    
	public void dispose() {
		content = null;
	}
}
