/*
 * Turns a numeric export filter ID into a new DocumentFilter that writes a workbook; each call
 * builds a fresh instance and keeps no state between calls.
 */
package com.tf.calc.ctrl.filter;

import com.tf.calc.ctrl.filter.txt.TextExportFilter;
import com.tf.calc.ctrl.filter.xls.XlsWriter;
import com.tf.calc.ctrl.filter.xlsx.XlsxWriterFilter;
import com.tf.calc.ctrl.filter.xml.XmlSaver;
import com.tf.cvcalc.ctrl.filter.TextFilterConstants;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterFactory;

/**
 * The export filter factory.
 *
 */
public class ExportFilterFactory implements FilterFactory
{
	public DocumentFilter createFilter(int filterID)
	{
		// IDs 0, 5 and 8 share the same XLS writer setup, IDs 2 and 3 both give a text exporter
		// that differs only in delimiter, and IDs such as 4, 6 or 7 throw
		// IllegalArgumentException.
		switch(filterID){
			case 0:
			case 5:
			case 8:	return new XlsWriter(false);
			case 1:	return new XmlSaver();
			case 2: return new TextExportFilter(TextFilterConstants.DEFAULT_DELIMITER);
			case 3: return new TextExportFilter("\t");
			case 9: return new XlsxWriterFilter();
			default:
				throw new IllegalArgumentException("[ExportFilterFactory] Unknown Filter ID : " + filterID);
		}
	}
}
