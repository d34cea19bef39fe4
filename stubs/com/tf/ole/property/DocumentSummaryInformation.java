/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

/**
 * The document summary information of a document (the "\005DocumentSummaryInformation" stream).
 */
public class DocumentSummaryInformation extends PropertySet implements DocumentSummaryProperties {

    /** An empty set. */
    public DocumentSummaryInformation() {
        this(new org.apache.poi.hpsf.DocumentSummaryInformation());
    }

    DocumentSummaryInformation(org.apache.poi.hpsf.DocumentSummaryInformation set) {
        super(set, org.apache.poi.hpsf.DocumentSummaryInformation.DEFAULT_STREAM_NAME);
    }

    private org.apache.poi.hpsf.DocumentSummaryInformation hpsf() {
        return (org.apache.poi.hpsf.DocumentSummaryInformation) set;
    }

    public String getCategory() {
        return hpsf().getCategory();
    }

    public String getCompany() {
        return hpsf().getCompany();
    }

    public String getManager() {
        return hpsf().getManager();
    }

    public int getMultimediaClipCount() {
        return hpsf().getMMClipCount();
    }

    public void setCategory(String category) {
        hpsf().setCategory(category);
    }

    public void setCompany(String company) {
        hpsf().setCompany(company);
    }

    public void setManager(String manager) {
        hpsf().setManager(manager);
    }
}
