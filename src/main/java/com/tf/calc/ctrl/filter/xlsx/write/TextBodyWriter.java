/*
 * Emits a shape's textbox as a DrawingML txBody holding a single paragraph. writeBody writes fixed
 * body properties, then paragraph properties from the textbox alignment and the workbook's first
 * font, then one a:r per format run, then end-paragraph properties naming that first font. Each
 * run's text is the slice from its start to the next run's start, or to the end of the text for
 * the last run.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.CalcDocument;

import java.io.PrintWriter;

/**
 *	Writes the text of shape by drawingml format.
 *	the structure is like this...
 *
 *	  <xdr:txBody>
 *		<a:bodyPr vertOverflow="clip" wrap="square" rtlCol="0" anchor="t"/>
 *		<a:lstStyle/>
 *		<a:p>
 *	  		<a:pPr algn="l" rtl="0">
 *				<a:defRPr sz="1000"/>
 *			</a:pPr>
 *			<a:r>
 *				<a:rPr lang="ko" altLang="ko" sz="1000" b="1" i="1">
 *				    <a:solidFill><a:srgbClr val="FF0000"/></a:solidFill>
 *				</a:rPr>
 *				<a:t>test</a:t>
 *			</a:r>
 *			<a:r>
 *				<a:rPr lang="ko" altLang="ko" sz="1000" b="1">
 *				</a:rPr>
 *				<a:t>str</a:t>
 *			</a:r>
 *			<a:endParaRPr lang="ko">
 *				<a:latin typeface="굴림"/>
 *				<a:ea typeface="굴림"/>
 *				<a:cs typeface="굴림"/>
 *			</a:endParaRPr>
 *		</a:p>
 *	  </xdr:txBody>
 *
 *
 */
public class TextBodyWriter {

	ClientTextbox textbox;
	private CalcDocument document;

	public TextBodyWriter(ClientTextbox textbox, CalcDocument document, PrintWriter writer) {
		this.textbox = textbox;
		this.document = document;
	}

	protected boolean writeBody(PrintWriter writer) {
		// An empty runs array still yields a valid paragraph that holds only pPr and endParaRPr.
		FormatRun[] runs = textbox.getFormatRuns();
		writer.print("<xdr:txBody>");
		writer.print("<a:bodyPr vertOverflow=\"clip\" wrap=\"square\" rtlCol=\"0\" anchor=\"t\"/>");
		writer.print("<a:lstStyle/>");
		writer.print("<a:p>");
		writeParagraphProperties(runs, writer);
		// Runs are written in array order, and their starts are expected to ascend so that each
		// slice is well formed.
		for (int i=0; i<runs.length; i++) {
			writeRun(runs, i, writer);
		}
		writeEndParagraphProperties(writer);
		writer.print("</a:p>");
		writer.print("</xdr:txBody>");
		return true;
	}

	/**
	 * write the paragraph properties
	 * @param writer
	 */
	private void writeParagraphProperties(FormatRun[] runs, PrintWriter writer) {
		FontRecord format = (FontRecord)document.getWorkbook().getFontTable().get(0);
		// Sizes are scaled by 100, so a first font of size 10 gives sz="1000".
		int fontSize = format.getSize() * 100;

		String alignType = "l";
		int horzAlignment = textbox.getHorizontalAlignment();	// horz alignment
		// Only three alignment values are mapped, to l, ctr and r, and any other value keeps the
		// default l.
		switch (horzAlignment) {
		case 8388608:
			alignType = "l";
			break;
		case 16777216:
			alignType = "ctr";
			break;
		case 33554432:
			alignType = "r";
			break;
		}
		writer.print("<a:pPr algn=\"" + alignType + "\" rtl=\"0\">");
		writer.print("<a:defRPr sz=\"" + fontSize + "\"/>");
		writer.print("</a:pPr>");
	}

	private void writeEndParagraphProperties(PrintWriter writer) {
		FontRecord format = (FontRecord)document.getWorkbook().getFontTable().get(0);
		String fontName = format.getName();
		writer.print("<a:endParaRPr lang=\"" + XlsxWriteUtils.getLocaleTag() + "\">");
		writer.print("<a:latin typeface=\"" + fontName + "\"/>");
		writer.print("<a:ea typeface=\"" + fontName + "\"/>");
		writer.print("<a:cs typeface=\"" + fontName + "\"/>");
		writer.print("</a:endParaRPr>");
	}

