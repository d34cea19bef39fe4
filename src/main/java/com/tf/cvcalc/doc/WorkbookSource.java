package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.filter.ObjectEntry;

import java.util.List;

/**
 * An import filter seen as the source of a workbook: the workbook it loaded and what the file
 * said about its view and contents.
 */
public interface WorkbookSource {

    Workbook getWorkbook();

    int getActiveSheetIndex();

    int getFirstVisibleSheet();

    int getSelectedTab();

    /** The sheet names, or null when the loader keeps none. */
    List getSheetNames();

    /** The external references, or null. */
    List getExternalRefs();

    /** The drawings, or null. */
    ObjectEntry[] getDrawings();

    /** The embedded objects, or null. */
    ObjectEntry[] getEmbeddedObjects();
}
