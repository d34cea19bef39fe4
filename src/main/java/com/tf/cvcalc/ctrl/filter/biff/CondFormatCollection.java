/*
 * Maps record types inside a conditional-format collection to parsers: -1 yields the end marker,
 * 0x0035 a pivot conditional-format record, and any other type null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.Conditional_Format_Collection
 */

public class CondFormatCollection extends PivotAddl
        implements CollectionMarker {

    private static final short CONDITIONAL_FORMAT_ID = 0x0035;

    @Override
    protected BiffRecord createRecord(short type) {
        switch (type) {
            case -1:
                return new EndRecord(this);
            case CONDITIONAL_FORMAT_ID:
                return new PivotCondFmtRecord(this);
        }
        return null;
    }

    @Override
    protected String getName() {
        return "SXCSXCondFmt_";
    }
}