	protected void writeRun(FormatRun[] runs, int index, PrintWriter writer) {
		short fontIndex = runs[index].getFontIndex();
		// Run attributes come from the run's own font, while font 0 is the baseline for deciding
		// whether a typeface override is needed.
		FontRecord format = (FontRecord)document.getWorkbook().getFontTable().get(fontIndex);
		FontRecord defaultFormat = (FontRecord)document.getWorkbook().getFontTable().get(0);

		String defaultFontName = defaultFormat.getName();
		String fontName = format.getName();
		int fontSize = format.getSize() * 100;
		String colorHexString = XlsxWriteUtils.toRgbHex(document.getWorkbook().getPalette()
            .getColor(format.getColorIndex()));;

		boolean isBold = false;
		boolean isItalic = false;
		String uline = "none";
		String strike = "noStrike";
		if (format.isBold()) {
			isBold = true;
		}
		if (format.isItalic()) {
			isItalic = true;
		}
		switch(format.getUnderline()) {
			case 0:
				uline = "none";
				break;
			case 1:
				uline = "sng";
				break;
			case 2:
				uline = "dbl";
				break;
		}
		switch(format.getUnderline()) {
			case 0:
				uline = "none";
				break;
			case 1:
				uline = "sng";
				break;
			case 2:
				uline = "dbl";
				break;
		}
		if (format.isStrikeout()) {
			strike = "sngStrike";
		}


		// print to stream
		writer.print("<a:r>");
		writer.print("<a:rPr ");
		writer.print("lang=\"" + XlsxWriteUtils.getLocaleTag() + "\" ");
		writer.print("altLang=\"" + XlsxWriteUtils.getLocaleTag() + "\" ");
		writer.print("sz=\"" + fontSize + "\"");
		// The b, i, u and strike attributes are printed only when the font sets them, so runs with
		// plain formatting carry just lang, altLang and sz.
		if (format.isBold()) {
			writer.print(" b=\"" + (isBold?"1":"0") + "\"");
		}
		if (format.isItalic()) {
			writer.print(" i=\"" + (isItalic?"1":"0") + "\"");
		}
		if (format.getUnderline() != 0) {
			writer.print(" u=\"" + uline + "\"");
		}
		if (format.isStrikeout()) {
			writer.print(" strike=\"" + strike + "\"");
		}
		writer.print(">");
		// Black, 000000, is left out, so no fill element is written for it.
		if (!colorHexString.equals("000000")) {
			writer.print("<a:solidFill>");
			writer.print("<a:srgbClr val=\"" + colorHexString + "\"/>");
			writer.print("</a:solidFill>");
		}
		// Typeface elements are added only when the run's font name differs from font 0's, which
		// the end-paragraph properties already name.
		if (!defaultFontName.equals(fontName)) {
			writer.print("<a:latin typeface=\"" + fontName
			        + "\" pitchFamily=\"" + format.getPitchFamily()
			        + "\" charset=\"" + -127
			        + "\"/>");
			writer.print("<a:ea typeface=\"" + fontName
			        + "\" pitchFamily=\"" + format.getPitchFamily()
			        + "\" charset=\"" + -127
			        + "\"/>");
		}
		writer.print("</a:rPr>");
		writer.print("<a:t>" + XmlUtils.escape(getRunText(runs, index)) + "</a:t>");
		writer.print("</a:r>");
	}

	private String getRunText(FormatRun[] runs, int index) {
		String runText = "";
		int endPosition = 0;
		// Example: for text "teststr" with runs at 0 and 4, run 0 ends at 4 and gives "test", and
		// run 1 ends at the length 7 and gives "str".
		if (index < textbox.getFormatRuns().length-1) {
			endPosition = runs[index + 1].getStart();
		} else {
			endPosition = textbox.getText().length(); 
		}
		runText = textbox.getText().substring(runs[index].getStart(), endPosition);
		return runText;
	}

}
