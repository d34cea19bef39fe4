package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.filter.ColorTables;
import com.tf.cvcalc.base.format.CellFormatRecord;
import com.tf.cvcalc.base.format.CellFormatTable;
import com.tf.cvcalc.base.format.Fill;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FontTable;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.format.NumberFormatTable;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.Workbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Builds the styles.xml part of an XLSX package in memory from the workbook's cell format records,
 * font table, number format table and palette. write() sends the stylesheet through a UTF-8 writer
 * into a byte array, getInputStream later serves those bytes, and dispose drops them. Each section
 * walks the cell format records and collects entries into its own list field, skipping entries
 * equal to one already held, then writes that list. writeStyleSheet fills the font, fill and
 * border lists before it builds the CellFormat objects with this part, and the static accessors
 * expose those lists to classes that receive the part.
 */
public class StylesPart extends XlsxPart implements FormatConstants {

    /**
     * The workbook read during write for its palette, font table and number format table.
     */
    private Workbook document;

    /**
     * The UTF-8 bytes of styles.xml; null until write succeeds and again after dispose, so write
     * must run before getInputStream.
     */
    private byte[] content;
    /** The table of cell formats in the document */
    private CellFormatTable formatTable;

    /** The table of fonts in the document */
    private FontTable fontTable;

    /**
     * Unique FontFormat entries in first-seen order; an entry's position here is its position in
     * the written fonts element.
     */
    private ArrayList fonts;

    /**
     * Unique IndexedName entries pairing a number format index with its escaped format code.
     */
    private ArrayList numFormats;

    /**
     * Begins with the two fills that writeFills adds first, followed by the unique fills of the
     * records.
     */
    private ArrayList fills;

    /**
     * Unique BorderFormat entries in first-seen order.
     */
    private ArrayList borders;

    /**
     * One CellFormat per format record, with no duplicates removed.
     */
    private ArrayList cellXfs;

    /**
     * Writes the styles part of an XLSX package.
     * 
     * @param doc
     */
    public StylesPart(Workbook doc, String s) {
        super(s);
        document = doc;
        // The format table is taken once here, while the font table is fetched only when fonts are
        // written.
        formatTable = doc.getCellFormats();
    }

