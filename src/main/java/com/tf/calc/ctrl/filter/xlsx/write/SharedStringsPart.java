/*
 * Builds the shared-string part in memory. write() serialises the workbook's shared-string table
 * as UTF-8 XML into a byte array, and getInputStream() reads that array, so write() must succeed
 * before the stream is asked for; dispose() drops the bytes. The sst count comes from scanning
 * every sheet's cells, and the uniqueCount comes from the table size. writeString splits rich text
 * into runs by their start offsets, writeRun adds run properties from the font table, and
 * writeText wraps the escaped text in a t element.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.RowIterator;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.util.Cell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes sharedStrings.xml: one {@code <si>} per entry of the workbook's shared-string table, in
 * table order, since cells refer to the strings by their model index. Rich strings are written as
 * runs whose properties come from the workbook's font table; the text before the first run gets
 * the font of the cell that shows the string (the map the worksheets fill), if one does.
 */
public class SharedStringsPart extends XlsxPart {

    private final Workbook book;
    /** Shared-string index → font index of the cell format of a cell showing it. */
    private final Map stringFonts;
    /**
     * Serialised XML. It is null until write() succeeds and null again after dispose().
     */
    private byte[] content;

    public SharedStringsPart(Workbook book, String basePath, Map stringFonts) {
        super(basePath);
        this.book = book;
        this.stringFonts = stringFonts;
    }

    @Override
    public boolean write() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            writeXmlHeader(w);
            final List<SharedString> strings = book.getSharedStrings();
            w.write("<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\""
                    + countReferences() + "\" uniqueCount=\"" + strings.size() + "\">");
            // The loop index is the model index that cells refer to, so entries must stay in table
            // order. The same index is the key into stringFonts.
            for (int i = 0; i < strings.size(); i++) {
                writeString(w, i, strings.get(i));
            }
            w.write("</sst>");
            // Closing flushes the writer's buffered characters into out; calling toByteArray
            // before this could miss the end of the XML.
            w.close();
            content = out.toByteArray();
            return true;
        } catch (IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return false;
        }
    }

    /** The number of cells that show a shared string (the sst count). */
    private int countReferences() {
        int count = 0;
        for (int s = 0; s < book.getSheetCount(); s++) {
            for (RowIterator rows = book.getSheet(s).getRowIterator(); rows.hasNext();) {
                final Row row = rows.next();
                for (Cell cell : row.getCells().values()) {
                    // Formula cells that yield a string are left out. For example, two sheets with
                    // 3 and 4 plain string cells give a count of 7.
                    if (cell.isString() && !cell.isFormula()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private void writeString(Writer w, int index, SharedString string) throws IOException {
        final String text = string.getText();
        w.write("<si>");
        // Runs of any type other than FormatRun[] count as no runs, so the string is written as
        // plain text.
        final FormatRun[] runs = string.getRuns() instanceof FormatRun[] ? (FormatRun[]) string.getRuns() : null;
        if (runs == null || runs.length == 0) {
            writeText(w, text);
        } else {
            // This is the font of a cell showing the string, if the worksheets recorded one. It is
            // used only for text before the first run.
            final Object cellFont = stringFonts.get(index);
            // Text before the first run has no run of its own. It becomes a run with the cell
            // font, or with no properties (-1) when no font is known or the value is not a Number.
            // For example, "Hello world" with one run at 6 writes "Hello " with the cell font.
            if (runs[0].getStart() > 0) {
                writeRun(w, text.substring(0, Math.min(runs[0].getStart(), text.length())),
                        cellFont instanceof Number ? ((Number) cellFont).intValue() : -1);
            }
            for (int i = 0; i < runs.length; i++) {
                // Each run covers its start up to the next run's start, or up to the end of the
                // text for the last run. Both ends are clamped to the text length, so a start past
                // the end cannot throw. For example, runs at 0 and 5 over "abcdefgh" give "abcde"
                // and "fgh".
                final int start = Math.min(runs[i].getStart(), text.length());
                final int end = i + 1 < runs.length ? Math.min(runs[i + 1].getStart(), text.length()) : text.length();
                // Empty ranges, from duplicate or clamped starts, write no run.
                if (end > start) {
                    writeRun(w, text.substring(start, end), runs[i].getFontIndex());
                }
            }
        }
        w.write("</si>");
    }

    /** One run; fontIndex &lt; 0 writes no run properties (the cell's font applies). */
    private void writeRun(Writer w, String text, int fontIndex) throws IOException {
        w.write("<r>");
        // An index outside the font table writes no rPr, the same as -1, so the cell's font
        // applies.
        if (fontIndex >= 0 && fontIndex < book.getFontTable().size()) {
            writeRunProperties(w, book.getFontTable().get(fontIndex));
        }
        writeText(w, text);
        w.write("</r>");
    }

    private void writeRunProperties(Writer w, FontRecord font) throws IOException {
        w.write("<rPr>");
        if (font.isBold()) {
            w.write("<b/>");
        }
        if (font.isItalic()) {
            w.write("<i/>");
        }
        if (font.isStrikeout()) {
            w.write("<strike/>");
        }
        if (font.getColorIndex() != 56) {
            w.write("<color rgb=\"" + XlsxWriteUtils.getHexColor(book, font.getColorIndex()) + "\"/>");
        }
        w.write("<sz val=\"" + font.getSize() + "\"/>");
        // Underline 1 is written as a bare u, which the format reads as single. Other non-zero
        // values are mapped to a named style.
        if (font.getUnderline() != 0) {
            w.write(font.getUnderline() == 1 ? "<u/>" : "<u val=\"" + XlsxWriteUtils.toUnderlineStyle(font.getUnderline()) + "\"/>");
        }
        // Subscript wins when both flags are set.
        if (font.isSubscript()) {
            w.write("<vertAlign val=\"subscript\"/>");
        } else if (font.isSuperscript()) {
            w.write("<vertAlign val=\"superscript\"/>");
        }
        w.write("<rFont val=\"" + XmlUtils.escape(font.getName()) + "\"/>");
        w.write("</rPr>");
    }

    /** A {@code <t>}, keeping leading and trailing white space. */
    private static void writeText(Writer w, String text) throws IOException {
        // Leading or trailing white space needs xml:space="preserve" or XML readers may drop it.
        // An empty string gets a plain t.
        final boolean preserve = !text.isEmpty()
                && (Character.isWhitespace(text.charAt(0)) || Character.isWhitespace(text.charAt(text.length() - 1)));
        w.write(preserve ? "<t xml:space=\"preserve\">" : "<t>");
        w.write(XmlUtils.escape(XlsxWriteUtils.escapeXmlChars(text)));
        w.write("</t>");
    }

    @Override
    public String getFileName() {
        return "sharedStrings.xml";
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml";
    }

    @Override
    public URI getRelationshipType() {
        try {
            return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings");
        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void dispose() {
        // Drops the bytes so they can be collected. getInputStream needs another write() after
        // this.
        content = null;
    }
}
