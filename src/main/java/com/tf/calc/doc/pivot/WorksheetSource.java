package com.tf.calc.doc.pivot;

/**
 * A pivot cache source that is one range of the workbook, given by a sheet range or a name.
 */
public class WorksheetSource extends PivotSource {

    private final SourceReference reference;

    public WorksheetSource(SourceReference reference) {
        this.reference = reference;
    }

    public int getType() {
        // Always WORKSHEET. The reference's getKind tells a sheet range from a name.
        return WORKSHEET;
    }

    public SourceReference getReference() {
        return reference;
    }
}
