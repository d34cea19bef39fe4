/*
 * Turns a numeric import filter ID into a new loader. Each case creates its own empty CalcDocument
 * and passes it to the filter that will fill it, so no document is shared between calls.
 */
package com.tf.calc.ctrl.filter;

import com.tf.calc.ctrl.filter.nxl.PivotTableLoader;
import com.tf.calc.ctrl.filter.txt.TextImportFilter;
import com.tf.calc.ctrl.filter.xls.XlsLoader;
import com.tf.calc.ctrl.filter.xlsx.XlsxReaderFilter;
import com.tf.calc.ctrl.filter.xml.WorkbookFilterBuilder;
import com.tf.calc.doc.CalcDocument;
import com.tf.cvcalc.ctrl.filter.TextFilterConstants;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterFactory;

/**
 * The import filter factory.
 *
 */
public class ImportFilterFactory implements FilterFactory
{
	/**
	 * @param filterID filterID
	 * @return a import filter
	 */
	public DocumentFilter createFilter(int filterID)
	{
		switch(filterID){
			// XLSX mode is switched on before the reader is built, so the reader receives a
			// document already in that mode.
			case 12:
				CalcDocument doc = new CalcDocument();
				doc.setXlsxMode(true);
				return new XlsxReaderFilter(doc);
			case 4:
				return new WorkbookFilterBuilder(new CalcDocument());
			case 2:
				return new XlsLoader(new CalcDocument());
			// IDs 13 and 14 build the same pivot table loader, and IDs 7 and 8 build text
			// importers that differ only in delimiter, with 8 using a tab.
			case 13:
				return new PivotTableLoader(new CalcDocument());
			case 7:
				return new TextImportFilter(new CalcDocument(), TextFilterConstants.DEFAULT_DELIMITER);
			case 8:
				return new TextImportFilter(new CalcDocument(), "\t");
			case 14:
				return new PivotTableLoader(new CalcDocument());
			// Any other ID, including 0 or the export IDs 1 and 9, throws
			// IllegalArgumentException.
			default:
				throw new IllegalArgumentException("[ImportFilterFactory] Unsupported Filter ID : " + filterID);
		}
	}
}
