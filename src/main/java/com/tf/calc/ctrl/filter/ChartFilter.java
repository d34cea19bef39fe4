package com.tf.calc.ctrl.filter;

import com.tf.calc.doc.CalcChartDocument;
import com.tf.cvcalc.ctrl.filter.BaseChartFilter;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;

import java.util.Map;

/**
 * The chart filter.
 *
 */
public class ChartFilter extends BaseChartFilter
{
	/**
	 * @param document the CalcDocument
	 * @param shapeMap the shapeMap
	 * @param isTemp whether temporary or not
	 */
	public ChartFilter(CalcDocument document, Map shapeMap, boolean isTemp){
		super(document, shapeMap, isTemp);
	}
	
	
	/**
	 * Always builds a CalcChartDocument wrapping the given document as this filter's chart data
	 * set.
	 */
	protected ChartDataSet createChart(CalcDocument document) {
		return new CalcChartDocument(document);
	}
}
