package com.tf.calc.ctrl.filter.xlsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.doc.CalcChartDocument;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheetObjects;
import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.doc.CalcChartShape;
import com.tf.cvcalc.doc.CalcShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.Comment;
import com.tf.cvcalc.doc.ShapeKeys;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.ChartSeries;
import com.tf.cvcalc.doc.chart.ChartTextSettings;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.DataPoint;
import com.tf.cvcalc.doc.chart.PointFormat;
import com.tf.cvcalc.doc.chart.SeriesAxis;
import com.tf.cvcalc.doc.chart.rec.ChartFormatRecord;
import com.tf.cvcalc.doc.chart.rec.DataLabelRecord;
import com.tf.cvcalc.doc.chart.rec.FormulaRecord;
import com.tf.cvcalc.doc.chart.rec.MarkerRecord;
import com.tf.cvcalc.doc.chart.rec.SeriesDataRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.View3DRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.BubbleTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.ChartTypeRecord;
import com.tf.cvcalc.doc.chart.rec.charttype.StackedTypeRecord;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.PictureFormat;
import com.tf.drawing.RelativeAnchor;
import com.tf.drawing.RelativeBounds;
import com.tf.drawing.ShapeConnection;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFChartSheet;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFConnector;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFShapeGroup;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/** The drawing side of the XLSX export (notes, pictures, shapes, charts), read back with Apache POI. */
public class XlsxDrawingExportTest {

    private CalcDocument book;
    private com.tf.cvcalc.doc.CalcDocument sheet;
    private CalcSheetObjects shapes;

    /** A book whose first sheet holds the categories c1..c3 in A2:A4 and 10, 20, 30 in B2:B4. */
    private void newBook() {
        book = new CalcDocument();
        sheet = book.addSheet("Sheet1");
        for (int r = 1; r <= 3; r++) {
            sheet.setStringCell(r, 0, book.addSharedString("c" + r), 0);
            sheet.setNumberCell(r, 1, r * 10, 0);
        }
        shapes = new CalcSheetObjects(sheet, c -> Color.BLACK);
    }

    private static <T extends CalcShape> T shape(T s, int id, int type, int c1, int r1, int c2, int r2) {
        s.setShapeId(id);
        s.setShapeType(type);
        s.setAnchor(new CellAnchor(c1, 0, r1, 0, c2, 0, r2, 0));
        return s;
    }

    private static ClientTextbox text(String text) {
        return new ClientTextbox(text, new FormatRun[] {new FormatRun((short) 0, (short) 0)});
    }

    /** Exports the book, checks that every internal relationship of the package resolves, reads it back. */
    private XSSFWorkbook exportAndRead() throws Exception {
        FilterOptions options = new FilterOptions();
        options.setBook(book);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        options.setOutputStream(out);
        ExportFilter filter = (ExportFilter) new ExportFilterFactory().createFilter(9);
        filter.configure(options);
        assertTrue(filter.write());
        try (OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(out.toByteArray()))) {
            for (PackagePart part : pkg.getParts()) {
                if (part.isRelationshipPart()) {
                    continue;
                }
                for (PackageRelationship rel : part.getRelationships()) {
                    if (rel.getTargetMode() == TargetMode.INTERNAL) {
                        assertNotNull(rel.getTargetURI() + " from " + part.getPartName(), pkg.getPart(
                                PackagingURIHelper.createPartName(PackagingURIHelper.resolvePartUri(
                                        part.getPartName().getURI(), rel.getTargetURI()))));
                    }
                }
            }
        }
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void notesBecomeCommentsWithOneNoteShapeEach() throws Exception {
        newBook();
        for (int i = 0; i < 2; i++) {
            CalcShape note = shape(new CalcShape(), 1025 + i, 202, 2, 4 * i, 4, 4 * i + 3);
            note.setProperty(DrawingShape.USE_SHAPE_TYPE, Boolean.TRUE);
            note.setProperty(ShapeKeys.VML, Boolean.TRUE);
            note.setClientTextbox(new ClientTextbox("me: hi " + i,
                    new FormatRun[] {new FormatRun((short) 0, (short) 0), new FormatRun((short) 3, (short) 0)}));
            shapes.addShape(note);
            Comment comment = new Comment(4 * i + 1, 1, "me", "me: hi " + i);
            comment.setShape(note);
            sheet.getComments().add(comment);
        }
        XSSFSheet read = exportAndRead().getSheetAt(0);
        XSSFComment comment = read.getCellComment(new CellAddress("B6"));
        assertEquals("me", comment.getAuthor());
        assertEquals("me: hi 1", comment.getString().getString());
        assertNotNull(read.getVMLDrawing(false).findCommentShape(1, 1));
        assertNotNull(read.getVMLDrawing(false).findCommentShape(5, 1));
        // The two notes share one v:shapetype.
        String vml = new String(read.getVMLDrawing(false).getPackagePart().getInputStream().readAllBytes(), "UTF-8");
        assertEquals(vml.indexOf("<v:shapetype"), vml.lastIndexOf("<v:shapetype"));
        assertTrue(vml.contains("<x:SizeWithCells/>"));
    }

