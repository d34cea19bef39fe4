package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.openxml.types.CT_Override;
import com.tf.common.openxml.types.CT_Relationships;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The part URI is basePath, then '/', then the URL-encoded name. A null basePath gives the bare
 * name.
 */
public abstract class BasePart implements OpcPart {

	/** the base path. */
    protected String basePath;

	/**
	 * The constructor.
	 * @param base the base path.
	 */
    public BasePart(String base) {
        this.basePath = base;
    }

    /**
     * Is part's content xml?
     * @return boolean
     */
	abstract public boolean isXmlPart();
	
	/**
	 * Adds overrides.
	 * @see OpcPart#addOverrides(List)
	 */
	public void addOverrides(List overrides) throws com.tf.common.openxml.exceptions.OpenXmlException {
		String type = getContentType();
		if (type != null) {
			try {
				// The override part name needs a leading '/' because getUri is relative:
				// "xl/sharedStrings.xml" becomes "/xl/sharedStrings.xml". An equal override
				// already in the list is not added again, and errors are logged rather than
				// thrown.
				CT_Override override = new CT_Override((new StringBuilder()).append('/').append(getUri().toString()).toString(), type);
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
	 * @see OpcPart#addRelationships(List)
	 */
	public void addRelationships(List rels) throws com.tf.common.openxml.exceptions.OpenXmlException {
	}
	
	/**
	 * Get the part's content type.
	 * @return String
	 */
	abstract protected String getContentType();
    
	/**
	 * @see OpcPart#getRelationships()
	 */
	public CT_Relationships getRelationships() {
		// Null means the part has no relationships.
		return null;
	}
	
	/**
	 * @see OpcPart#getChildren()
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
            buf.append(URLEncoder.encode(getName(),"UTF-8"));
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
	 * @see OpcPart#resolve(String)
	 */
	public URI resolve(String uri) {
		// replaceFirst treats uri as a regular expression and removes its first match.
		// "xl/media/image1.png" with "xl/" gives "media/image1.png".
		String replacedUri = getUri().toString().replaceFirst(uri, "");
		
		try {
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
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n");
	}
    /** returns whether the part is a root part or not.*/
	public boolean isRoot() {
		// Every part counts as a root unless a subclass overrides this.
		return true;
	}
}
