/*
 * Skips six bytes, then reads 16-bit indexes up to the record end into a list. toString lists them
 * after the parent's description, with a note that -2 marks a data item and values of 0 or more
 * mark field items.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotSxItemRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotSxItemRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDSXItm";
	}
	
	private List indexes;
	{
		// The list is created once per instance and read only appends, so reading twice
		// accumulates both sets of indexes.
		indexes = new ArrayList();
	}
	
	@Override
	public void read(RecordStream stream) {
		stream.skip(6);
		
		// Positions count the 4-byte record header, so the loop stops at record length plus 4.
		while (stream.getPosition() < stream.getRecordLength() + 4) {
			indexes.add(Integer.valueOf(stream.readShort()));
		}
	}
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("value = -2 : data item, value >= 0 than field item", "");
		for (int i = 0; i < indexes.size(); i++) {
			map.put("index : " + i , indexes.get(i));
		}
		
		return MapFormatter.format(map);
	}

}
