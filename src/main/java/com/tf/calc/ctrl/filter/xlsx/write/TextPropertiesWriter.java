/*
 * Writes a chart text body in DrawingML form: body properties, an empty list style, and one
 * paragraph whose default run properties carry the font's size, bold, italic, underline, strike,
 * colour and typeface. The font comes from the data set's text settings, or from font table entry
 * 0, and an explicit format record overrides it. The paragraph then holds one run with the rich
 * text, or only an end-of-paragraph marker when there is no rich text.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartTextSettings;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesNameRecord;

import java.io.PrintWriter;

/**
 * TextPropertiesWriter
 */
public class TextPropertiesWriter extends ChartWriterBase {
    /** 서식 */
    private DataLabelRecord format;
    /** 텍스트 */
    private SeriesNameRecord richText;
    /** 엑셀 통합문서 */
    private CalcDocument document;

    /**
     * <pre>
     * 생성자
     * </pre>
     * 
     * @param tagName 태그 이름
     * @param richText rich text
     * @param format 서식
     * @param document 엑셀 통합문서
     * @param chartDataSet 차트 정보
     * @param kind 차트 종류
     * @param writer 출력 스트림
     */
    public TextPropertiesWriter(String tagName, SeriesNameRecord richText, DataLabelRecord format,
            CalcDocument document, ChartDataSet chartDataSet, ChartKind kind, PrintWriter writer) {
        super(chartDataSet, kind, writer);
        this.format = format;
        this.document = document;
        this.richText = richText;
        this.setTagName(tagName);
    }

    @Override
    protected void writeContent() {
        writeTextProperties();
    }

    /**
     * <pre>
     * 글꼴 서식과 텍스트를 출력한다.
     * </pre>
     */
    protected void writeTextProperties() {
        // These defaults hold when the font sets no style: not bold, not italic, no underline and
        // no strike.
        int fontIndex = 0;
        int bold = 0;
        int italic = 0;
        String underlineStyle = "none";
        String strikeThrough = "noStrike";

        ChartTextSettings axis = getChartDataSet().getTextSettings();
        FontRecord font;
        // When the chart data set has text info, the font index of its format record selects the
        // font; otherwise font table entry 0 is used.
        if (axis != null && axis.getTextInfo() != null) {
            DataLabelRecord valueFormatRec = axis.getTextInfo().getTextFormat();
            font = (FontRecord) document.getWorkbook().getFontTable().get(valueFormatRec.getFontIndex());
        } else {
            font = (FontRecord) document.getWorkbook().getFontTable().get(fontIndex);
        }
        String fontName = XmlUtils.escape(font.getName());
        // DrawingML sz counts hundredths of a point, so a font size of 11 is written as 1100.
        int fontSize = font.getSize() * 100;
        // The colour is the workbook palette entry at the font's colour index, turned into an RGB
        // hex string.
        String fontColor = XlsxWriteUtils.toRgbHex(document.getWorkbook().getPalette()
                .getColor(font.getColorIndex()));

        // 별도 서식이 지정된 경우 그 글꼴을 사용한다
        if (format != null) {
            // An explicit format replaces the name, size and colour computed above. Bold, italic,
            // underline and strike are read afterwards, so they also follow this font.
            short index = format.getFontIndex();

            font = (FontRecord) this.document.getWorkbook().getFontTable().get((short) index);
            fontName = XmlUtils.escape(font.getName());
            fontSize = font.getSize() * 100;
            fontColor = XlsxWriteUtils.toRgbHex(this.document.getWorkbook().getPalette()
                    .getColor(font.getColorIndex()));
        }

        if (font.isBold()) {
            bold = 1;
        }

        if (font.isItalic()) {
            italic = 1;
        }
        // Underline values 0, 1 and 2 map to none, sng and dbl; any other value keeps the default
        // none.
        switch (font.getUnderline()) {
        case 0:
            underlineStyle = "none";
            break;
        case 1:
            underlineStyle = "sng";
            break;
        case 2:
            underlineStyle = "dbl";
            break;
        default:
            break;
        }

        if (font.isStrikeout()) {
            strikeThrough = "sngStrike";
        }

        writer.print("<a:bodyPr rot=\"0\" vert=\"horz\"/>");
        writer.print("<a:lstStyle/>");
        writer.print("<a:p>");
        writer.print("<a:pPr>");
        writer.print("<a:defRPr sz=\"" + fontSize + "\" b=\"" + bold + "\" i=\""
                + italic + "\" u=\"" + underlineStyle + "\" strike=\"" + strikeThrough
                + "\" baseline=\"0\">");
        writer.print("<a:solidFill>");
        writer.print("<a:srgbClr val=\"" + fontColor + "\"/>");
        writer.print("</a:solidFill>");
        // The same typeface is given for Latin, East Asian and complex-script text.
        writer.print("<a:latin typeface=\"" + fontName + "\"/>");
        writer.print("<a:ea typeface=\"" + fontName + "\"/>");
        writer.print("<a:cs typeface=\"" + fontName + "\"/>");
        writer.print("</a:defRPr>");
        writer.print("</a:pPr>");

        // Without rich text, only an end-of-paragraph marker with the locale tag is written, which
        // leaves an empty paragraph that keeps the default run properties.
        if (richText != null) {
            writeRun();
        } else {
            writer.print("<a:endParaRPr lang=\"" + XlsxWriteUtils.getLocaleTag() + "\"/>");
        }
        writer.print("</a:p>");
    }

    /**
     * <pre>
     * 텍스트 run을 출력한다.
     * </pre>
     */
    private void writeRun() {
        writer.print("<a:r>");
        // lang and altLang both take the locale tag, and the text is escaped so that markup
        // characters in it cannot break the XML.
        writer.print("<a:rPr lang=\"" + XlsxWriteUtils.getLocaleTag() + "\" altLang=\""
                + XlsxWriteUtils.getLocaleTag() + "\"/>");
        writer.print("<a:t>" + XmlUtils.escape(richText.getText()) + "</a:t>");
        writer.print("</a:r>");
    }
}
