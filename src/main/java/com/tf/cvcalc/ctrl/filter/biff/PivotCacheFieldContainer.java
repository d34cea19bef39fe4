/*
 * Chooses the record reader for each record type found in this collection: -1 gives an end record
 * and 0 an identifier string. Types 0x2F and 0x40 share NamedStringRecord under different labels.
 * getName returns this collection's name prefix.
 */
package com.tf.cvcalc.ctrl.filter.biff;

/**
 *	SXCACHEFIELD
 */
public class PivotCacheFieldContainer extends PivotAddl implements CollectionMarker {

	@Override
	protected String getName() {
		return "SXCCacheField_";
	}
	
	private static final short TYPE_SXDSXRMITM_COUNT = (short) 0x002D;
	private static final short TYPE_SXDCAPTION = (short) 0x002F;
	
	private static final short TYPE_SXDPROP_PROPERTY = (short) 0x0030;
	private static final short TYPE_SXDPROP_NAME_GROUP = (short) 0x0031;
	private static final short TYPE_SXDPROP_NAME = (short) 0x0040;
	
	@Override
	protected BiffRecord createRecord(short type) {
		// Any type without a case returns null, so the caller gets no reader for it.
		switch (type) {
			case -1: return new EndRecord(this);
			case 0: return new IdStringRecord(this);
			
			case TYPE_SXDSXRMITM_COUNT: return new PivotSxrmitmCountRecord(this);
			case TYPE_SXDCAPTION : return new NamedStringRecord(this, 
					"SXDCaption");
			
			case 5: return new PivotFieldPropertyRecord(this);
			
			case TYPE_SXDPROP_PROPERTY : return new PivotIfdbMempropMap(this);
			case TYPE_SXDPROP_NAME_GROUP : return new PivotIfdbMpMapCount(this);
			case TYPE_SXDPROP_NAME : return new NamedStringRecord(this,
					"SXDPropName");
			
			default: return null;
		}
	}
}