    @Test
    public void noteShapeTypesKeepTheirNumberAndAdjustPositions() throws Exception {
        newBook();
        CalcShape note = shape(new CalcShape(), 1025, 202, 2, 0, 4, 3);
        note.setProperty(DrawingShape.USE_SHAPE_TYPE, Boolean.TRUE);
        note.setProperty(ShapeKeys.VML, Boolean.TRUE);
        note.setProperty(DrawingShape.ADJUST_KEYS[1], 5400);
        note.setClientTextbox(text("me: hi"));
        shapes.addShape(note);
        Comment comment = new Comment(1, 1, "me", "me: hi");
        comment.setShape(note);
        sheet.getComments().add(comment);
        String vml = part(XlsxWriterFilterTest.export(book), "/xl/drawings/vmlDrawing1.vml");
        assertTrue(vml, vml.contains("<v:shapetype id=\"_x0000_t202\""));
        // The first adjust value is unset: its place stays empty, the second keeps its own.
        assertTrue(vml, vml.contains(" adj=\",5400\""));
    }

    @Test
    public void controlCharactersOfTextsKeepTheirCodes() throws Exception {
        newBook();
        sheet.setStringCell(0, 3, book.addSharedString("a\u000Bb\u001Bc"), 0);
        assertEquals("a\u000Bb\u001Bc", exportAndRead().getSheetAt(0).getRow(0).getCell(3).getStringCellValue());
    }

    /** The text of the part of the package. */
    private static String part(byte[] xlsx, String name) throws Exception {
        try (OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(xlsx))) {
            return new String(pkg.getPart(PackagingURIHelper.createPartName(name)).getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
        }
    }

    @Test
    public void picturesOfOneImageShareOneMediaPart() throws Exception {
        newBook();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        int id = book.getDrawingGroup().getImageStore().addImage(new ImageData(png.toByteArray()));
        for (int i = 0; i < 2; i++) {
            CalcShape picture = shape(new CalcShape(), 2 + i, 75, 1 + 4 * i, 1, 3 + 4 * i, 4);
            picture.setProperty(PictureFormat.IMAGE_ID, id);
            shapes.addShape(picture);
        }
        XSSFWorkbook read = exportAndRead();
        List<XSSFShape> pictures = read.getSheetAt(0).getDrawingPatriarch().getShapes();
        assertEquals(2, pictures.size());
        for (XSSFShape picture : pictures) {
            assertEquals("image/png", ((XSSFPicture) picture).getPictureData().getMimeType());
            assertArrayEquals(png.toByteArray(), ((XSSFPicture) picture).getPictureData().getData());
        }
        assertEquals(1, read.getAllPictures().size());
    }

