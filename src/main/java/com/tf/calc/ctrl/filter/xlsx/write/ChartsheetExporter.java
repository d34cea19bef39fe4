/*
 * Builds a chartsheet part as UTF-8 XML held in memory. write() first exports the sheet's drawing
 * part and records its relationship. It then writes sheet properties, the sheet view, page
 * margins, header and footer, and a drawing reference whose relationship id is found by matching
 * the drawing file name. The bytes stay in xmlBytes until dispose() clears them, and
 * getInputStream serves them. Item and image requests go to child parts that implement the
 * matching interface, while image, count and chart-count requests go to the parent workbook
 * writer.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.imageutil.ImageData;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.cvcalc.base.util.DoubleFormatter;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.HeaderFooterFormatter;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class ChartsheetExporter extends SheetPartWriter implements ImageContainer, ItemHolder {
    public ChartsheetExporter(CalcDocument document, WorkbookPart parentWriter, String partName, int sheetId) {
        super(partName, document, parentWriter, sheetId);
    }
    
    /**
     * Number of the drawing made for this sheet; exportDrawings sets it, and writeDrawingRef reads
     * it to rebuild the drawing target name.
     */
    private int drawingIndex = 0;
    
    /**
     * Writes the chartsheet part into an in-memory buffer.
     */
    @Override
    public boolean write() {
        // Drawings must be generated first: writeDrawingRef looks up the drawing relationship that
        // addPartRelationship records, and drawingIndex must be set before the target name is built.
        exportDrawings();
        ByteArrayOutputStream chartsheetOut = new ByteArrayOutputStream();
        
        try {
            // Closing the writer flushes its buffered characters into the byte stream, so
            // toByteArray must come after close.
            OutputStreamWriter writer = new OutputStreamWriter(chartsheetOut, "UTF-8");
            
            writeXmlHeader(writer);
            writeChartsheet(writer);
            writer.close();
            // If an IOException occurs before this point, it is logged and xmlBytes is not
            // updated.
            xmlBytes = chartsheetOut.toByteArray();
        } catch (IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        } finally {
            try { chartsheetOut.close(); } catch (IOException ioe) { /* Ignore */ }
        }
        
        return true;
    }
    
    private void exportDrawings() {
        // Example: with two drawings already counted, drawingIndex becomes 3, and writeDrawingRef
        // then looks for the target ../drawings/drawing3.xml.
        drawingIndex = getDrawingCount() + 1;
        ShapeGroup drawings = new ShapeGroup(this, sheet, drawingIndex, "xl/drawings");
        addPartRelationship(drawings, getBasePath() + "/");
        drawings.write();
    }
    
    /**
     * Valid only between write and dispose; after dispose the buffer is null.
     */
    public InputStream getInputStream() {
        // Each call wraps the same buffer in a new stream, so the part can be read more than once.
        return new ByteArrayInputStream(xmlBytes);
    }
    
    public URI getRelationshipType() {
        try {
            return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet");
        } catch (URISyntaxException use) {
            DebugLog.error(DebugCategory.CALC, use.getMessage(), use);
            return null;
        }
    }
    
    @Override
    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.chartsheet+xml";
    }
    
    private byte[] xmlBytes;
    public void dispose() {
        xmlBytes = null;
    }
    
    private void writeChartsheet(Writer writer) throws IOException {
        writer.write("<chartsheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

        // Child elements come out in the order of these calls.
        writeSheetPr(writer);
        writeSheetViews(writer);
        writePageMargins(writer);
        writeHeaderFooter(writer);
        writeDrawingRef(writer);

        writer.write("</chartsheet>");
    }
    
    private void writeSheetPr(Writer writer) throws IOException {
        writer.write("<sheetPr>");
        writeTabColor(writer);
        writer.write("</sheetPr>");
    }

    private void writeTabColor(Writer writer) throws IOException {
        int color = sheet.getTabColorIndex();
        // A negative index means no tab color, so sheetPr is written empty.
        if (color < 0) {
            return;
        }
        
        writer.write("<tabColor indexed=\"" + ColorIndexConverter.toIndexed(color));
        writer.write("\"/>");
    }

    private void writeSheetViews(Writer writer) throws IOException {
        writer.write("<sheetViews>");
        writeSheetView(writer);
        writer.write("</sheetViews>");
    }
    
    private void writeSheetView(Writer writer) throws IOException {
        writer.write("<sheetView");
        // tabSelected is printed only for the selected sheet, and zoomScale only when zoom differs
        // from 100; workbookViewId is always 0.
        if (sheet.isTabSelected()) {
            writer.write(" tabSelected=\"1\"");
        }
        if (sheet.getZoom() != 100) {
            writer.write(" zoomScale=\"" + sheet.getZoom() + "\"");
        }
        writer.write(" workbookViewId=\"0\"");
        writer.write(" />");
    }
    
    private void writePageMargins(Writer writer) throws IOException {
        writer.write("<pageMargins");
        // Each margin is converted with UnitConverter.toInches and formatted with DoubleFormatter
        // before it is written.
        writer.write(" left=\"" + DoubleFormatter.format(UnitConverter.toInches(sheet.getPageSetup().getLeftMargin())) + "\"");
        writer.write(" right=\"" + DoubleFormatter.format(UnitConverter.toInches(sheet.getPageSetup().getRightMargin())) + "\"");
        writer.write(" top=\"" + DoubleFormatter.format(UnitConverter.toInches(sheet.getPageSetup().getTopMargin())) + "\"");
        writer.write(" bottom=\"" + DoubleFormatter.format(UnitConverter.toInches(sheet.getPageSetup().getBottomMargin())) + "\"");
        writer.write(" footer=\"" + DoubleFormatter.format(UnitConverter.toInches(sheet.getPageSetup().getFooterMargin())) + "\"");
        writer.write(" header=\"" + DoubleFormatter.format(UnitConverter.toInches(sheet.getPageSetup().getHeaderMargin())) + "\"");
        writer.write(" />");
    }

    private void writeHeaderFooter(Writer writer) throws IOException {
        writer.write("<headerFooter");
        // alignWithMargins is always 0. The formatter argument 0 yields the header text and 1 the
        // footer text.
        writer.write(" alignWithMargins=\"0\"");
        
        HeaderFooterFormatter headerFilter = new HeaderFooterFormatter(sheet, 0, false);
        HeaderFooterFormatter footerFilter = new HeaderFooterFormatter(sheet, 1, false);
        
        String headerText = headerFilter.getText();
        String footerText = footerFilter.getText();
        
        // With neither text the element is self-closing. Otherwise each non-null text is escaped
        // for XML and wrapped in oddHeader or oddFooter.
        if (headerText == null && footerText == null) {
            writer.write("/>");
        } else {                
            writer.write(">");

            if (headerText != null) {
                writer.write("<oddHeader>");
                writer.write(XmlUtils.escape(headerText));
                writer.write("</oddHeader>");
            }

            if (footerText != null) {
                writer.write("<oddFooter>");
                writer.write(XmlUtils.escape(footerText));
                writer.write("</oddFooter>");
            }

            writer.write("</headerFooter>");
        }
    }
    
    private void writeDrawingRef(Writer writer) throws IOException {
        try {
            URI drawingUri = new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing");
            CT_Relationship[] drawings = relationships.getByType(drawingUri);
            
            // The name must match the one implied by drawingIndex from exportDrawings. Each
            // drawing relationship whose target equals it produces one drawing element, and
            // nothing is written when none match.
            String targetUriString = "../drawings/drawing" + drawingIndex + ".xml";
            
            for (int i = 0; i < drawings.length; i++) {
                if (drawings[i].getTarget().equals(new URI(targetUriString))) {
                    writer.write("<drawing r:id=\"" + drawings[i].getId() + "\" />");
                }
            }
        } catch (URISyntaxException use) {
            // A malformed URI is only logged, and the drawing element is left out.
            DebugLog.error(DebugCategory.CALC, use.getMessage(), use);
        }
    }

    public void setItems(List items) {
        // Items go to each child part that implements ItemHolder; with no child parts this does
        // nothing.
        if (parts != null) {
            for (Iterator it = parts.iterator(); it.hasNext(); ) {
                XlsxPart part = (XlsxPart)it.next();
                
                if (part instanceof ItemHolder) {
                    ((ItemHolder)part).setItems(items);
                }
            }
        }
    }
    
    public int getChartCount() {
        return parentWriter.getChartCount();
    }
    
    public void addParts(List items) {
        // Each child part that implements ImageContainer gets the items; with no child parts this
        // does nothing.
        if (parts != null) {
            for (Iterator it = parts.iterator(); it.hasNext();) {
                XlsxPart part = (XlsxPart)it.next();
                
                if (part instanceof ImageContainer) {
                    ((ImageContainer)part).addParts(items);
                }
            }
        }
    }
    
    public ImagePart createPart(ImageData image) {
        // Image part creation, the count and the chart count are all delegated to the parent
        // workbook writer.
        return parentWriter.createPart(image);
    }
    
    public int getCount() {
        return parentWriter.getCount();
    }
}
