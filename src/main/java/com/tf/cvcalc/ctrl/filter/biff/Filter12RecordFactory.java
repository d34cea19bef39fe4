/*
 * Turns the sub-record ids of a Filter12 pivot collection into fresh record objects, each bound to
 * this factory as its parent. Id 0 gives the identifier record and -1 the end record. Two ids get
 * dedicated filter records, and the remaining listed ids become NamedStringRecord instances tagged
 * with a structure name.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class Filter12RecordFactory extends PivotAddl implements CollectionMarker
{
    // subtypes
    private static final short captionType = 0x2f;
    private static final short filterDescType = 0x38;
    private static final short filterValue1Type = 0x39;
    private static final short filterValue2Type = 0x3a;
    private static final short filterValue3Type = 0x3b;
    private static final short filterValue4Type = 0x3c;
    private static final short xlsFilterValue1Type = 0x3d;
    private static final short xlsFilterValue2Type = 0x3e;

    @Override
    protected BiffRecord createRecord(short id)
    {
        switch (id)
        {
            case 0x0000:
                return new IdRecord(this);

            case 0x002f:
                return new NamedStringRecord(this, "SXDCaption");

            case 0x0038:
                return new PivotSxFilterRecord(this);

            case 0x0039:
                return new NamedStringRecord(this, "SXDSXFilterDesc");

            case 0x003a:
                return new NamedStringRecord(this, "SXDSXFilterValue1");

            case 0x003b:
                return new NamedStringRecord(this, "SXDSXFilterValue2");

            case 0x003c:
                return new PivotXlsFilter(this);

            case 0x003d:
                return new NamedStringRecord(this, "SXDXlsFilterValue1");

            case 0x003e:
                return new NamedStringRecord(this, "SXDXlsFilterValue2");

            // -1 is what 0xFFFF becomes in a signed short; it yields the end record.
            case -1:
                return new EndRecord(this);
        }

        // Any id not listed gets null, so no record object exists for it.
        return null; // 무시
    }

    @Override
    protected String getName()
    {
        return "SXCSXFilter12_";
    }
}
