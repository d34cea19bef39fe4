package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.openxml.exceptions.OpenXmlException;
import com.tf.common.openxml.types.CT_Default;
import com.tf.common.openxml.types.CT_Types;
import com.tf.common.openxml.types.ST_ContentType;
import com.tf.cvcalc.doc.Workbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The root of the part tree, standing for the package: {@link #generate()} creates and writes the
 * workbook part (which builds the whole workbook subtree) and the two document-property parts,
 * relates them from the package relationships ("_rels/.rels"), and renders "[Content_Types].xml"
 * from the content types of every part in the tree. Its children are the ".rels" parts of every
 * part that has relationships, then the three top-level parts.
 */
public class ContentTypesPart extends RelationshipsPartWriter {

    private final Workbook workbook;
    private WorkbookPart workbookPart;
    private byte[] bytes;
    private List children;

    public ContentTypesPart(Workbook workbook) {
        super(null);
        this.workbook = workbook;
    }

    /**
     * Builds and writes the whole part tree, then this part.
     * @throws IOException if a part of the workbook or "[Content_Types].xml" could not be written
     */
    public void generate() throws IOException {
        // Written before this part, because write() renders the content types of every part
        // already in the tree.
        workbookPart = new WorkbookPart(workbook, "xl");
        addPartRelationship(workbookPart, "");
        // A failing workbook part stops the package before the property parts are made.
        if (!workbookPart.write()) {
            throw new IOException("the workbook part could not be written");
        }
        final XlsxPart core = new CorePropertiesPart(workbook.getProperties(), "docProps");
        addPartRelationship(core, "");
        core.write();
        final XlsxPart app = new ExtendedPropertiesPart(workbook, "docProps");
        addPartRelationship(app, "");
        app.write();
        // This part is written last, so parts added after this point would be missing from
        // "[Content_Types].xml".
        if (!write()) {
            throw new IOException("the content types of the package could not be written");
        }
    }

    /** Renders "[Content_Types].xml" and collects the ".rels" parts of the tree. */
    @Override
    public boolean write() {
        try {
            final List entries = new ArrayList();
            // Default types by extension: they cover every ".rels" and ".xml" file, and other
            // parts add their own content types next to them.
            entries.add(new CT_Default("rels", new ST_ContentType("application/vnd.openxmlformats-package.relationships+xml")));
            entries.add(new CT_Default("xml", new ST_ContentType("application/xml")));
            final List all = new ArrayList();
            writeParts(all);
            for (int i = 0; i < all.size(); i++) {
                ((XlsxPart) all.get(i)).addContentType(entries);
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            CT_Types.write(entries, out);
            bytes = out.toByteArray();

            // Rebuilt on each write: the ".rels" parts come first, then this part's own related
            // parts, which is the order getChildren returns.
            children = new ArrayList();
            writeChildParts(children);
            children.addAll(parts);
            return true;
        } catch (OpenXmlException | IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return false;
        }
    }

    /** The ".rels" parts of the tree, then the workbook and the document-property parts. */
    @Override
    public List getChildren() {
        // Null until write() has run.
        return children;
    }

    @Override
    protected URI getRelsUri() {
        try {
            return new URI("_rels/.rels");
        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String getFileName() {
        return "[Content_Types].xml";
    }

    /** The name as it stands; it is not URL-encoded as other part names are. */
    @Override
    public String getPartName() {
        return getFileName();
    }

    @Override
    public InputStream getInputStream() {
        // Only valid between write() and dispose(), since bytes is null before and after.
        return new ByteArrayInputStream(bytes);
    }

    /** None: the package's own part is not listed in itself. */
    @Override
    public String getContentType() {
        return null;
    }

    /** None: nothing relates to the package. */
    @Override
    public URI getRelationshipType() {
        return null;
    }

    @Override
    public void dispose() {
        bytes = null;
    }

    /** The number of sheets, the progress maximum. */
    public int getSheetCount() {
        // Gives 0 until generate has created the workbook part, so progress can be asked for at
        // any time.
        return workbookPart == null ? 0 : workbookPart.getSheetCount();
    }

    /** The number of sheets written so far. */
    public int getActiveTab() {
        return workbookPart == null ? 0 : workbookPart.getWrittenSheetCount();
    }

    /** The progress step: the sheet offset. */
    public int getSelectedTab() {
        return workbookPart == null ? 0 : workbookPart.getSheetOffset();
    }
}
