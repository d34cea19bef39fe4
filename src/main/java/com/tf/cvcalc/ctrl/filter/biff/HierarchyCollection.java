/*
 * Chooses the parser for each record type found inside a hierarchy collection of a pivot add-in
 * block. The end marker -1, the string id 0, the hierarchy record 1, properties, filter members,
 * icon sets and info records each get their own class. Most other listed types are plain strings
 * read by NamedStringRecord under a fixed display name. Unknown types yield null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 * PivotXls.Hierarchy_Collection
 */
public class HierarchyCollection extends PivotAddl
        implements CollectionMarker {

    /**
     * Each constant is only a type code; the switch below sets the class it selects. Types 0, 1, 5
     * and 31 appear there as bare numbers.
     */
    private static final short LEVEL_ID = 0x0009;
    private static final short SET_PARENT_UNIQUE_ID = 0x001D;
    private static final short MEMBER_ID = 0x0020;
    private static final short MEASURE_GROUP_ID = 0x0024;
    private static final short DISPLAY_FOLDER_ID = 0x0025;
    private static final short PARENT_KPI_ID = 0x0026;
    private static final short VALUE_ID = 0x0027;
    private static final short KPI_GOAL_ID = 0x0028;
    private static final short KPI_STATUS_ID = 0x0029;
    private static final short KPI_TREND_ID = 0x002A;
    private static final short KPI_WEIGHT_ID = 0x002B;
    private static final short KPI_TIME_ID = 0x002C;
    private static final short PROPERTY_ID = 0x003F;
    private static final short CUSTOM_ID = 0x0041;

    @Override
    protected BiffRecord createRecord(short type) {
        // The selected class follows the switch, not the constant name. For example, MEMBER_ID
        // (0x0020) selects PivotIconset and PROPERTY_ID (0x003F) selects FilterMember12Record.
        switch (type) {
            case -1:
                return new EndRecord(this);
            case 0:
                return new IdStringRecord(this);
            case 1:
                return new HierarchyRecord(this);
            case 5:
                return new PivotProperty(this);
            case LEVEL_ID:
                return new FilterMemberRecord(this);
            // Types 0x001D, 31 and 0x0024 to 0x002C all read the same chunked string and differ
            // only in the name they display.
            case SET_PARENT_UNIQUE_ID:
                return new NamedStringRecord(this, "SXDSXSetParentUnique");
            case MEMBER_ID:
                return new PivotIconset(this);
            case 31:
                return new NamedStringRecord(this, "SXDUserCaption");
            case CUSTOM_ID:
                return new PivotInfo12(this);
            case PROPERTY_ID:
                return new FilterMember12Record(this);
            case MEASURE_GROUP_ID:
                return new NamedStringRecord(this, "SXDMeasureGrp");
            case DISPLAY_FOLDER_ID:
                return new NamedStringRecord(this, "SXDDisplayFolder");
            case PARENT_KPI_ID:
                return new NamedStringRecord(this, "SXDParentKPI");
            case VALUE_ID:
                return new NamedStringRecord(this, "SXDValue");
            case KPI_GOAL_ID:
                return new NamedStringRecord(this, "SXDKPIGoal");
            case KPI_STATUS_ID:
                return new NamedStringRecord(this, "SXDKPIStatus");
            case KPI_TREND_ID:
                return new NamedStringRecord(this, "SXDKPITrend");
            case KPI_WEIGHT_ID:
                return new NamedStringRecord(this, "SXDKPIWeight");
            case KPI_TIME_ID:
                return new NamedStringRecord(this, "SXDKPITime");
        }
        return null;
    }

    @Override
    protected String getName() {
        return "SXCHierarchy_";
    }
}