    @Test
    public void shapesKeepTextRotationGroupsAndConnectors() throws Exception {
        newBook();
        CalcShape box = shape(new CalcShape(), 5, 1, 1, 6, 3, 9);
        box.setClientTextbox(text("hi"));
        box.setProperty(DrawingShape.ROTATION, 30 << 16);
        shapes.addShape(box);
        GroupShape group = new GroupShape();
        group.setShapeId(20);
        group.setAnchor(new CellAnchor(0, 0, 20, 0, 4, 0, 24, 0));
        for (int i = 0; i < 2; i++) {
            CalcShape oval = shape(new CalcShape(), 21 + i, 3, 0, 0, 0, 0);
            oval.setAnchor(new RelativeAnchor(new RelativeBounds(0.5 * i, 0, 0.5 * i + 0.5, 1)));
            group.addChild(oval);
        }
        shapes.addShape(group);
        shapes.addShape(shape(new CalcShape(), 30, 1, 0, 26, 1, 27));
        shapes.addShape(shape(new CalcShape(), 31, 1, 3, 26, 4, 27));
        CalcShape line = shape(new CalcShape(), 32, 32, 1, 26, 3, 27);
        line.setProperty(DrawingShape.CONNECTION, new ShapeConnection(30, 3, 31, 1));
        shapes.addShape(line);
        XSSFDrawing drawing = exportAndRead().getSheetAt(0).getDrawingPatriarch();
        List<XSSFShape> read = drawing.getShapes();
        XSSFSimpleShape readBox = (XSSFSimpleShape) read.get(0);
        assertEquals("hi", readBox.getText());
        assertEquals(1800000, readBox.getCTShape().getSpPr().getXfrm().getRot());
        assertEquals(2, drawing.getShapes((XSSFShapeGroup) read.get(1)).size());
        XSSFConnector connector = (XSSFConnector) read.get(4);
        assertEquals(30, connector.getCTConnector().getNvCxnSpPr().getCNvCxnSpPr().getStCxn().getId());
    }

    /** A link of a series to the cells of the reference (a BIFF8 BRAI record body). */
    private FormulaRecord link(int type, String reference) throws Exception {
        byte[] tokens = book.getFormulaManager().getParser().parse(reference, 0, 0, 0, true);
        byte[] body = new byte[6 + tokens.length];
        body[0] = (byte) type;
        body[1] = 2;
        System.arraycopy(tokens, 0, body, 6, tokens.length);
        return new FormulaRecord(body);
    }

    /** A clustered column chart of B2:B4 over the categories A2:A4. */
    private CalcChartDocument barChart() throws Exception {
        CalcChartDocument chart = new CalcChartDocument(sheet);
        ChartKind kind = new ChartKind();
        kind.setAxis(ChartKind.CATEGORY_AXIS, new SeriesAxis());
        kind.setAxis(ChartKind.VALUE_AXIS, new SeriesAxis());
        ChartObject group = new ChartObject();
        group.add(new ChartFormatRecord(new byte[20]));
        group.add(new ChartTypeRecord(new byte[] {0, 0, (byte) 150, 0, 0, 0}));
        kind.addChartObject(group);
        chart.addChartKind(kind);
        ChartSeries series = new ChartSeries(0);
        series.add(new SeriesDataRecord(new byte[] {3, 0, 1, 0, 3, 0, 3, 0, 1, 0, 0, 0}));
        series.add(link(FormulaRecord.VALUES, "Sheet1!$B$2:$B$4"));
        series.add(link(FormulaRecord.CATEGORIES, "Sheet1!$A$2:$A$4"));
        series.addDataPoint(new DataPoint(new PointFormat(new byte[] {-1, -1, 0, 0, 0, 0, 0, 0})));
        chart.addSeries(series);
        return chart;
    }

    @Test
    public void barChartsKeepTheirSeriesOnSheetsAndChartSheets() throws Exception {
        newBook();
        CalcChartShape frame = shape(new CalcChartShape(), 7, 201, 4, 6, 9, 16);
        frame.setChart(barChart());
        shapes.addShape(frame);
        com.tf.cvcalc.doc.CalcDocument chartSheet = book.addSheet("Chart1");
        chartSheet.setSheetType(2);
        chartSheet.setChartDataSet(barChart());
        XSSFWorkbook read = exportAndRead();
        XSSFChart chart = read.getSheetAt(0).getDrawingPatriarch().getCharts().get(0);
        XDDFChartData data = chart.getChartSeries().get(0);
        assertTrue(data instanceof XDDFBarChartData);
        assertEquals("Sheet1!$B$2:$B$4", data.getSeries(0).getValuesData().getFormula());
        assertEquals("Sheet1!$A$2:$A$4", data.getSeries(0).getCategoryData().getFormula());
        assertEquals(20.0, data.getSeries(0).getValuesData().getPointAt(1).doubleValue(), 0);
        // The group's axis ids name the category and value axes.
        CTPlotArea plot = chart.getCTChart().getPlotArea();
        assertEquals(plot.getCatAxArray(0).getAxId().getVal(), plot.getBarChartArray(0).getAxIdArray(0).getVal());
        assertEquals(plot.getValAxArray(0).getAxId().getVal(), plot.getBarChartArray(0).getAxIdArray(1).getVal());
        assertEquals(1, ((XSSFChartSheet) read.getSheetAt(1)).createDrawingPatriarch().getCharts().size());
    }

