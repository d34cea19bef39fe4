/*
 * Stand-in: a small working replacement, written from this project's callers, for a class of the
 * suite's shared libraries that the filters call but that is not part of this project (see README).
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.calc.ctrl.filter.xlsx.write.FillExporter;
import com.tf.drawing.openxml.drawingml.simpletypes.TextFontSize;
import com.tf.drawing.openxml.drawingml.simpletypes.TextLanguageID;
import com.tf.drawing.openxml.drawingml.simpletypes.TextStrikeType;
import com.tf.drawing.openxml.drawingml.simpletypes.TextUnderlineType;

/**
 * The properties of a run of text (a:rPr, a:defRPr, a:endParaRPr).
 */
public class TextCharacterProperties {

    private TextLanguageID language;
    private TextLanguageID altLanguage;
    private TextFontSize size;
    private Boolean bold;
    private Boolean italic;
    private TextUnderlineType underline;
    private TextStrikeType strike;
    private com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties fill;
    private TextFont latinFont;
    private TextFont eastAsianFont;
    private TextFont complexScriptFont;

    public void setLanguage(TextLanguageID language) {
        this.language = language;
    }

    public void setAltLanguage(TextLanguageID altLanguage) {
        this.altLanguage = altLanguage;
    }

    public void setSize(TextFontSize size) {
        this.size = size;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(TextUnderlineType underline) {
        this.underline = underline;
    }

    public void setStrike(TextStrikeType strike) {
        this.strike = strike;
    }

    public void setFill(com.tf.drawing.openxml.drawingml.ex.model.objects.FillProperties fill) {
        this.fill = fill;
    }

    public void setLatinFont(TextFont latinFont) {
        this.latinFont = latinFont;
    }

    public void setEastAsianFont(TextFont eastAsianFont) {
        this.eastAsianFont = eastAsianFont;
    }

    public void setComplexScriptFont(TextFont complexScriptFont) {
        this.complexScriptFont = complexScriptFont;
    }

    /** The element with the tag, such as a:rPr. */
    public String toXml(String tagName) {
        StringBuilder b = new StringBuilder("<").append(tagName);
        TextBodyProperties.attr(b, "lang", language == null ? null : language.getValue());
        TextBodyProperties.attr(b, "altLang", altLanguage == null ? null : altLanguage.getValue());
        TextBodyProperties.attr(b, "sz", size == null ? null : Math.round(size.getValue()));
        TextBodyProperties.attr(b, "b", bold == null ? null : bold ? "1" : "0");
        TextBodyProperties.attr(b, "i", italic == null ? null : italic ? "1" : "0");
        TextBodyProperties.attr(b, "u", underline);
        TextBodyProperties.attr(b, "strike", strike);
        StringBuilder c = new StringBuilder();
        if (fill != null && fill.getFill() != null) {
            java.io.StringWriter w = new java.io.StringWriter();
            new FillExporter(fill, "a").export(w);
            c.append(w);
        }
        if (latinFont != null) {
            c.append(latinFont.toXml("a:latin"));
        }
        if (eastAsianFont != null) {
            c.append(eastAsianFont.toXml("a:ea"));
        }
        if (complexScriptFont != null) {
            c.append(complexScriptFont.toXml("a:cs"));
        }
        return c.length() == 0 ? b.append("/>").toString()
                : b.append('>').append(c).append("</").append(tagName).append('>').toString();
    }
}
