/*
 * Reads the package's relationships, then the core and extended document properties, and then the
 * workbook part. The workbook part is looked up first, so a package without one fails before any
 * property is set. Core properties fill the workbook's summary information. The document summary
 * information is made and attached to the workbook only when a category, company or manager is
 * found. The workbook reader stays null until read() creates it.
 */
package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.doc.Workbook;
import com.tf.ole.property.DocumentSummaryInformation;
import com.tf.ole.property.SummaryInformation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Reads an XLSX package: its relationships lead to the document properties, which go to the
 * workbook's properties, and to the workbook part, which the reader from
 * {@link #createWorkbookReader} reads.
 */
public abstract class PackageReader extends PartReader implements ReaderContext {

    protected final Workbook workbook;
    /**
     * Null before read(). It is stored before its own read() runs, so readers made during that
     * read can get it from this context.
     */
    private WorkbookPartReader workbookReader;
    /**
     * Made lazily by documentSummary(); while it is null the workbook has no document summary
     * information from this reader.
     */
    private DocumentSummaryInformation documentSummary;

    public PackageReader(Workbook workbook, ZipFile source) throws XlsxReadException {
        // The package has no part path of its own, so the empty path is the part path whose
        // relationships read() uses.
        super(source, "");
        this.workbook = workbook;
    }

    /** The reader of the workbook part at the path. */
    protected abstract WorkbookPartReader createWorkbookReader(Workbook workbook, ReaderContext root,
            ZipFile source, String workbookPath) throws XlsxReadException;

    @Override
    public void read() throws XlsxReadException {
        Map<String, Relationship> rels = readRelationships(partPath);
        Relationship book = find(rels, "/officeDocument");
        // A missing or absent workbook part throws before any property is read, so the workbook's
        // properties stay untouched.
        if (book == null || !exists(book.target)) {
            throw new XlsxReadException("The package has no workbook part");
        }
        Relationship core = find(rels, "/core-properties");
        if (core != null && exists(core.target)) {
            readCoreProperties(readDocument(core.target));
        }
        Relationship app = find(rels, "/extended-properties");
        if (app != null && exists(app.target)) {
            readExtendedProperties(readDocument(app.target));
        }
        // Properties are set first, then the reader is stored before it reads, so
        // getWorkbookReader returns it during that reading.
        workbookReader = createWorkbookReader(workbook, this, source, book.target);
        workbookReader.read();
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public WorkbookPartReader getWorkbookReader() {
        return workbookReader;
    }

    /** docProps/core.xml: title, subject, author, keywords, comments, revision and dates. */
    private void readCoreProperties(Element root) {
        SummaryInformation si = workbook.getProperties().getSummaryInformation();
        // Only direct children of the root are looked at. Text and other non-element nodes switch
        // on "" and fall to the default case.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            String text = n.getTextContent().trim();
            switch (n instanceof Element ? n.getLocalName() : "") {
                case "title": si.setTitle(text); break;
                case "subject": si.setSubject(text); break;
                case "creator": si.setAuthor(text); break;
                case "keywords": si.setKeywords(text); break;
                case "description": si.setComments(text); break;
                case "lastModifiedBy": si.setLastAuthor(text); break;
                case "revision": si.setRevision(text); break;
                // An unparsable date is stored as null (see toDate).
                case "created": si.setCreated(toDate(text)); break;
                case "modified": si.setLastSaved(toDate(text)); break;
                case "lastPrinted": si.setLastPrinted(toDate(text)); break;
                // Category is the one core property kept in the document summary, which is created
                // on first use.
                case "category": documentSummary().setCategory(text); break;
                default:
            }
        }
    }

    /** docProps/app.xml: company and manager. */
    private void readExtendedProperties(Element root) {
        Element company = ReaderUtil.child(root, "Company");
        Element manager = ReaderUtil.child(root, "Manager");
        if (company != null) {
            // Unlike the core properties, this text is stored untrimmed.
            documentSummary().setCompany(company.getTextContent());
        }
        if (manager != null) {
            documentSummary().setManager(manager.getTextContent());
        }
    }

    private DocumentSummaryInformation documentSummary() {
        if (documentSummary == null) {
            documentSummary = new DocumentSummaryInformation();
            workbook.setDocumentSummaryInformation(documentSummary);
        }
        return documentSummary;
    }

    /** A W3C date-time ("2024-05-01T10:00:00Z"), or null. */
    private static Date toDate(String text) {
        try {
            // OffsetDateTime.parse needs a time and an offset ("Z" or "+09:00"), so a date-only or
            // offset-less text is logged and gives null.
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (DateTimeParseException e) {
            DebugLog.debug(DebugCategory.CALC, "Bad date in the document properties: " + text);
            return null;
        }
    }
}
