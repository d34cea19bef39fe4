/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

import java.util.Date;

/**
 * The core properties of a package (docProps/core.xml), taken from a document's OLE2 summary
 * and document summary information. Each value is null when not set.
 */
public class CoreProperties {

    private final String category;
    private final String creator;
    private final Date createdDate;
    private final String description;
    private final String keywords;
    private final String lastModifiedBy;
    private final Date lastPrintedDate;
    private final Date modifiedDate;
    private final String revision;
    private final String subject;
    private final String title;

    /** Either set may be null, when the document has none. */
    public CoreProperties(SummaryInformation si, DocumentSummaryInformation dsi) {
        if (si == null) {
            si = new SummaryInformation();
        }
        category = dsi == null ? null : dsi.getCategory();
        creator = si.getAuthor();
        createdDate = si.getCreated();
        description = si.getComments();
        keywords = si.getKeywords();
        lastModifiedBy = si.getLastAuthor();
        lastPrintedDate = si.getLastPrinted();
        modifiedDate = si.getLastSaved();
        revision = si.getRevision();
        subject = si.getSubject();
        title = si.getTitle();
    }

    public String getCategory() {
        return category;
    }

    public String getCreator() {
        return creator;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public Date getLastPrintedDate() {
        return lastPrintedDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getRevision() {
        return revision;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }
}
