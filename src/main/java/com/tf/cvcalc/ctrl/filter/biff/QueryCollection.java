/*
 * Maps record types inside a query collection to parsers. -1 ends it, types 4 to 6 are plain
 * strings shown under their own names, type 7 is a reconnect-condition record, and every other
 * type gives null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.Query_Collection
 */
public class QueryCollection extends PivotAddl
        implements CollectionMarker {

    /**
     * Types 0 to 3 have no case in the switch, so they yield null.
     */
    private static final short XML_SOURCE_ID = 0x0004;
    private static final short SRC_DATA_FILE_ID = 0x0005;
    private static final short SRC_CONN_FILE_ID = 0x0006;
    private static final short CONNECTION_ID = 0x0007;

    @Override
    protected BiffRecord createRecord(short type) {
        switch (type) {
            case -1:
                return new EndRecord(this);
            case XML_SOURCE_ID:
                return new NamedStringRecord(this, "XSDXMLSource");
            case SRC_DATA_FILE_ID:
                return new NamedStringRecord(this, "SXDSrcDataFile");
            case SRC_CONN_FILE_ID:
                return new NamedStringRecord(this, "SXDSrcConnFile");
            case CONNECTION_ID:
                return new PivotReconnectCondRecord(this);
        }
        return null;
    }

    @Override
    protected String getName() {
        return "SXCQuery_";
    }
}
