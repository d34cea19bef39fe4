/*
 * Base for writers of chart XML elements. write wraps whatever writeContent emits between an
 * opening and a closing <c:tagName> tag, and always returns true. Subclasses reach the data set,
 * chart kind, writer and group index through protected accessors.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;

import java.io.PrintWriter;

/**
 * Subclasses must call setTagName before write, because an unset name is printed as "null".
 * index stays 0 unless setIndex is called.
 */
public abstract class ChartWriterBase {

	private int index;
	private String tagName;
	private ChartDataSet dataSet;
	private ChartKind chartKind;
	protected PrintWriter writer;

	public ChartWriterBase(ChartDataSet dataSet, ChartKind chartKind, PrintWriter writer) {
		this.dataSet = dataSet;
		this.writer = writer;
		this.chartKind = chartKind;
	}

	/**
	 * The order is fixed: opening tag, then subclass content, then closing tag, so writeContent
	 * must print only complete child elements.
	 */
	protected boolean write() {
		writer.print("<c:" + tagName + ">");
		writeContent();
		writer.print("</c:" + tagName + ">");
		return true;
	}

	protected abstract void writeContent();

	protected ChartDataSet getChartDataSet() {
		return dataSet;
	}
	protected String getTagName() {
		return tagName;
	}
	protected void setTagName(String name) {
		this.tagName = name;
	}
	
	protected PrintWriter getWriter() {
		return writer;
	}
	
	protected ChartKind getChartKind() {
		return chartKind;
	}
	protected int getGroupIndex() {
		return index;
	}
	protected void setGroupIndex(int index) {
		this.index = index;
	}	
}
