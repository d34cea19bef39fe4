/*
 * Parses a workbook record stream, then reports its pivot caches, sheet count, and first visible,
 * active and selected sheet.
 */
package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.cvcalc.ctrl.filter.biff.RecordStream;

import java.io.IOException;
import java.util.HashMap;

public interface NxlParser extends RecordStream {
	public void parse() throws IOException;
	
	public HashMap getPivotCaches();
	
	public int getSheetCount();

	public int getFirstVisibleSheet();

	public int getActiveSheetIndex();

	public int getSelectedTab();
}
