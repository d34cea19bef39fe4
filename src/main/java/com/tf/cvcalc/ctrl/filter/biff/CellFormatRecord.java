package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ConditionalFormat;
import com.tf.cvcalc.doc.ExpressionFormat;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Workbook;

/**
 * Reads a conditional-format rule of a sheet (CF12): once the subclass has read the record
 * header, {@link #finish()} reads the rule type, creates the rule ({@link #createObject}),
 * reads its body ({@link #readBody}) and adds it to the current sheet. The rule applies to
 * {@link #region}: the cell the loader gives.
 */
public abstract class CellFormatRecord {

    private final RecordStream stream;
    protected final Workbook workbook;
    protected final RangeList region;

    protected CellFormatRecord(RecordStream stream, Workbook workbook, int row, int col) {
        this.stream = stream;
        this.workbook = workbook;
        // The region is the single cell (row, col).
        this.region = new RangeList(new CellRange(row, col, row, col));
    }

    public RecordStream getStream() {
        return stream;
    }

    /** Reads the rule after the record header and adds it to the sheet; unknown types are skipped. */
    public void finish() {
        // The type byte comes first; for an unknown type the rest of the body stays unread.
        ConditionalFormat format = createObject(stream.readUByte());
        if (format != null) {
            // The body is read before the rule is added, so a read that throws adds nothing; the
            // record context must be a CalcSheet.
            readBody(stream, format);
            ((CalcSheet) stream.getRecordContext()).getConditionalFormats().add(format);
        }
    }

    /** Reads the rest of the record into the rule. */
    protected abstract void readBody(RecordStream stream, ConditionalFormat format);

    /** The rule of the BIFF type: 1 (cell value) and 2 (formula) are expressions; else null. */
    protected ConditionalFormat createObject(int type) {
        return type == 1 || type == 2 ? new ExpressionFormat(workbook) : null;
    }
}
