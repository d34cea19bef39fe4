package com.tf.cvcalc.doc;

/**
 * What a sheet reader builds from a sheet part besides its cells: for a chart sheet, the chart
 * ({@code com.tf.calc.doc.CalcChartDocument}).
 */
public interface SheetData {
}
