/*
 * Builds the default shape-format and border records used when writing chart parts. Each shape
 * factory starts from createWhiteBackgroundRecord and each border factory from a new
 * BorderRecord(true), and then overrides only the colour index, auto flag, pattern or weight. The
 * series-dependent factories take their colour from computeColorIndex, which delegates to
 * ChartColorUtils. Several factories produce identical records under different names, so changing
 * one does not change the others.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.view.chart.ctrl.util.ChartColorUtils;

import java.awt.Color;

/**
 * Default chart records. Their colour indexes are BIFF8 colour numbers, as in the records read
 * from a file; {@link ChartShapePropertiesWriter} converts them to palette indexes.
 */
public class ChartRecordFactory {
	
	/**
	 * Replaces the base's fill index with the series colour and turns auto off. The pattern stays
	 * 1, the same value the base already sets.
	 */
	protected static ShapeFormatRecord createColoredRecord(int axis, int trendLineGroupIdx, boolean inverted) {
		byte index = computeColorIndex(axis, trendLineGroupIdx, inverted);
		ShapeFormatRecord sfr = createWhiteBackgroundRecord();
		sfr.setFillColorIndex((short) index);
		sfr.setAuto(false);
		sfr.setPattern((short) 1);
		return sfr;
	}
	
	/**
	 * Produces the same record as createZeroRecord: the white base with auto off and pattern 0.
	 */
	protected static ShapeFormatRecord createDefaultRecord() {
		ShapeFormatRecord sfr = createWhiteBackgroundRecord();
		sfr.setAuto(false);
		sfr.setPattern((short) 0);
		return sfr;
	}
	
	protected static ShapeFormatRecord createZeroRecord() {
		ShapeFormatRecord sfr = createWhiteBackgroundRecord();
		sfr.setAuto(false);
		sfr.setPattern((short) 0);
		return sfr;
	}
	
	/**
	 * Keeps the base's pattern 1 and only turns auto off, so unlike createDefaultRecord the result
	 * stays patterned.
	 */
	protected static ShapeFormatRecord createPlainRecord() {
		ShapeFormatRecord sfr = createWhiteBackgroundRecord();
		sfr.setAuto(false);
		return sfr;
	}
	
	/**
	 * For the same arguments this gives a record equal to createColoredRecord's.
	 */
	protected static ShapeFormatRecord createSecondaryRecord(int axis, int trendLineGroupIdx, boolean inverted) {
		byte index = computeColorIndex(axis, trendLineGroupIdx, inverted);
		ShapeFormatRecord sfr = createWhiteBackgroundRecord();
		sfr.setFillColorIndex((short) index);
		sfr.setAuto(false);
		sfr.setPattern((short) 1);
		return sfr;
	}
	
