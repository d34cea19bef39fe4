/*
 * Turns a drawing shape's client text box into a DrawingML TextBody. The constructor builds
 * everything at once. Body properties (insets, anchor, wrap, autofit) come from the shape's
 * TextFormat. A single paragraph holds one run per FormatRun, with each run's text cut between
 * consecutive run starts. Character properties come from the workbook's font table and palette,
 * with font entry 0 acting as the default font. getTextBody only returns the finished body.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.TextFormat;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.ColorChoice;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.FillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.RegularTextRun;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.SRgbColor;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.SolidColorFillProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextAutofit;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextBody;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextBodyProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextCharacterProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextFont;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextListStyle;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextNormalAutofit;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextParagraph;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextParagraphProperties;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.TextRun;
import com.tf.drawing.openxml.drawingml.simpletypes.Coordinate;
import com.tf.drawing.openxml.drawingml.simpletypes.HexBinary3;
import com.tf.drawing.openxml.drawingml.simpletypes.TextAlignType;
import com.tf.drawing.openxml.drawingml.simpletypes.TextAnchoringType;
import com.tf.drawing.openxml.drawingml.simpletypes.TextFontSize;
import com.tf.drawing.openxml.drawingml.simpletypes.TextLanguageID;
import com.tf.drawing.openxml.drawingml.simpletypes.TextStrikeType;
import com.tf.drawing.openxml.drawingml.simpletypes.TextTypeface;
import com.tf.drawing.openxml.drawingml.simpletypes.TextUnderlineType;
import com.tf.drawing.openxml.drawingml.simpletypes.TextWrappingType;
import com.tf.drawing.openxml.vml.im.LengthUnit;
import com.tf.drawing.openxml.vml.im.VmlUnits;

import java.awt.Insets;

public class TextBoxBodyBuilder {

	private ClientTextbox textModel;
	private CalcDocument document;
	private DrawingShape shape;
	private TextBody textBody = new TextBody();

	public TextBoxBodyBuilder(DrawingShape shape, CalcDocument document) {
		// Casting through Object defers the type check to run time, so a text box of another class
		// fails here with ClassCastException.
		textModel = (ClientTextbox) (Object) shape.getClientTextbox();
		this.document = document;
		this.shape = shape;
		// Building happens eagerly, so textModel, document and shape must already be assigned,
		// because the builders read all three.
		buildTextBody();
	}

	public TextBody getTextBody() {
		return textBody;
	}

	private void buildTextBody() {
		textBody.setBodyProperties(buildBodyProperties());
        textBody.setListStyle(new TextListStyle());
		textBody.addParagraph(buildParagraph());
	}
	
	private TextBodyProperties buildBodyProperties() {
		TextBodyProperties bodyPropertiesType = new TextBodyProperties();
		TextFormat textFormat = shape.getTextFormat();
		textFormat.getTextFlags();
		String vert = "t";

		int alignment = textFormat.getAlignment();
		// Insets are written only when the format has the INSETS property and a non-null value;
		// otherwise no inset is set. Each side is converted from twips by VmlUnits.convert and
		// rounded to an int.
		if (textFormat.hasProperty(TextFormat.INSETS)) {

			Insets margins = textFormat.getInsets();

			if (margins != null) {
				int leftmargin  = Math.round(VmlUnits.convert(String.valueOf(margins.left),  LengthUnit.twip));
				int rightmargin = Math.round(VmlUnits.convert(String.valueOf(margins.right), LengthUnit.twip));
				int topmargin   = Math.round(VmlUnits.convert(String.valueOf(margins.top),   LengthUnit.twip));
				int bottommargin= Math.round(VmlUnits.convert(String.valueOf(margins.bottom),LengthUnit.twip));

				Coordinate left, right, top, bottom;

				left = new Coordinate();
				right= new Coordinate();
				top  = new Coordinate();
				bottom=new Coordinate();
				left.setValue(leftmargin);
				right.setValue(rightmargin);
				top.setValue(topmargin);
				bottom.setValue(bottommargin);
				bodyPropertiesType.setLeftInset(left);
				bodyPropertiesType.setRightInset(right);
				bodyPropertiesType.setTopInset(top);
				bodyPropertiesType.setBottomInset(bottom);
			}
		}

		bodyPropertiesType.setWrap(TextWrappingType.square);
		bodyPropertiesType.setAnchorCenter(false);	
		// Alignments 0 and 3 anchor to the top, 1 and 4 to the centre, 2 and 5 to the bottom, and
		// any other value falls back to the top; for example 4 gives ctr.
		switch (alignment) {
			
			case 0:
			case 3:
				bodyPropertiesType.setAnchor(TextAnchoringType.t);
				break;
			case 1:
			case 4:
				bodyPropertiesType.setAnchor(TextAnchoringType.ctr);
				break;
			case 2:
			case 5:
				bodyPropertiesType.setAnchor(TextAnchoringType.b);
				break;
			default:
				bodyPropertiesType.setAnchor(TextAnchoringType.t);
				break;
		}

		// Only auto-fit text gets a normal-autofit element; otherwise no autofit is written.
		if (shape.getTextFormat().isAutoFit()) {
			TextAutofit textFitType = new TextAutofit();
			TextNormalAutofit normT = new TextNormalAutofit();
			textFitType.setNormalAutofit(normT);
			bodyPropertiesType.setAutofit(textFitType);

		}

		return bodyPropertiesType;
	}
	
	/**
	 * All runs go into one paragraph. A run whose building fails comes back as null and is
	 * skipped, so its text is left out.
	 */
	private TextParagraph buildParagraph() {
		TextParagraph paragraph = new TextParagraph();
		paragraph.setProperties(buildParagraphProperties());
		FormatRun[] runs = textModel.getFormatRuns();
		for (int i = 0; i < runs.length; i++) {
			TextRun run = buildRun(runs, i);
			if (run != null) {
				paragraph.addRun(run);
			}
		}
		paragraph.setEndParagraphRunProperties(buildEndRunProperties());
		return paragraph;
	}

	
	private TextParagraphProperties buildParagraphProperties() {
		TextParagraphProperties paragraphProperties = new TextParagraphProperties();
		
		// Only the three listed values map to an alignment; any other value leaves the alignment
		// unset.
		switch (textModel.getHorizontalAlignment()) {
			case 8388608:
				paragraphProperties.setAlignment(TextAlignType.l); 
				break;
			case 16777216: 
				paragraphProperties.setAlignment(TextAlignType.ctr); 
				break;
			case 33554432: 
				paragraphProperties.setAlignment(TextAlignType.r); 
				break;
		}
		paragraphProperties.setRightToLeft(false);

		// Font table entry 0 supplies the default run properties. The same entry serves the
		// end-of-paragraph properties and the font-name comparison in buildRunProperties.
		paragraphProperties.setDefaultRunProperties(buildRunProperties((FontRecord) document.getWorkbook().getFontTable().get(0)));
		return paragraphProperties;
	}
	
	/**
	 * Carries only the language and the default font name for the Latin, East Asian and
	 * complex-script faces, with no size, charset or pitch family.
	 */
	private TextCharacterProperties buildEndRunProperties() {
		FontRecord defaultFont = (FontRecord) document.getWorkbook().getFontTable().get(0);
		String fontName = defaultFont.getName();

    	TextCharacterProperties endProperties = new TextCharacterProperties();
		
        endProperties.setLanguage(buildEmptyValue());
        endProperties.setLatinFont(buildFontFace(fontName, null, null));
        endProperties.setEastAsianFont(buildFontFace(fontName, null, null));
        endProperties.setComplexScriptFont(buildFontFace(fontName, null, null));
        
        return endProperties;
	}
	
	private TextRun buildRun(FormatRun[] runs, int index) {
        TextRun run = new TextRun();
        RegularTextRun textRun = buildTextRun(runs, index);
        if (textRun != null) {
            run.setRegularRun(textRun);
            return run;
        }

        return null;
	}
	
	/**
	 * Any exception from the font lookup, property building or text slicing is swallowed and null
	 * is returned, which drops the run.
	 */
	private RegularTextRun buildTextRun(FormatRun[] runs,
			int index) {
        RegularTextRun textRun = new RegularTextRun();
        short formatIndex = runs[index].getFontIndex();
        try {
            FontRecord format = (FontRecord) document.getWorkbook().getFontTable().get(formatIndex);
            textRun.setProperties(buildRunProperties(format));
            textRun.setText(getRunText(runs, index));

            return textRun;

        } catch (Exception e) {
        }

        return null;
	}
	
    private TextCharacterProperties buildRunProperties(FontRecord format) {
        TextCharacterProperties runProperties = new TextCharacterProperties();
        TextFontSize runSize = new TextFontSize();

        runProperties.setLanguage(buildEmptyValue());
        runProperties.setAltLanguage(buildEmptyValue());
        // The size is multiplied by 100, so a font size of 11 becomes 1100.
        runSize.setValue(format.getSize() * 100);
        runProperties.setSize(runSize);

        // Bold and italic are set only when true, so a false value leaves the attribute absent.
        if (format.isBold())
            runProperties.setBold(format.isBold());

        if (format.isItalic())
            runProperties.setItalic(format.isItalic());

        // Underline 1 maps to single and 2 to double; any other value writes no underline.
        switch (format.getUnderline()) {
            case 1:
                runProperties.setUnderline(TextUnderlineType.sng);
                break;
            case 2:
                runProperties.setUnderline(TextUnderlineType.dbl);
                break;
        }

        if (format.isStrikeout()) {
            runProperties.setStrike(TextStrikeType.sngStrike);
        }

        // The palette colour is masked to its low 24 bits, dropping any alpha, so 0xFFFF0000
        // becomes 0xFF0000. A result of 0 writes no fill element.
        int color = document.getWorkbook().getPalette().getColor(format.getColorIndex()) & 0x00FFFFFF;
        if (color != 0x00000000) {
            runProperties.setFill(buildSolidFill(color));
        }

        FontRecord defaultFont = (FontRecord) document.getWorkbook().getFontTable().get(0);
        String defaultFontName = defaultFont.getName();
        String fontName = format.getName();
        // Faces are written only when the run's font name differs from font 0. Latin and East
        // Asian get the same face, with the run's charset and pitch family -127; the
        // complex-script face is left unset.
        if (!defaultFontName.equals(fontName)) {
        	runProperties.setLatinFont(buildFontFace(fontName, format.getCharSet(), 
        			(byte) -127));
        	runProperties.setEastAsianFont(buildFontFace(fontName, format.getCharSet(), 
        			(byte) -127));
        }

        return runProperties;
    }
	
    private FillProperties buildSolidFill(int color) {
        FillProperties solidFill = new FillProperties();
        SolidColorFillProperties solidFillItem = new SolidColorFillProperties();
        ColorChoice colorProps = new ColorChoice();
        SRgbColor colorValue = new SRgbColor();
        HexBinary3 rgbColor = new HexBinary3();

        rgbColor.setValue(color);

        colorValue.setValue(rgbColor);
        colorProps.setSRgbColor(colorValue);
        solidFillItem.setColor(colorProps);
        solidFill.setSolidFill(solidFillItem);

        return solidFill;
    }
	
    /**
     * A run ends where the next run starts, and the last run ends at the end of the text. For
     * "Hello world" with runs starting at 0 and 6, this gives "Hello " and "world". Out-of-order
     * starts make substring throw, which buildTextRun catches.
     */
    private String getRunText(FormatRun[] runs, int index) {
        int end = 0;
        if(index < textModel.getFormatRuns().length-1) {
            end = runs[index+1].getStart(); 
        } else {
            end = textModel.getText().length();
        }

        return textModel.getText().substring(runs[index].getStart(), end);
    }
    
    /**
     * Used for both the language and the alternative language of runs, so all runs carry the same
     * locale tag.
     */
    private TextLanguageID buildEmptyValue() {
        TextLanguageID langItem = new TextLanguageID();
        langItem.setValue(XlsxWriteUtils.getLocaleTag());
        return langItem;
    }
    
    /**
     * A null charset or pitch family leaves that attribute unset, as the end-of-paragraph faces
     * do.
     */
    private TextFont buildFontFace(String fontName, Byte charSet, Byte pitchFamily) {
        TextFont fontFace = new TextFont();
        TextTypeface textFont = new TextTypeface();
        textFont.setValue(fontName);
        fontFace.setTypeface(textFont);
        if (charSet != null)
            fontFace.setCharset(charSet);

        if (pitchFamily != null)
            fontFace.setPitchFamily(pitchFamily);
 
        return fontFace;
    }
}
