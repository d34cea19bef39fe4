package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.biff.BiffPivotCacheReader;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.doc.CellRange;

/**
 * Reads a cache source as a named sheet range for the newer layout.
 */
public class PivotCacheSourceReader extends BiffPivotCacheReader {
    
    public PivotCacheSourceReader(RecordStream context) {
        super(context);
    }
    
    @Override
    protected SheetRangeSource readNamedRange() {
        final int row1 = context.readIntValue();
        final int row2 = context.readIntValue();
        final int col1 = context.readUShortValue();
        final int col2 = context.readUShortValue();        
        final int len = context.readUShort();
        final int type = context.readUByte();
        final String name = context.readStringWithFlags(len, type).getText();
        final CellRange range = new CellRange(row1, col1, row2, col2);        
        return new SheetRangeSource(name, range);
    }

}
