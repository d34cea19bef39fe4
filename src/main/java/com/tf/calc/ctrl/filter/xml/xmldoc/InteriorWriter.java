package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.ctrl.filter.xml.XmlExportable;
import com.tf.cvcalc.ctrl.filter.xml.XmlSupport;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;

/**
 * Class for Interior
 */
public class InteriorWriter implements XmlExportable, XmlSupport {
	/**
	 * writes out the Interior tag
	 *
	 * @param writer the writer
	 * @param space the space to put in front of the tag
	 * @param document the workbook
	 * @param cellFormat the CellFormat
	 */
	public static void writeInterior(XmlWriter writer, String space, Workbook document, CellFormat cellFormat) {
		writer.writeStartTag(space, "Interior", createInteriorAttributes(document, cellFormat), false, true);
		writer.writeEndTag(space, "Interior", false);
	}

	private static XmlAttribute[] createInteriorAttributes(Workbook document, CellFormat cellFormat) {
		XmlAttribute[] attrs;
		attrs = new XmlAttribute[3];
		// A cell without a fill (pattern 0, "None") writes no colours, which a reader would show as
		// a fill; else the colour is always written, pattern and pattern colour are optional.
		if (cellFormat.getFillPattern() == FormatConstants.PATTERN_NONE) {
			return attrs;
		}
		attrs[0] = new XmlAttribute("ss:Color", XmlUtils.toHexColor(XmlUtils.backgroundColorIndex(document, cellFormat)));

		// 0 is the "None" pattern
		if (cellFormat.getFillPattern() != FormatConstants.PATTERN_NONE) {
			attrs[1] = new XmlAttribute("ss:Pattern", patternName(cellFormat.getFillPattern()));
		}

		// 1 is the "Solid" pattern
		if (cellFormat.getFillPattern() != FormatConstants.PATTERN_SOLID) {
			// Solid fills take their colour from ss:Color, so the pattern colour is omitted only
			// for pattern 1.
			attrs[2] = new XmlAttribute("ss:PatternColor", XmlUtils.toHexColor(XmlUtils.getColor(document, cellFormat.getPatternColor())));
		}
		return attrs;
	}

	/**
	 * Unlisted codes are logged and fall back to "None".
	 */
	private static String patternName(byte pattern) {
		String patternName = "None";
		switch (pattern) {
		case 0:
			patternName = "None";
			break;
		case 1:
			patternName = "Solid";
			break;
		case 3:
			patternName = "Gray50";
			break;
		case 4:
			patternName = "ThinReverseDiagStripe";
			break;
		case 5:
			patternName = "ThinVertStripe";
			break;
		case 9:
			patternName = "ThinHorzCross";
			break;
		case 10:
			patternName = "Gray0625";
			break;
		case 12:
			patternName = "ThinDiagStripe";
			break;
		case 13:
			patternName = "ThinHorzStripe";
			break;
		case 18:
			patternName = "Gray125";
			break;
		case 19:
			patternName = "Gray75";
			break;
		case 20:
			patternName = "ReverseDiagStripe";
			break;
		case 25:
			patternName = "DiagCross";
			break;
		case 26:
			patternName = "Gray25";
			break;
		case 28:
			patternName = "DiagStripe";
			break;
		case 34:
			patternName = "ThinDiagCross";
			break;
		case 37:
			patternName = "VertStripe";
			break;
		case 40:
			patternName = "ThickDiagCross";
			break;
		case 45:
			patternName = "HorzStripe";
			break;
		default:
			DebugLog.log(DebugCategory.CALC, "Unknown Pattern Type : " + pattern);
			break;
		}
		return patternName;
	}
}