    /** Exports the book with the chart on its first sheet and returns the chart part. */
    private String exportChart(CalcChartDocument chart) throws Exception {
        CalcChartShape frame = shape(new CalcChartShape(), 7, 201, 4, 6, 9, 16);
        frame.setChart(chart);
        shapes.addShape(frame);
        return part(XlsxWriterFilterTest.export(book), "/xl/charts/chart1.xml");
    }

    @Test
    public void chartTextsEscapeFontNamesAndLabelSeparators() throws Exception {
        newBook();
        String name = "Q&A \"<b>\"";
        int font = book.getFontTable().add(new FontRecord(name, (short) 10, FormatConstants.COLOR_AUTO_FOREGROUND,
                false, false, (byte) 0, false, (byte) 0));
        CalcChartDocument chart = barChart();
        chart.setTextSettings(new ChartTextSettings(new DataLabelInfo(new DataLabelRecord(null, (short) font))));
        byte[] shows = new byte[32];
        shows[24] = 4; // the value
        DataLabelInfo label = new DataLabelInfo(new DataLabelRecord(shows, (short) font));
        label.setExtContents(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, ' ', '&', ' '});
        chart.getSeriesList().get(0).setDataLabel(-1, label);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                exportChart(chart).getBytes(StandardCharsets.UTF_8)));
        String c = "http://schemas.openxmlformats.org/drawingml/2006/chart";
        assertEquals(" & ", xml.getElementsByTagNameNS(c, "separator").item(0).getTextContent());
        // the font of the label, then the chart's own font
        NodeList fonts = xml.getElementsByTagNameNS("http://schemas.openxmlformats.org/drawingml/2006/main", "latin");
        assertEquals(name, ((Element) fonts.item(0)).getAttribute("typeface"));
        assertEquals(name, ((Element) fonts.item(fonts.getLength() - 1)).getAttribute("typeface"));
    }

    @Test
    public void view3DWritesRightAngleAxesBeforePerspective() throws Exception {
        newBook();
        CalcChartDocument chart = barChart();
        chart.getChartKind(0).getChartObject(0).add(new View3DRecord(new byte[] {0, 0, 15, 0, 30, 0, 0, 0,
            100, 0, (byte) 150, 0, 1, 0}));
        String xml = exportChart(chart);
        assertTrue(xml, xml.contains("<c:rAngAx val=\"0\"/><c:perspective val=\"30\"/></c:view3D>"));
    }

    @Test
    public void markersLeaveTheFillOfTheirSeriesAlone() throws Exception {
        newBook();
        CalcChartDocument chart = barChart();
        chart.getChartKind(0).getChartObject(0).add(new StackedTypeRecord(StackedTypeRecord.LINE, new byte[2]));
        DataPoint format = new DataPoint(new PointFormat(new byte[] {-1, -1, 0, 0, 0, 0, 0, 0}));
        format.add(new ShapeFormatRecord(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 10, 0, 9, 0}));
        // a square marker in the colours 12 (border) and 13 (fill)
        format.add(new MarkerRecord(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 12, 0, 13, 0,
            (byte) 140, 0, 0, 0}));
        chart.getSeriesList().get(0).addDataPoint(format);
        String xml = exportChart(chart);
        assertTrue(xml, xml.contains("<c:marker><c:symbol val=\"square\"/>"));
        assertEquals(10, format.getShapeFormat().getForegroundColorIndex());
        assertEquals(1, format.getShapeFormat().getFillPattern());
    }

    @Test
    public void bubbleChartsShowNegativeBubblesBeforeTheirSizeMeaning() throws Exception {
        newBook();
        CalcChartDocument chart = barChart();
        // bubbles of scale 100 whose size gives their width, negative ones shown
        chart.getChartKind(0).getChartObject(0).add(new BubbleTypeRecord(new byte[] {100, 0, 2, 0, 3, 0}));
        String xml = exportChart(chart);
        assertTrue(xml, xml.contains("<c:bubbleScale val=\"100\"/><c:showNegBubbles val=\"1\"/>"
                + "<c:sizeRepresents val=\"w\"/><c:axId"));
    }
}
