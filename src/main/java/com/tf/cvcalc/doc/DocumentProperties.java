package com.tf.cvcalc.doc;

import com.tf.ole.property.CoreProperties;
import com.tf.ole.property.DocumentSummaryInformation;
import com.tf.ole.property.DocumentSummaryProperties;
import com.tf.ole.property.SummaryInformation;

/**
 * The document properties of a workbook: the OLE2 summary information (title, subject, author,
 * keywords, comments, dates, …) and document summary information (category, company, manager,
 * …) it was loaded with, or empty sets for a new workbook.
 */
public class DocumentProperties implements DocumentSummaryProperties {

    /** The summary property that holds the version of the program that wrote the file. */
    private static final long VERSION = 0xFF;

    /**
     * Package-visible, so code in this package can replace them. They start as empty sets, which
     * is what a new workbook keeps.
     */
    SummaryInformation summary = new SummaryInformation();
    DocumentSummaryInformation documentSummary = new DocumentSummaryInformation();

    public SummaryInformation getSummaryInformation() {
        return summary;
    }

    /** The properties as the core properties of a package. */
    public CoreProperties getCoreProperties() {
        // A new object on every call, built from the two sets as they are now.
        return new CoreProperties(summary, documentSummary);
    }

    /** The version of the program that wrote the file, or null. */
    public String getVersion() {
        // Any stored value type is accepted and turned to text with toString.
        Object v = summary.getProperties().getValue(VERSION);
        return v == null ? null : v.toString();
    }

    public String getCompany() {
        return documentSummary.getCompany();
    }

    public String getManager() {
        return documentSummary.getManager();
    }

    public int getMultimediaClipCount() {
        return documentSummary.getMultimediaClipCount();
    }
}
