/*
 * Reads a pivot cache info record and reports it through toString. After six reserved bytes it
 * reads an unused-item count, two one-byte cache version numbers, the last refresh time as a date
 * serial, and then two more reserved bytes. The refresh time is also split into date parts, but
 * only for debug logging; toString reports the stored fields.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.FormatException;
import com.tf.cvcalc.base.util.MapFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the record providing the cache information of PivotTable.
 */
public class CacheInfoRecord extends BiffRecord {

	private int unusedCacheItemCount;
	private int verCacheLastRefresh;
	private int verCacheRefreshableMin;
	private double lastRefreshedTime;

	CacheInfoRecord(PivotAddl pivotAddl) {
		super(pivotAddl);
	}
	
	@Override
	public void read(RecordStream stream) {
		// The six reserved bytes must be passed before the count is read.
		stream.skip(6); //reserved
		
		unusedCacheItemCount = stream.readInt();
		verCacheLastRefresh = stream.readUByte();
		verCacheRefreshableMin = stream.readUByte();
		lastRefreshedTime = stream.readDouble();
		
		{
			try {
				// The date parts are always computed on the 1904 base here. A FormatException from
				// the conversion is logged and does not stop the read, so the trailing reserved
				// bytes are still skipped.
				boolean is1904Date = true;
				int[] result = DateUtil.toDateParts(is1904Date ? DateUtil.DATE_1904 : DateUtil.DATE_1900, lastRefreshedTime);
				DateUtil.toTimeParts(lastRefreshedTime);

				DebugLog.log(DebugCategory.CALC, "IBiffRecordReader.sxdbex()");
				DebugLog.log(DebugCategory.CALC, "is1904Date = " + is1904Date);
				for (int i = 0; i < result.length; i++) {
					DebugLog.log(DebugCategory.CALC, i + " = " + result[i]);
				}
			} catch (FormatException e) {
				DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
			}
		}
		
		stream.skip(2); 	//reserved
		
	}
	
	@Override
	public String getRecordName() {
		return "SXDVer10Info";
	}
	
	@Override
	public String toString() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("description", parent.getDescription());
		result.put("unusedCacheItemCount", unusedCacheItemCount);
		result.put("verCacheLastRefresh", verCacheLastRefresh);
		result.put("verCacheRefreshableMin", verCacheRefreshableMin);
		result.put("lastRefreshedTime", lastRefreshedTime);
		
		return MapFormatter.format(result);
	}

}
