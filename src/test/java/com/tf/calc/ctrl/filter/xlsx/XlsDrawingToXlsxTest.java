/*
 * Builds XLS workbooks with Apache POI (notes, a picture, a filled rectangle, a text box, a shape
 * group), plus one SpreadsheetML document, and runs each through an import filter chosen by id and
 * then the XLSX export. The resulting package is read back with POI's XSSF classes, and only its
 * first sheet is checked. Note text, visibility and VML style are compared separately from the
 * DrawingML shapes, so a note that also showed up as a drawing shape would fail the shape count.
 * The remaining tests check rich-text runs and the placement of group children.
 */
package com.tf.calc.ctrl.filter.xlsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.io.ByteArrayDataSource;

import org.apache.poi.hssf.usermodel.HSSFChildAnchor;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFShapeGroup;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFTextRun;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.imageio.ImageIO;

/** Comments and drawings of XLS and SpreadsheetML files saved as XLSX, read back with Apache POI. */
public class XlsDrawingToXlsxTest {

    /** Loads the file with the import filter of the id and saves it with the XLSX export (id 9). */
    private static XSSFSheet convert(int importId, byte[] file) throws Exception {
        // The filter instance is created from the numeric id. Any id other than 2 is given a
        // ".xml" name; here that is id 4 for SpreadsheetML, while id 2 gets "t.xls".
        ImportFilter loader = (ImportFilter) new ImportFilterFactory().createFilter(importId);
        loader.setInput2(new FilterInput(new ByteArrayDataSource(file), importId == 2 ? "t.xls" : "t.xml"));
        loader.load();
        // The loader is cast to WorkbookSource to reach the loaded workbook. Only sheet 0 of the
        // re-read XLSX is returned, so every test builds a single sheet.
        byte[] xlsx = XlsxWriterFilterTest.export(((WorkbookSource) loader).getWorkbook());
        return new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0);
    }

    /**
     * Serialises the POI workbook to BIFF bytes first, so the XLS import (id 2) reads a real file
     * rather than the in-memory POI model.
     */
    private static XSSFSheet convert(HSSFWorkbook wb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return convert(2, out.toByteArray());
    }

    /**
     * The anchor only places the note box: it spans columns col to col+2 and rows 1 to 4. For
     * example, col 2 gives a box from C2 to E5. The cell the note belongs to is set by the caller
     * through setCellComment.
     */
    private static HSSFComment comment(HSSFPatriarch patriarch, int col, String text, boolean visible) {
        HSSFComment comment = patriarch.createComment(
                new HSSFClientAnchor(0, 0, 0, 0, (short) col, 1, (short) (col + 2), 4));
        comment.setString(new HSSFRichTextString(text));
        comment.setAuthor("me");
        comment.setVisible(visible);
        return comment;
    }

    @Test
    public void xlsNotesGoToTheVmlPartAndShapesToTheDrawing() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("S1");
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        // The note on A1 is visible and the note on B3 (row 2, column 1, zero-based) is hidden, so
        // both visibility states go through the export.
        sheet.createRow(0).createCell(0).setCellComment(comment(patriarch, 2, "shown", true));
        sheet.createRow(2).createCell(1).setCellComment(comment(patriarch, 5, "hidden", false));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 RGB image is enough here, because the test only checks the shape kind and its
        // position in the list, not the pixels.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        patriarch.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 6, (short) 3, 9),
                wb.addPicture(png.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));
        HSSFSimpleShape rect = patriarch.createSimpleShape(
                new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 6, (short) 6, 9));
        rect.setShapeType(HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
        rect.setFillColor(255, 0, 0);
        patriarch.createTextbox(new HSSFClientAnchor(0, 0, 0, 0, (short) 7, 6, (short) 9, 9))
                .setString(new HSSFRichTextString("box text"));

        XSSFSheet read = convert(wb);
        assertEquals("shown", read.getCellComment(new CellAddress("A1")).getString().getString());
        assertTrue(read.getCellComment(new CellAddress("A1")).isVisible());
        assertFalse(read.getCellComment(new CellAddress("B3")).isVisible());
        // Row 2, column 1 is B3. A hidden note must also carry the hidden flag in its VML style,
        // not only in the comment model.
        assertTrue(style(read, 2, 1).contains("visibility:hidden"));
        // The notes are not drawn a second time: the drawing holds the picture, the rectangle, the text box.
        List<XSSFShape> shapes = read.getDrawingPatriarch().getShapes();
        // Drawing order is kept: the picture, then the rectangle, then the text box.
        assertEquals(3, shapes.size());
        assertTrue(shapes.get(0) instanceof XSSFPicture);
        byte[] fill = ((XSSFSimpleShape) shapes.get(1)).getCTShape().getSpPr().getSolidFill().getSrgbClr().getVal();
        // The sRGB value comes back as three bytes. Joining 0xFF, 0x00, 0x00 gives 0xFF0000, the
        // red set by setFillColor(255, 0, 0).
        assertEquals(0xFF0000, (fill[0] & 0xFF) << 16 | (fill[1] & 0xFF) << 8 | fill[2] & 0xFF);
        assertEquals("box text", ((XSSFSimpleShape) shapes.get(2)).getText());
    }

    @Test
    public void textBeforeTheFirstFontRunKeepsTheDefaultFont() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFFont bold = wb.createFont();
        bold.setBold(true);
        HSSFRichTextString text = new HSSFRichTextString("Plain then BOLD tail");
        // "Plain then " fills indices 0 to 10, so bold covers indices 11 to 19, "BOLD tail",
        // ending at the string length of 20.
        text.applyFont(11, 20, bold); // POI writes no run for the plain text before it
        HSSFSheet sheet = wb.createSheet("S1");
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        // The helper needs a string, so an empty one is passed and then replaced with the rich
        // text below.
        HSSFComment note = comment(patriarch, 2, "", true);
        note.setString(text);
        sheet.createRow(0).createCell(0).setCellComment(note);
        patriarch.createTextbox(new HSSFClientAnchor(0, 0, 0, 0, (short) 7, 6, (short) 9, 9)).setString(text);

        XSSFSheet read = convert(wb);
        XSSFRichTextString noteText = read.getCellComment(new CellAddress("A1")).getString();
        assertEquals("Plain then BOLD tail", noteText.getString());
        // Index 0 lies in the text before the first run and must come back not bold; index 11 is
        // the first bold character.
        assertFalse(noteText.getFontAtIndex(0).getBold());
        assertTrue(noteText.getFontAtIndex(11).getBold());
        // Shape 0 is the text box, because the note does not enter the DrawingML drawing.
        List<XSSFTextRun> runs = ((XSSFSimpleShape) read.getDrawingPatriarch().getShapes().get(0))
                .getTextParagraphs().get(0).getTextRuns();
        assertEquals("Plain then ", runs.get(0).getText());
        assertFalse(runs.get(0).isBold());
        assertEquals("BOLD tail", runs.get(1).getText());
        assertTrue(runs.get(1).isBold());
    }

    @Test
    public void xlsShapeGroupsKeepTheirShapesInPlace() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFShapeGroup group = wb.createSheet("S1").createDrawingPatriarch()
                .createGroup(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 5, 5));
        // The child coordinate space is 0 to 1000 on each axis. The anchors 0..500 and 500..1000
        // therefore give each child half the width and half the height, a quarter of the group.
        group.setCoordinates(0, 0, 1000, 1000);
        group.createShape(new HSSFChildAnchor(0, 0, 500, 500)).setShapeType(HSSFSimpleShape.OBJECT_TYPE_OVAL);
        group.createShape(new HSSFChildAnchor(500, 500, 1000, 1000))
                .setShapeType(HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);

        XSSFDrawing drawing = convert(wb).getDrawingPatriarch();
        // The group stays a single top-level shape and is not flattened into its two children.
        assertEquals(1, drawing.getShapes().size());
        XSSFShapeGroup read = (XSSFShapeGroup) drawing.getShapes().get(0);
        List<XSSFShape> children = drawing.getShapes(read);
        assertEquals(2, children.size());
        // Each shape takes a quarter of the group: the second one starts where the first one ends.
        long groupWidth = read.getCTGroupShape().getGrpSpPr().getXfrm().getExt().getCx();
        var first = ((XSSFSimpleShape) children.get(0)).getCTShape().getSpPr().getXfrm();
        var second = ((XSSFSimpleShape) children.get(1)).getCTShape().getSpPr().getXfrm();
        // A tolerance of 1 EMU absorbs rounding when child coordinates are scaled into the group's
        // extent.
        assertEquals(groupWidth / 2.0, first.getExt().getCx(), 1);
        // The offset comes back as a general object, so it is read through Number before being
        // added to the width.
        assertEquals(((Number) first.getOff().getX()).longValue() + first.getExt().getCx(),
                ((Number) second.getOff().getX()).longValue(), 1);
    }

    @Test
    public void spreadsheetMLNotesKeepTheirVisibility() throws Exception {
        // The first note has no ShowAlways attribute and must come out hidden. The second has
        // ShowAlways="1" and must come out visible.
        String xml = "<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"S1\"><Table><Row>"
                + "<Cell><Comment ss:Author=\"me\"><ss:Data>hidden</ss:Data></Comment></Cell>"
                + "<Cell><Comment ss:Author=\"me\" ss:ShowAlways=\"1\"><ss:Data>shown</ss:Data></Comment></Cell>"
                + "</Row></Table></Worksheet></Workbook>";
        XSSFSheet read = convert(4, xml.getBytes(StandardCharsets.UTF_8));
        assertFalse(read.getCellComment(new CellAddress("A1")).isVisible());
        assertTrue(style(read, 0, 0).contains("visibility:hidden"));
        assertTrue(read.getCellComment(new CellAddress("B1")).isVisible());
        assertTrue(style(read, 0, 1).contains("visibility:visible"));
    }

    /** The style of the VML note of the cell. */
    private static String style(XSSFSheet sheet, int row, int col) {
        // Row and column are zero-based. Passing false does not create a VML drawing, so this
        // relies on the export having written one.
        return sheet.getVMLDrawing(false).findCommentShape(row, col).getStyle();
    }
}
