/*
 * Reads a pivot cache source that names a cell range: two int row bounds, two unsigned-short
 * column bounds, then a length-prefixed Unicode name, returned as a sheet range source.
 */
package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.biff.PivotTableRecordReader;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.doc.CellRange;

public class PivotCacheSourceReader extends PivotTableRecordReader {
    
    public PivotCacheSourceReader(RecordStream context) {
        super(context);
    }
    
    @Override
    protected SheetRangeSource readNamedRange() {
        final int row1 = context.readInt();
        final int row2 = context.readInt();
        final int col1 = context.readUShort();
        final int col2 = context.readUShort();        
        final String name = context.readUnicodeString(context.readUShort());
        // Arguments are passed interleaved (first row, first column, last row, last column),
        // unlike the order in which they were read.
        final CellRange range = new CellRange(row1, col1, row2, col2);        
        return new SheetRangeSource(name, range);
    }

}