    /**
     * This method writes the styles.xml to memory. styles.xml is retrieved via getInputStream for
     * save.
     */
    @Override
    public boolean write() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Characters are encoded as UTF-8 into the in-memory buffer rather than to a file.
            OutputStreamWriter w = new OutputStreamWriter(baos, "UTF-8");
            writeXmlHeader(w);
            writeStyleSheet(w);
            // Closing flushes the writer's buffered characters into baos; without it toByteArray
            // could miss the tail of the stylesheet.
            w.close();
            content = baos.toByteArray();
        } catch (IOException ioe) {
            // A failure is only logged: content keeps its earlier value, null on a first call, and
            // write still returns true.
            DebugLog.error(DebugCategory.CALC, ioe.getMessage(), ioe);
        } finally {
            try {
                baos.close();
            } catch (IOException ioe) {
            }
        }
        // The result is true on every path, including after an IOException.
        return true;
    }

    private void writeStyleSheet(OutputStreamWriter w) throws IOException {
        // Child elements follow the sequence the SpreadsheetML schema requires: numFmts, fonts,
        // fills, borders, cellStyleXfs, cellXfs, cellStyles, colors.
        w.write("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");

        // num fmts
        writeNumFmts(w);

        // fonts
        writeFonts(w);

        // fills
        writeFills(w);

        // borders
        writeBorders(w);

        // cell style xfs
        writeCellStyleXfs(w);

        // cell xfs
        writeCellXfs(w);

        // cell styles
        writeCellStyles(w);

        // colors
        writeColors(w);

        w.write("</styleSheet>");
    }

    /**
     * The changed palette colors.
     * 
     * @param w
     * @throws IOException
     */
    private void writeColors(OutputStreamWriter w) throws IOException {
        // An unmodified palette writes no colors element at all.
        if (document.getPalette().isModified()) {
            w.write("<colors>");
            w.write("<indexedColors>");
            // Eight fixed entries come first, and the loop below adds the 56 palette entries,
            // giving 64 indexed colors.
            w.write("<rgbColor rgb=\"00000000\"/>");
            w.write("<rgbColor rgb=\"00FFFFFF\"/>");
            w.write("<rgbColor rgb=\"00FF0000\"/>");
            w.write("<rgbColor rgb=\"0000FF00\"/>");
            w.write("<rgbColor rgb=\"000000FF\"/>");
            w.write("<rgbColor rgb=\"00FFFF00\"/>");
            w.write("<rgbColor rgb=\"00FF00FF\"/>");
            w.write("<rgbColor rgb=\"0000FFFF\"/>");

            for (int i = 0; i < 56; i++) {
                // Each palette slot is read through the index table, and the entry is cast to byte
                // for getHexColor.
                String color = XlsxWriteUtils.getHexColor(document, (byte) ColorTables.PALETTE_INDEXES[i]);
	            String alpha = "00";
	            // The first two characters of the returned hex string are replaced by 00; for
	            // example, FF123456 becomes 00123456.
	            String rgb = alpha + color.substring(2);
	            w.write("<rgbColor rgb=\"" + rgb + "\"/>");
            }
	            
            w.write("</indexedColors>");
            w.write("</colors>");
        }
    }

    /**
     * Writes out the number formats in an ArrayList and writes the number format id -> num format
     * into an ArrayList for later retrieval. Num Format tag is used in cell format tag.
     * 
     * @param w
     * @throws IOException
     */
    private void writeNumFmts(OutputStreamWriter w) throws IOException {
        // The list is rebuilt on every call, so a second write starts clean.
        numFormats = new ArrayList();
        int count = formatTable.size();
        // Collect the number formats so that only the unique ones are written out.
        if (count > 0) {
            for (int i = 0; i < formatTable.size(); i++) {
                CellFormatRecord fmt = (CellFormatRecord) formatTable.get(i);
                NumberFormatTable fbt = document.getFormatTable();
                short numberFormat = fmt.getNumberFormatIndex();
                NumberFormat f = (NumberFormat) fbt.getFormat(numberFormat);
                // The code is escaped before it is stored, so the duplicate check compares escaped
                // text and writeNumFmt writes it unchanged.
                String numFmt = XmlUtils.escape(f.getFormatCode());
                IndexedName indexedNumFmt = new IndexedName(this, numberFormat, numFmt);
                // IndexedName equality decides duplicates; records sharing one index and code add
                // a single entry.
                if (numFormats.contains(indexedNumFmt) == false) {
                    numFormats.add(indexedNumFmt);
                }
            }
        }

        // The numFmts element is written even when the table is empty, with count 0.
        w.write("<numFmts count=\"" + numFormats.size() + "\">");
        for (int i = 0; i < numFormats.size(); i++) {
            writeNumFmt(w, (IndexedName) numFormats.get(i));
        }
        w.write("</numFmts>");
    }

    private void writeNumFmt(OutputStreamWriter w, IndexedName name) throws IOException {
        w.write("<numFmt");
        w.write(" numFmtId=\"" + name.getIndex() + "\"");
        // The name was escaped during collection, so it is not escaped again here.
        w.write(" formatCode=\"" + name.getName() + "\"");
        w.write("/>");
    }

    private void writeCellStyleXfs(OutputStreamWriter w) throws IOException {
        w.write("<cellStyleXfs count=\"1\">");
        // A single style xf pointing at entry 0 of the number format, font, fill and border lists;
        // every cell xf refers to it through xfId 0.
        w.write("<xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" />");
        w.write("</cellStyleXfs>");
    }

    private void writeCellXfs(OutputStreamWriter w) throws IOException {
        cellXfs = new ArrayList();
        for (int i = 0; i < formatTable.size(); i++) {
            CellFormatRecord fmt = (CellFormatRecord) formatTable.get(i);
            // Built with this part after writeStyleSheet has already filled the font, fill and
            // border lists.
            CellFormat format = new CellFormat(this, fmt);
            // Nothing is deduplicated, so xf number i corresponds to format record i.
            cellXfs.add(format);
        }
        // An empty format table writes no cellXfs element.
        if (cellXfs.size() != 0) {
            w.write("<cellXfs count=\"" + cellXfs.size() + "\">");
            for (int i = 0; i < cellXfs.size(); i++) {
                writeCellXf(w, (CellFormat) cellXfs.get(i));
            }
            w.write("</cellXfs>");
        }
    }

    private void writeCellStyles(OutputStreamWriter w) throws IOException {
        w.write("<cellStyles count=\"1\">");
        writeCellStyle(w);
        w.write("</cellStyles>");
    }

    private void writeCellStyle(OutputStreamWriter w) throws IOException {
        // The one built-in Normal style, tied to style xf 0.
        w.write("<cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\" />");
    }

    private void writeCellXf(OutputStreamWriter w, CellFormat xf) throws IOException {
        w.write("<xf");
        w.write(" numFmtId=\"" + xf.getNumFmtId() + "\"");
        w.write(" fontId=\"" + xf.getFontId() + "\"");
        w.write(" fillId=\"" + xf.getFillId() + "\"");
        w.write(" borderId=\"" + xf.getBorderId() + "\"");
        w.write(" xfId=\"0\"");

        // Each flag is written only when true, so an omitted attribute keeps the schema default.
        if (xf.isQuotePrefix()) {
            w.write(" quotePrefix=\"1\"");
        }
        if (xf.isApplyNumberFormat()) {
            w.write(" applyNumberFormat=\"1\"");
        }
        if (xf.isApplyFont()) {
            w.write(" applyFont=\"1\"");
        }
        if (xf.isApplyFill()) {
            w.write(" applyFill=\"1\"");
        }
        if (xf.isApplyBorder()) {
            w.write(" applyBorder=\"1\"");
        }
        if (xf.isApplyAlignment()) {
            w.write(" applyAlignment=\"1\"");
        }
        w.write(">");

        // alignment tag
        writeAlignment(w, xf);

        // protection tag
        writeProtection(w, xf);

        w.write("</xf>");
    }

    /**
     * Protection tag.
     * 
     * @param w
     * @param xf
     * @throws IOException
     */
    private void writeProtection(OutputStreamWriter w, CellFormat xf) throws IOException {
        // A protection element is written for every xf, even when it carries no attributes.
        w.write("<protection");
        if (xf.isHidden()) {// hidden
            w.write(" hidden=\"1\"");
        }
        // The schema treats a cell as locked by default, so only the unlocked case needs the
        // attribute.
        if (!xf.isLocked()) {// unlocked; locked is the default
            w.write(" locked=\"0\"");
        }
        w.write(" />");
    }

    /**
     * Alignment Tag
     * 
     * @param w
     * @param xf
     * @throws IOException
     */
    private void writeAlignment(OutputStreamWriter w, CellFormat xf) throws IOException {
        w.write("<alignment");
        // Horizontal and vertical are always written with whatever text CellFormat returns.
        w.write(" horizontal=\"" + xf.getHorizontal() + "\"");
        w.write(" vertical=\"" + xf.getVertical() + "\"");

        // An indent is written only when it is nonzero.
        if (xf.getIndent() != 0) {
            w.write(" indent=\"" + xf.getIndent() + "\"");
        }

        if (xf.isWrapText()) {
            w.write(" wrapText=\"1\"");
        }

        // Rotation is written only when the value is positive. Zero and negative values are never
        // written.
        if (xf.getTextRotation() > 0) {
            w.write(" textRotation=\"" + xf.getTextRotation() + "\"");
        }

        w.write(" />");
    }

    private void writeBorders(OutputStreamWriter w) throws IOException {
        borders = new ArrayList();
        for (int i = 0; i < formatTable.size(); i++) {
            CellFormatRecord fmtrec = (CellFormatRecord) formatTable.get(i);
            // The border combines the four side styles and colors with the diagonal style, color
            // and direction of the record.
            BorderFormat border = new BorderFormat(this, fmtrec.getLeftBorder(), fmtrec.getRightBorder(), fmtrec.getTopBorder(),
                    fmtrec.getBottomBorder(), fmtrec.getLeftBorderColor(), fmtrec.getRightBorderColor(), fmtrec.getTopBorderColor(), fmtrec.getBottomBorderColor(), fmtrec.getDiagonalBorder(),
                    fmtrec.getDiagonalBorderColor(), fmtrec.getDiagonalDirection());

            // BorderFormat equality decides duplicates; the contains check scans the whole list,
            // so work grows with records times unique borders.
            if (!borders.contains(border)) {
                borders.add(border);
            }
        }
        if (borders.size() != 0) {
            w.write("<borders count=\"" + borders.size() + "\">");
            for (int i = 0; i < borders.size(); i++) {
                writeBorder(w, (BorderFormat) borders.get(i));
            }
            w.write("</borders>");
        }
    }

    private void writeBorder(OutputStreamWriter w, BorderFormat border) throws IOException {
        w.write("<border");
        // The direction flags are written only when a diagonal style is set.
        if (BorderFormat.getDiagonalStyle(border) != 0)// diagonal style
        {
            // Bit 2 of the direction gives diagonalUp and bit 1 gives diagonalDown, so a value of
            // 3 writes both.
            if ((BorderFormat.getDiagonalType(border) & 2) != 0)// diagonal behaviour
            {
                w.write(" diagonalUp=\"1\"");
            }
            if ((BorderFormat.getDiagonalType(border) & 1) != 0)// diagonal behaviour
            {
                w.write(" diagonalDown=\"1\"");
            }
        }
        // ends <border>
        w.write(">");
        w.write("<left");
        // A side with style 0 becomes an empty element; otherwise it gets a style attribute and a
        // color child.
        if (BorderFormat.getLeftStyle(border) != 0)// Left style
        {
            w.write(" style=\"" + XlsxWriteUtils.toBorderStyle(BorderFormat.getLeftStyle(border)) + "\">");
            w.write("<color rgb=\"" + XlsxWriteUtils.getHexColor(document, BorderFormat.getLeftColor(border))
                    + "\"/>");
            // ends </left>
            w.write("</left>");
        } else {
            // ends <left/>
            w.write(" />");
        }

        w.write("<right");
        if (BorderFormat.getRightStyle(border) != 0)// Right style
        {
            w.write(" style=\"" + XlsxWriteUtils.toBorderStyle(BorderFormat.getRightStyle(border)) + "\">");
            w.write("<color rgb=\"" + XlsxWriteUtils.getHexColor(document, BorderFormat.getRightColor(border))
                    + "\"/>");
            // ends </right>
            w.write("</right>");
        } else {
            // ends <right/>
            w.write(" />");
        }

        w.write("<top");
        if (BorderFormat.getTopStyle(border) != 0)// Top style
        {
            w.write(" style=\"" + XlsxWriteUtils.toBorderStyle(BorderFormat.getTopStyle(border)) + "\">");
            w.write("<color rgb=\"" + XlsxWriteUtils.getHexColor(document, BorderFormat.getTopColor(border))
                    + "\"/>");

            // ends </top>
            w.write("</top>");
        } else {
            // ends <top/>
            w.write(" />");
        }

        w.write("<bottom");
        if (BorderFormat.getBottomStyle(border) != 0)// Bottom style
        {
            w.write(" style=\"" + XlsxWriteUtils.toBorderStyle(BorderFormat.getBottomStyle(border)) + "\">");
            w
                    .write("<color rgb=\""
                            + XlsxWriteUtils.getHexColor(document, BorderFormat.getBottomColor(border)) + "\"/>");

            // ends </bottom>
            w.write("</bottom>");
        } else {
            // ends <bottom/>
            w.write(" />");
        }

        // The diagonal comes after bottom, completing the left, right, top, bottom, diagonal order
        // the schema requires.
        w.write("<diagonal");
        if (BorderFormat.getDiagonalStyle(border) != 0)// diagonal style
        {
            w
                    .write(" style=\""
                            + XlsxWriteUtils.toBorderStyle(BorderFormat.getDiagonalStyle(border)) + "\">");
            w
                    .write("<color rgb=\""
                            + XlsxWriteUtils.getHexColor(document, BorderFormat.getDiagonalColor(border)) + "\"/>");

            // ends </diagonal>
            w.write("</diagonal>");
        } else {
            // ends <diagonal/>
            w.write(" />");
        }

        // ends </border>
        w.write("</border>");
    }

    private void writeFills(OutputStreamWriter w) throws IOException {
        fills = new ArrayList();

        // Add the default fills to the fills
        Fill greyFill40 = new Fill((byte) 57, (byte) 0, (byte) 56);
        // The two leading fills share colors 57 and 56 and differ only in the pattern argument, 0
        // and 18; they take fill ids 0 and 1.
        Fill greyFill125 = new Fill((byte) 57, (byte) 18, (byte) 56);
        fills.add(greyFill40);
        fills.add(greyFill125);

        Fill fill = null;
        int count = formatTable.size();
        if (count > 0) {
            for (int i = 0; i < formatTable.size(); i++) {
                CellFormatRecord fmt = (CellFormatRecord) formatTable.get(i);
                fill = new Fill(fmt.getPatternBackgroundColor(), fmt.getFillPattern(), fmt.getPatternColor());
                // A record fill equal to one of the leading fills is not added again.
                if (fills.contains(fill) == false) {
                    fills.add(fill);
                }
            }
            // The list already holds the two leading fills, so the fills element appears whenever
            // the table has at least one record.
            if (fills.size() != 0) {
                w.write("<fills count=\"" + fills.size() + "\">");
                for (int i = 0; i < fills.size(); i++) {
                    writeFill(w, (Fill) fills.get(i));
                }
                w.write("</fills>");
            }
        }
    }

    private void writeFill(OutputStreamWriter w, Fill fill) throws IOException {
        w.write("<fill>");
        // The pattern type text comes from toFillPattern for the whole Fill.
        w.write("<patternFill patternType=\"" + XlsxWriteUtils.toFillPattern(fill) + "\">");

        // A foreground of 56 or a background of 57 writes no color element, so the two leading
        // fills carry no colors.
        if (fill.getForegroundColor() != 56) {
            w.write("<fgColor rgb=\"" + XlsxWriteUtils.getHexColor(document, fill.getForegroundColor()) + "\"/>");
        }
        if (fill.getBackgroundColor() != 57) {
            w.write("<bgColor rgb=\"" + XlsxWriteUtils.getHexColor(document, fill.getBackgroundColor()) + "\"/>");
        }
        w.write("</patternFill>");
        w.write("</fill>");
    }

    private void writeFonts(OutputStreamWriter w) throws IOException {
        // The table is kept in a field so getFontTable can return it after writing.
        fontTable = document.getFontTable();
        FontRecord fr = null;

        fonts = new ArrayList();

        int fmtcount = formatTable.size();
        if (fmtcount > 0) {
            // Collect the unique set of fonts from the formats
            for (int i = 0; i < formatTable.size(); i++) {
                CellFormatRecord cf = (CellFormatRecord) formatTable.get(i);
                int fontIndex = cf.getFontIndex();
                // The font is looked up by the record's font index in the workbook's font table.
                fr = (FontRecord) fontTable.get(fontIndex);

                // The height is divided by 20.0 to give the size; for example, 220 becomes 11.0.
                FontFormat font = new FontFormat(this, fr.isBold(), fr.isItalic(), fr.isStrikeout(), fr.isSubscript(),
                        fr.isSuperscript(), fr.getUnderline(), fr.getHeight() / 20.0, fr.getColorIndex(), fr.getName());

                // FontFormat equality decides duplicates.
                if (!fonts.contains(font)) {
                    fonts.add(font);
                }
            }
            if (fonts.size() != 0) {
                w.write("<fonts count=\"" + fonts.size() + "\">");
                for (int i = 0; i < fonts.size(); i++) {
                    writeFont(w, (FontFormat) fonts.get(i));
                }
                w.write("</fonts>");
            }
        }
    }

    private void writeFont(OutputStreamWriter w, FontFormat font) throws IOException {
        w.write("<font>");

        if (font.isBold()) {
            w.write("<b/>");
        }

        if (font.isItalic()) {
            w.write("<i/>");
        }

        // An underline of 0 writes nothing, 1 writes a bare u element, and any other value is
        // mapped by toUnderlineStyle.
        if (font.getUnderline() != 0) {
            w.write("<u");

            // A single underline is written without a val attribute
            if (font.getUnderline() != 1) {
                w.write(" val=\""
                        + XlsxWriteUtils.toUnderlineStyle(font.getUnderline()) + "\"");
            }

            w.write("/>");
        }

        if (font.isStrikeout()) {
            w.write("<strike/>");
        }

        // The size is a double, so 11 is written as 11.0.
        w.write("<sz val=\"" + font.getSize() + "\"/>");

        // A color index of 56 writes no color element.
        if (font.getColor() != 56) {
            w.write("<color rgb=\""
                    + XlsxWriteUtils.getHexColor(document, font.getColor()) + "\"/>");
        }

        // Font names are escaped here at write time, unlike number format codes, which are escaped
        // during collection.
        w.write("<name val=\"" + XmlUtils.escape(font.getName()) + "\"/>");

        // Subscript wins when both flags are set.
        if (font.isSubscript()) {
            w.write("<vertAlign val=\"subscript\"/>");
        } else if (font.isSuperscript()) {
            w.write("<vertAlign val=\"superscript\"/>");
        }

        w.write("</font>");
    }

    /**
     * Returns a input stream for styles.xml in OOXML.
     */
    public InputStream getInputStream() {
        // Each call returns a new stream over the same array.
        return new ByteArrayInputStream(content);
    }

    public String getFileName() {
        return "styles.xml";
    }

    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml";
    }

    /**
     * Returns the URI relationship type.
     */
    public URI getRelationshipType() {

        try {
            // The URI is a constant; if its syntax were rejected, the error is logged and null is
            // returned.
            return new URI(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
        } catch (URISyntaxException ex) {
            DebugLog.error(DebugCategory.CALC, ex.getMessage(), ex);
        }

        return null;
    }

    public void dispose() {
        // After this, getInputStream has no bytes to serve until write runs again.
        content = null;
    }

    /**
     * These static accessors return the fields as they are, and each field stays null until its
     * write method has run.
     */
    static com.tf.cvcalc.base.format.FontTable getFontTable(StylesPart THIS) {
        return THIS.fontTable;
    }

    static ArrayList getFonts(StylesPart THIS) {
        return THIS.fonts;
    }

    static ArrayList getBorders(StylesPart THIS) {
        return THIS.borders;
    }

    static ArrayList getFills(StylesPart THIS) {
        return THIS.fills;
    }

}
