package com.tf.cvcalc.ctrl.filter.biff;

/**
 * This is the interface for marking binary filtered PivotTable.
 */
public interface CollectionMarker {

	//Hierarchy types
	public static final short TYPE_ID = 0x0;    //ID
	/**
	 * Several values are used twice, for example 0x00, 0x01, 0x02 and 0x05. Each group only has
	 * meaning inside the collection that switches on it.
	 */
	public static final short TYPE_HIERARCHY = 0x01;//Hierarchy
	public static final short TYPE_VERSION10 = 0x02;//Verion 10 info
	public static final short TYPE_CALC_MEMBER = 0x03;//Calculated members
	public static final short TYPE_FIELD = 0x04;//Field
	public static final short TYPE_GROUP = 0x05;//Group
	public static final short TYPE_CACHE = 0x06;//Cache
	public static final short TYPE_ITEM = 0x07;//Item
	public static final short TYPE_SET = 0x08;//Sets
	public static final short TYPE_FILTER = 0x09;//Filters
	public static final short TYPE_DIMENSION = 0x0C;//Dimension
	public static final short TYPE_MEASURE = 0x0D;//Measures
	public static final short TYPE_VIEW_ID = 0x10;//View ID
	public static final short TYPE_VIEW = 0x12;//Views
	public static final short TYPE_RULE = 0x13;//Rules
	public static final short TYPE_QUERY = 0x14;//PivotTable Query
	public static final short TYPE_MEMBER = 0x17;//Members
	public static final short TYPE_KPI = 0x1A;//KPIs
	public static final short TYPE_ATTR = 0x1B;//Attribute
	public static final short TYPE_VIEW_DATA = 0x1C;//View data
	public static final short TYPE_VIEW_FORMAT = 0x1D;//View format
	/**
	 * From here the values start again at zero for the view-select group, so TYPE_SELECT has the
	 * same value as TYPE_ID.
	 */
	public static final short TYPE_SELECT = 0x00;    //PivotTable viewSelect
	public static final short TYPE_SELECT_ITEM = 0x01;//Select item
	public static final short TYPE_SELECT_SET = 0x02;//Select set
	public static final short TYPE_STYLE = 0x05;//Style
	public static final short TYPE_VIEW_12 = 0x19;//PivotTable view
	public static final short TYPE_CAPTION = 0x1F;//PivotTable Captions
	/**
	 * END is -1, which is outside every group above, so any collection can recognize it.
	 */
	public static final short TYPE_END = -1;//END
}
