/*
 * Chooses the record reader for each record type found in this collection: -1 gives an end record
 * and 0 an id record. The three other types give a named string, a map record or a map-count
 * record, and any other type returns null.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class PivotCacheItemContainer extends PivotAddl implements CollectionMarker {

	@Override
	protected String getName() {
		return "SXCCacheItem_";		
	}
	
	private static final short TYPE_SXDSXRMITM_DISP = (short) 0x002E;
	
	private static final short TYPE_SXDITEM_DATA = (short) 0x0032;
	private static final short TYPE_SXDITEM_FIELD = (short) 0x0033;
	
	@Override
	protected BiffRecord createRecord(short type) {
		switch(type) {
			case -1 : return new EndRecord(this);
			
			case 0 : return new IdRecord(this);
	
			case TYPE_SXDSXRMITM_DISP : return new NamedStringRecord(this,
					"SXDSxrmitmDisp");
			
			case TYPE_SXDITEM_DATA : return new PivotItemMpropMapRecord(this);
			case TYPE_SXDITEM_FIELD : return 
				new PivotItemMpropMapCountRecord(this);
			
			default : return null;
		}
	}
}
