package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.openxml.types.CT_Override;
import com.tf.common.openxml.exceptions.PartWriteException;
import com.tf.common.openxml.types.CT_Relationships;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

/**
 * A part of the OPC package the XLSX export writes: its content, its name, content type and
 * relationship type, and the child parts it relates to. The part URI is basePath, then '/', then
 * the URL-encoded name. A null basePath gives the bare name.
 */
public abstract class XlsxPart {

	/** the base path. */
    protected String basePath;

	/**
	 * The constructor.
	 * @param base the base path.
	 */
    public XlsxPart(String base) {
        this.basePath = base;
    }

    /**
     * Generates the part's content; called once, after the part was attached to its parent.
     * @return boolean
     */
	abstract public boolean write();

	/** The file name of the part inside its base path, e.g. "sheet1.xml". */
	public abstract String getFileName();

	/** The content of the part, valid between {@link #write()} and {@link #dispose()}. */
	public abstract InputStream getInputStream();

	/** The type of the relationship from the parent part to this part. */
	public abstract URI getRelationshipType();

	/** Whether the part has content to write into the package. */
	public boolean hasContent() {
		// Parts have content by default.
		return true;
	}

	/** Releases the content once it has been written. */
	public void dispose() {
	}

	/** The part's full name in the package, e.g. "xl/worksheets/sheet1.xml". */
	public String getPartName() {
		// The name is relative and has no leading '/'.
		return getUri().toString();
	}
	
	/**
	 * Adds the content type of this part to the list.
	 */
	public void addContentType(List overrides) throws com.tf.common.openxml.exceptions.OpenXmlException {
		String type = getContentType();
		if (type != null) {
			try {
				// The override part name needs a leading '/' because getUri is relative:
				// "xl/sharedStrings.xml" becomes "/xl/sharedStrings.xml". An equal override
				// already in the list is not added again, and errors are logged rather than
				// thrown.
				CT_Override override = new CT_Override((new StringBuilder()).append('/').append(getUri().toString()).toString(), type);
				// Duplicates are found through the override's equals.
				if (overrides.indexOf(override) == -1) {
					overrides.add(override);
				}
			} catch (com.tf.common.openxml.exceptions.OpenXmlException ex) {
				DebugLog.log(DebugCategory.CALC, ex.getMessage(), ex);
			} catch (URISyntaxException uriEx) {
				DebugLog.log(DebugCategory.CALC, uriEx.getMessage(), uriEx);
			}
		}
	}

	/**
	 * Adds relationships.
	 */
	public void addRelationships(List rels) throws com.tf.common.openxml.exceptions.OpenXmlException {
	}
	
	/**
	 * Get the part's content type.
	 * @return String
	 */
	public abstract String getContentType();
    
	/**
	 * The relationships of this part to its children and to outside targets.
	 */
	public CT_Relationships getRelationships() {
		// Null means the part has no relationships.
		return null;
	}
	
	/**
	 * The child parts.
	 */
	public List getChildren() {
		// Null means the part has no child parts.
		return null;
	}

	/**
	 * Return the part's path in zip file.
	 * For example, "xl/sharedStrings.xml", "xl/media/imageN.jpeg"
	 * @return URI
	 */
    public URI getUri() {
        StringBuffer buf = new StringBuffer();
        if (basePath != null) {
            buf.append(basePath);
            buf.append('/');
        }
        try {
            // Only the name is encoded; basePath is kept as is. "a b.xml" becomes "a+b.xml". Any
            // failure returns null.
            buf.append(URLEncoder.encode(getFileName(),"UTF-8"));
            return new URI(buf.toString());
        } catch (URISyntaxException e) {
            DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
            return null;
        } catch (UnsupportedEncodingException e) {
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
			return null;
		}
    }
	
    
	/**
	 * The target of the relationship from a part in the folder {@code uri} to this part.
	 */
	public URI getTarget(String uri) {
		// replaceFirst treats uri as a regular expression and removes its first match.
		// "xl/media/image1.png" with "xl/" gives "media/image1.png".
		String replacedUri = getUri().toString().replaceFirst(uri, "");
		
		try {
			// A folder that does not match leaves the whole part name as the target.
			return new URI(replacedUri);
		} catch (URISyntaxException e){
			DebugLog.log(DebugCategory.CALC, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Returns the base path.
	 * @return String
	 */
	public String getBasePath() {
		return basePath;
	}

	protected void writeXmlHeader(Writer writer) throws IOException {
		// The header ends with a newline before the root element.
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n");
	}
	/**
	 * Adds this part to the list; parts with children add them after it, depth first.
	 */
	public void writeParts(List writers) throws PartWriteException {
		// A part without children adds only itself.
		writers.add(this);
	}

	/**
	 * Adds the relationships part of this part, if it has relationships, to the list; parts with
	 * children add theirs after it, depth first.
	 */
	public void writeChildParts(List writers) throws PartWriteException {
		final CT_Relationships rels = getRelationships();
		if (rels != null) {
			// Relationships without a part name fail the export rather than write a nameless part.
			if (rels.getUri() == null) {
				throw new PartWriteException("no relationships part name for " + getPartName());
			}
			writers.add(new RelationshipsPart(rels));
		}
	}

	/** The ".rels" part that holds the relationships of another part. */
	static final class RelationshipsPart extends XlsxPart {
		private final CT_Relationships rels;

		RelationshipsPart(CT_Relationships rels) {
			// There is no base path, so the name comes from the relationships' URI.
			super(null);
			this.rels = rels;
		}

		public boolean write() {
			// Nothing is prepared here. The content is serialized again on each getInputStream
			// call.
			return true;
		}

		public String getFileName() {
			// "xl/_rels/workbook.xml.rels" gives "workbook.xml.rels".
			return getPartName().substring(getPartName().lastIndexOf('/') + 1);
		}

		@Override
		public String getPartName() {
			return rels.getUri().toString();
		}

		public InputStream getInputStream() {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// A write error is only logged, and the stream then holds whatever was written
				// before it.
				rels.write(out);
			} catch (IOException e) {
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
			return new ByteArrayInputStream(out.toByteArray());
		}

		public String getContentType() {
			return "application/vnd.openxmlformats-package.relationships+xml";
		}

		public URI getRelationshipType() {
			// No part relates to a relationships part, so there is no type.
			return null;
		}
	}

    /** returns whether the part is a root part or not.*/
	public boolean isRoot() {
		// Every part counts as a root unless a subclass overrides this.
		return true;
	}
}
