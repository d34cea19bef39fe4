/*
 * Maps top-level pivot record ids to new collection objects, each of which then handles its own
 * sub-records. A single shared instance is reached through getInstance, and every createRecord
 * call returns a fresh object.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class RecordFactory implements CollectionMarker {
    /**
     * Created when the class loads; the private constructor prevents other instances.
     */
    private static final RecordFactory INSTANCE = new RecordFactory();

    public static final RecordFactory getInstance() {
        return INSTANCE;
    }

    private RecordFactory() {
    }

    public PivotAddl createRecord(short id) {
        switch (id) {
            case 0x0000:
                return new ViewCollection();
            case 0x0001:
                return new PivotFieldContainer();
            case 0x0002:
                return new HierarchyCollection();
            case 0x0003:
                return new PivotCache();
            case 0x0004:
                return new PivotCacheFieldContainer();
            case 0x0005:
                return new StringItemCollection();
            case 0x0006:
                return new QueryCollection();
            case 0x0007:
                return new GroupLevelCollection();
            case 0x0008:
                return new PivotGroupContainer();
            case 0x0009:
                return new PivotCacheItemContainer();
            case 0x000c:
                return new RuleCollection();
            // 0x000d, 0x0010 and 0x001d lead to FilterRecordFactory, PivotDimensionRecordFactory
            // and Filter12RecordFactory, which turn sub-record ids into record objects.
            case 0x000d:
                return new FilterRecordFactory();
            case 0x0010:
                return new PivotDimensionRecordFactory();
            case 0x0012:
                return new PivotAutoSort();
            case 0x0013:
                return new MemberGroupsCollection();
            case 0x0014:
                return new MemberGroupCollection();
            case 0x0017:
                return new PivotField12Container();
            case 0x001a:
                return new CondFormatsCollection();
            case 0x001b:
                return new CondFormatCollection();
            case 0x001c:
                return new Filter12Collection();
            case 0x001d:
                return new Filter12RecordFactory();
        }

        // Unlisted ids such as 0x000a, 0x000b, 0x000e, 0x000f, 0x0011, 0x0015, 0x0016, 0x0018 and
        // 0x0019 return null.
        return null; // 무시
    }
}