	/**
	 * The colour index is set before applyDefaults, and weight and auto after it, so weight 1 and
	 * auto false hold whatever applyDefaults sets. The same order is used by the other border
	 * factories.
	 */
	protected static BorderRecord createAxisBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) 0);
		br.applyDefaults();
		br.setWeight((short) 1);
		br.setAuto(false);
		return br;
	}
	
	/**
	 * Same steps and values as createAxisBorderRecord.
	 */
	protected static BorderRecord createLegendBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) 0);
		br.applyDefaults();
		br.setWeight((short) 1);
		br.setAuto(false);
		return br;
	}
	
	/**
	 * Same steps as createAxisBorderRecord, but the colour index comes from computeColorIndex.
	 * createValueBorderRecord builds an identical record.
	 */
	protected static BorderRecord createLabelBorderRecord(int axis, int trendLineGroupIdx, boolean inverted) {
		byte index = computeColorIndex(axis, trendLineGroupIdx, inverted);
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) index);
		br.applyDefaults();
		br.setWeight((short) 1);
		br.setAuto(false);
		return br;
	}
	
	protected static BorderRecord createValueBorderRecord(int axis, int trendLineGroupIdx, boolean inverted) {
		byte index = computeColorIndex(axis, trendLineGroupIdx, inverted);
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) index);
		br.applyDefaults();
		br.setWeight((short) 1);
		br.setAuto(false);
		return br;
	}
	
	/**
	 * No colour index is set, so it keeps what the constructor and applyDefaults leave. Pattern 5
	 * is applied last and overrides any pattern the defaults set. createSubtitleBorderRecord is
	 * identical.
	 */
	protected static BorderRecord createTitleBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.applyDefaults();
		br.setWeight((short) 1);
		br.setAuto(false);
		br.setPattern((short) 5);
		return br;
	}
	
	protected static BorderRecord createSubtitleBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.applyDefaults();
		br.setWeight((short) 1);
		br.setAuto(false);
		br.setPattern((short) 5);
		return br;
	}
	
	/**
	 * createBaseRecord and createRootRecord both return the white base unchanged, with auto still
	 * on.
	 */
	protected static ShapeFormatRecord createBaseRecord() {
		return createWhiteBackgroundRecord();
	}
	
	protected static ShapeFormatRecord createRootRecord() {
		return createWhiteBackgroundRecord();
	}
	
	/**
	 * A fixed colour index of 22 (gray) with pattern 1 and auto off. It does not depend on any series.
	 */
	protected static ShapeFormatRecord createOutlineRecord() {
		ShapeFormatRecord sfr = createWhiteBackgroundRecord();
		sfr.setFillColorIndex((short) 22);
		sfr.setAuto(false);
		sfr.setPattern((short) 1);
		return sfr;
	}
	
	/**
	 * Same as the axis border but with weight 0. createWallBorderRecord and
	 * createPlainBorderRecord build the same record.
	 */
	protected static BorderRecord createThinBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) 0);
		br.applyDefaults();
		br.setWeight((short) 0);
		br.setAuto(false);
		return br;
	}

	protected static BorderRecord createWallBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) 0);
		br.applyDefaults();
		br.setWeight((short) 0);
		br.setAuto(false);
		return br;
	}

	protected static BorderRecord createPlainBorderRecord() {
		BorderRecord br = createBorderRecord();
		br.setColorIndex((short) 0);
		br.applyDefaults();
		br.setWeight((short) 0);
		br.setAuto(false);
		return br;
	}
	
	/**
	 * Starts from the axis border record and then clears pattern and weight, so only the colour
	 * index and the defaults remain from it.
	 */
	protected static BorderRecord createNoneBorderRecord() {
		BorderRecord br = createAxisBorderRecord();
		br.setPattern((short) 0);
		br.setWeight((short) 0);
		br.setAuto(false);
		return br;
	}
	
	/**
	 * Same result as createNoneBorderRecord.
	 */
	protected static BorderRecord createEmptyBorderRecord() {
		BorderRecord br = createAxisBorderRecord();
		br.setPattern((short) 0);
		br.setWeight((short) 0);
		br.setAuto(false);
		return br;
	}
	
	/**
	 * The result comes from BorderRecord.createDefault() alone; the arguments do not change it.
	 */
	protected static BorderRecord createDefaultBorderRecord(int index, int trendLineGroupIdx, boolean inverted) {
		return BorderRecord.createDefault();
	}

	/**
	 * Base for every shape format here. It starts with auto on, index 9 (white), a white foreground and
	 * pattern 1, and callers override only the fields that differ.
	 */
	protected static ShapeFormatRecord createWhiteBackgroundRecord() {
		ShapeFormatRecord sfr = ShapeFormatRecord.createDefault();
		sfr.setAuto(true);
		sfr.setFillColorIndex((short) 9);
		sfr.setForegroundColor(Color.white.getRGB());
		sfr.setPattern((short) 1);
		return sfr;
	}

	protected static BorderRecord createBorderRecord() {
		return new BorderRecord(true);
	}
	
	/**
	 * Shared series-colour lookup. It passes 0 as the first argument of getColorIndex and
	 * trendLineGroupIdx as both of the next two.
	 */
	private static byte computeColorIndex(int axis, int trendLineGroupIdx, boolean inverted) {
		return ChartColorUtils.getColorIndex((byte) 0, trendLineGroupIdx, trendLineGroupIdx, inverted);
	}
	
	/**
	 * Same lookup as computeColorIndex with 1 as the first argument.
	 */
	private static byte computeAltColorIndex(int axis, int trendLineGroupIdx, boolean inverted) {
		return ChartColorUtils.getColorIndex((byte) 1, trendLineGroupIdx, trendLineGroupIdx, inverted);
	}
}
