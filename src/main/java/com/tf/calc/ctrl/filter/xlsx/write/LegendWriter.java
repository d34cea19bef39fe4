/*
 * Writes the chart legend element through ChartWriterBase under the tag name "legend". The content
 * follows a fixed order: position, one legendEntry per series entry, frame shape properties, then
 * the legend's text properties. Fixed position codes map to the DrawingML position letters, and a
 * free position is snapped to the nearest of five anchor points.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.DataLabelSet;
import com.tf.cvcalc.doc.chart.LabelStyle;
import com.tf.cvcalc.doc.chart.Legend;
import com.tf.cvcalc.doc.chart.SeriesEntry;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.LegendRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The owner passed in is forwarded to the shape-properties writer for image handling.
 */
public class LegendWriter extends ChartWriterBase {
	private CalcDocument doc;
	private ImageRenderer owner;

	public LegendWriter(ImageRenderer owner, ChartDataSet chart, CalcDocument doc, ChartKind chartKind, PrintWriter pw) {
		super(chart, chartKind, pw);
		this.owner = owner;
		this.doc = doc;
		setTagName("legend");
	}

	/**
	 * Requires the chart to have a legend with a position record. The chart writer calls this
	 * class only when a legend exists.
	 */
	@Override
	protected void writeContent() {
		Legend legendTable = getChartDataSet().getLegend();
		writePosition(legendTable);
		writeEntries(legendTable);
		writeReserved();
		writeLayout(legendTable);
		writeTextProperties(legendTable.getLabelRecord(), doc);
	}
	
	/**
	 * The outer loop runs over series and the inner loop over each series' entries.
	 */
	private void writeEntries(Legend legendTable) {
		ArrayList series = getChartDataSet().getSeriesList();
			for (int j = 0; j < series.size(); j++) {
				ChartSeries currentSeries = (ChartSeries) series.get(j);
				ArrayList entries = currentSeries.getEntries();
				for (int k = 0; k < entries.size(); k++) {
					LabelStyle labelStyle = ((SeriesEntry) entries.get(k)).getLabelStyle();
					// The idx comes from the series, not the entry, so every entry of one series
					// is written with the same idx.
					int idx = currentSeries.getIndex();
					writer.print("<c:legendEntry>");
					
					writer.print("<c:idx val=\"" + idx + "\"/>");
					// Text properties are written only for entries that have a label style.
					// Otherwise the legendEntry holds just its idx.
					if (labelStyle != null) {
						DataLabelRecord dataLabelRecord = labelStyle.getLabelRecord();
						(new TextPropertiesWriter("txPr", null, dataLabelRecord, doc, getChartDataSet(), getChartKind(), writer)).write();
					}
					writer.print("</c:legendEntry>");
				}
		}		
	}

	private void writeTextProperties(DataLabelRecord dataLabelRecord, CalcDocument doc) {
		(new TextPropertiesWriter("txPr", null, dataLabelRecord, doc, getChartDataSet(), getChartKind(), writer)).write();
	}

	/**
	 * Uses the legend frame's records when present. Null or auto records become the base record
	 * and a thin border, drawn at width 4.
	 */
	private void writeLayout(Legend legendTable) {
		DataLabelSet dataLabelSet = legendTable.getFrame();
		if (legendTable != null) {
			ChartDataSet con = getChartDataSet();
			ShapeFormatRecord formatRecord = null;
			BorderRecord borderRecord = null;
			ShapeHolderRecord shapeRecord = null;
			boolean shadowCast = false;

			if (dataLabelSet != null) {
				formatRecord = dataLabelSet.getShapeFormat();
				borderRecord = dataLabelSet.getBorder();
				shapeRecord = dataLabelSet.getShapeHolder();
				shadowCast = dataLabelSet.hasShadow();
			}

			if (formatRecord == null || formatRecord.isAuto()) {
				formatRecord = ChartRecordFactory.createBaseRecord();
			}
			if (borderRecord == null || borderRecord.isAuto()) {
				borderRecord = ChartRecordFactory.createThinBorderRecord();
			}

			ChartShapePropertiesWriter prop = new ChartShapePropertiesWriter(owner, formatRecord, borderRecord, con, getChartKind(), doc, writer);
			prop.setLineWidth(4);
			if (shadowCast)
				prop.setShadowEnabled(true);

			prop.setShapeRecord(shapeRecord);
			prop.write();
		}
	}
	
	private void writeReserved() {
	}
	
	/**
	 * Code 0 gives b, 1 gives tr, 2 gives t, 3 gives r and 4 gives l. Code 7 is resolved by
	 * distance, and any other code keeps the default r.
	 */
	private void writePosition(Legend legendTable) {
		String pos = "r";
		LegendRecord legendRec = legendTable.getPositionRecord();
		short calcValue = legendTable.getPositionRecord().getPositionType();
		switch (calcValue) {
		case 0:
			pos = "b";
			break;
		case 1:
			pos = "tr";
			break;
		case 2:
			pos = "t";
			break;
		case 3:
			pos = "r";
			break;
		case 4:
			pos = "l";
			break;
		case 7:
			pos = findPosition(legendRec);
			break;
		default:
			break;
		}
		
		writer.print("<c:legendPos val=\"" + pos + "\"/>");
	}
	
	// picks the anchor nearest to the legend's free position
	private String findPosition(LegendRecord legendRec) {
		
		String pos = "r";
		int[] anchor_b = {917, 3584};
		int[] anchor_tr = {3210, 158};
		int[] anchor_t = {917, 43};
		int[] anchor_r = {3210, 1290};
		int[] anchor_l = {25, 1290};
		
		double position = 0;
		// Takes the free x and y from the record, in the same units as the anchor constants above.
		int x = legendRec.getX();
		int y = legendRec.getY();
		
		// Straight-line distance to each anchor. For example, x 3000 and y 1300 give dist_r =
		// sqrt(210² + 10²) ≈ 210.2, which is far smaller than the distance to any other anchor, so
		// the result is r.
		double dist_b = Math.sqrt(Math.pow(anchor_b[0] - x, 2) + Math.pow(anchor_b[1] - y, 2));
		double dist_tr = Math.sqrt(Math.pow(anchor_tr[0] - x, 2) + Math.pow(anchor_tr[1] - y, 2));
		double dist_t = Math.sqrt(Math.pow(anchor_t[0] - x, 2) + Math.pow(anchor_t[1] - y, 2));
		double dist_r = Math.sqrt(Math.pow(anchor_r[0] - x, 2) + Math.pow(anchor_r[1] - y, 2));
		double dist_l = Math.sqrt(Math.pow(anchor_l[0] - x, 2) + Math.pow(anchor_l[1] - y, 2));
		
		position = Math.min(Math.min(Math.min(Math.min(dist_b, dist_tr), dist_t), dist_r), dist_l);
		
		// Because the comparison runs in this order, a tie resolves to the earlier anchor: b, then
		// tr, t, r, l.
		if (position == dist_b)
			pos = "b";
		else if (position == dist_tr)
			pos = "tr";
		else if (position == dist_t)
			pos = "t";
		else if (position == dist_r)
			pos = "r";
		else if (position == dist_l)
			pos = "l";
			
		return pos;
	}
}
