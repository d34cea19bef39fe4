/*
 * Reads five 32-bit fields, with unused bytes skipped before them and between them, and reports
 * them in read order after the parent's description.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class PivotSxFilterRecord extends BiffRecord {

	/**
	 * Constructor
	 * 
	 * @param addl
	 */
	PivotSxFilterRecord(PivotAddl addl) {
		super(addl);
	}

	@Override
	public String getRecordName() {
		return "SXDSXFilter";
	}

	private int isxvd;
	private int isxvdMProp;
	private int sxft;
	private int isxdiMeasure;
	private int isxthMeasure;
	
	@Override
	public void read(RecordStream stream) {
		// The first six bytes are not used.
		stream.skip(6);
		
		isxvd = stream.readInt();
		isxvdMProp = stream.readInt();
		sxft = stream.readInt();
		
		// Four bytes between sxft and isxdiMeasure are not used.
		stream.skip(4);
		
		isxdiMeasure = stream.readInt();
		isxthMeasure = stream.readInt();
	}
	
	@Override
	public String toString() {
		Map map = new LinkedHashMap();
		
		map.put("description", parent.getDescription());
		
		map.put("isxvd", isxvd);
		map.put("isxvdMProp", isxvdMProp);
		map.put("sxft", sxft);
		map.put("isxdiMeasure", isxdiMeasure);
		map.put("isxthMeasure", isxthMeasure);
		
		return MapFormatter.format(map);
	}
}
