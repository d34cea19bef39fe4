package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.Id  
 * ID value which is included in Collection
 */
public class IdStringRecord extends NamedStringRecord {

    IdStringRecord(PivotAddl parentEmbedded) {
        super(parentEmbedded, "SXDId");
    }
}
