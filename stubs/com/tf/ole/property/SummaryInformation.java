/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.ole.property;

import java.util.Date;

/**
 * The summary information of a document (the "\005SummaryInformation" stream).
 */
public class SummaryInformation extends PropertySet {

    /** An empty set. */
    public SummaryInformation() {
        this(new org.apache.poi.hpsf.SummaryInformation());
    }

    SummaryInformation(org.apache.poi.hpsf.SummaryInformation set) {
        super(set, org.apache.poi.hpsf.SummaryInformation.DEFAULT_STREAM_NAME);
    }

    private org.apache.poi.hpsf.SummaryInformation hpsf() {
        return (org.apache.poi.hpsf.SummaryInformation) set;
    }

    public String getTitle() {
        return hpsf().getTitle();
    }

    public String getSubject() {
        return hpsf().getSubject();
    }

    public String getAuthor() {
        return hpsf().getAuthor();
    }

    public String getKeywords() {
        return hpsf().getKeywords();
    }

    public String getComments() {
        return hpsf().getComments();
    }

    public String getLastAuthor() {
        return hpsf().getLastAuthor();
    }

    /** The revision number, as text. */
    public String getRevision() {
        return hpsf().getRevNumber();
    }

    public Date getCreated() {
        return hpsf().getCreateDateTime();
    }

    public Date getLastSaved() {
        return hpsf().getLastSaveDateTime();
    }

    public Date getLastPrinted() {
        return hpsf().getLastPrinted();
    }

    public void setTitle(String title) {
        hpsf().setTitle(title);
    }

    public void setSubject(String subject) {
        hpsf().setSubject(subject);
    }

    public void setAuthor(String author) {
        hpsf().setAuthor(author);
    }

    public void setKeywords(String keywords) {
        hpsf().setKeywords(keywords);
    }

    public void setComments(String comments) {
        hpsf().setComments(comments);
    }

    public void setLastAuthor(String lastAuthor) {
        hpsf().setLastAuthor(lastAuthor);
    }

    public void setRevision(String revision) {
        hpsf().setRevNumber(revision);
    }

    public void setCreated(Date created) {
        hpsf().setCreateDateTime(created);
    }

    public void setLastSaved(Date lastSaved) {
        hpsf().setLastSaveDateTime(lastSaved);
    }

    public void setLastPrinted(Date lastPrinted) {
        hpsf().setLastPrinted(lastPrinted);
    }
}
