/*
 * Turns dimension collection sub-record ids into record objects: 0 gives the identifier, 0x1a a
 * PivotDimensionHeaderRecord and -1 the end record, while any other id yields null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotDimensionRecordFactory extends PivotAddl implements CollectionMarker
{
    private static final short dimensionHeaderType = 0x1a;

    @Override
    protected BiffRecord createRecord(short id)
    {
        switch (id)
        {
            case 0x0000:
                return new IdRecord(this);

            case 0x001a:
                return new PivotDimensionHeaderRecord(this);

            case -1:
                return new EndRecord(this);
        }

        return null; // 무시
    }

    @Override
    protected String getName()
    {
        return "SXCSXDH_";
    }
}
