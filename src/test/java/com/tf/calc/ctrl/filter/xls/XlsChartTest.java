/*
 * Builds an XLS chart sheet from raw BIFF chart records and OfficeArt drawing records and converts
 * it to XLSX with FileConverter through temporary files. The result is read with POI to check
 * series colours, the data label separator, the left-out title, the chart sheet's size and the
 * chart's user shapes. escher, series and text build record bodies with the Bytes helper. convert
 * assembles them in order into one sheet and is called afresh by each test, and chart picks the
 * first chart of the first sheet.
 */
package com.tf.calc.ctrl.filter.xls;

import static com.tf.calc.ctrl.filter.xls.XlsImportTest.body;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.ctrl.filter.FileConverter;
import com.tf.calc.ctrl.filter.xls.XlsImportTest.Bytes;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.xddf.usermodel.XDDFColorRgbBinary;
import org.apache.poi.xddf.usermodel.XDDFSolidFillProperties;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFChartSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Charts of XLS files (id 2) converted to XLSX by the start: a chart sheet of two column series,
 * each with its own DATAFORMAT block, a size in its CHART record and a rectangle drawn on it.
 */
public class XlsChartTest {

    /** An OfficeArt record: version and instance, type, length, body. */
    private static Bytes escher(int versionInstance, int type, Bytes body) {
        // The 8-byte header takes the body's size, so a body must be complete before it is
        // wrapped, and nested containers are built from the inside out.
        return body().u16(versionInstance).u16(type).i32(body.size()).add(body.toByteArray());
    }

    /** A series block whose format of all points fills with the BIFF colour index. */
    private static Bytes series(Bytes records, int order, int color) {
        Bytes begin = body(), end = body();
        // The records go onto the builder passed in, each nested block opened by 0x1033 and closed
        // by 0x1034 with an empty body; convert ignores the return value and keeps using that
        // builder.
        return records.rec(0x1003, body().u16(1).u16(1).u16(3).u16(3).u16(1).u16(0)).rec(0x1033, begin)
                .rec(0x1006, body().u16(0xFFFF).u16(order).u16(order).u16(0)).rec(0x1033, begin)
                .rec(0x1007, body().i32(0).u16(0).u16(0).u16(0).u16(8))
                .rec(0x100A, body().i32(0).i32(0).u16(1).u16(0).u16(color).u16(9)).rec(0x1034, end)
                .rec(0x1045, body().u16(0)).rec(0x1034, end);
    }

    /** A TEXT record with the flags. */
    private static Bytes text(int flags) {
        // Only the flags vary between TEXT records; the other bytes are fixed.
        return body().u16(0x0202).u16(1).i32(0).add(new byte[16]).u16(flags).add(new byte[6]);
    }

    /** Converts the chart sheet, 300 x 150 points with a rectangle from 10 %, 7.5 % to 50 %, 25 %. */
    private static XSSFWorkbook convert() throws Exception {
        // The rectangle's anchor values 400, 300, 2000 and 1000 come out as 0.1, 0.075, 0.5 and
        // 0.25 in the user shapes, each divided by 4000.
        Bytes shape = escher(0xF, 0xF004, body()
                .add(escher(0x12, 0xF00A, body().i32(1025).i32(0xA00)).toByteArray())
                .add(escher(0, 0xF010, body().u16(0).i32(400).i32(300).i32(2000).i32(1000)).toByteArray())
                .add(escher(0, 0xF011, body()).toByteArray()));
        Bytes patriarch = escher(0xF, 0xF004, body().add(escher(1, 0xF009, body().add(new byte[16])).toByteArray())
                .add(escher(2, 0xF00A, body().i32(1024).i32(5)).toByteArray()));
        // The drawing record counts 2 shapes with 1025 as the last id, matching patriarch 1024 and
        // the rectangle 1025.
        Bytes drawing = escher(0xF, 0xF002, body().add(escher(0x10, 0xF008, body().i32(2).i32(1025)).toByteArray())
                .add(escher(0xF, 0xF003, body().add(patriarch.toByteArray()).add(shape.toByteArray())).toByteArray()));
        Bytes begin = body(), end = body();
        // The 0x1002 record carries the chart size as 16.16 fixed-point values, 300 << 16 and 150
        // << 16.
        Bytes records = body().rec(0x00EC, drawing)
                .rec(0x005D, body().u16(0x15).u16(0x12).u16(2).u16(1).u16(0x6011).add(new byte[12]).i32(0))
                .rec(0x1002, body().i32(0).i32(0).i32(300 << 16).i32(150 << 16)).rec(0x1033, begin);
        // Orders 0 and 1 get colour indices 10 and 17, which the first test expects as FF0000 and
        // 008000.
        series(records, 0, 10);
        series(records, 1, 17);
        // The first series' labels show values, with "; " between items (DataLabExtContents); a deleted title.
        records.rec(0x1025, text(0x0095)).rec(0x1033, begin).rec(0x1027, body().u16(4).u16(0).u16(0xFFFF))
                .rec(0x086B, body().u16(0x086B).add(new byte[10]).u16(0).u16(2).u8(1)
                        .add("; ".getBytes(StandardCharsets.UTF_16LE))).rec(0x1034, end)
                .rec(0x1025, text(0x00D1)).rec(0x1033, begin).rec(0x1027, body().u16(1).u16(0).u16(0)).rec(0x1034, end);
        records.rec(0x1041, body().u16(0).add(new byte[16])).rec(0x1033, begin)
                .rec(0x101D, body().u16(0).add(new byte[16])).rec(0x101D, body().u16(1).add(new byte[16]))
                .rec(0x1014, body().add(new byte[20])).rec(0x1033, begin)
                .rec(0x1017, body().u16(0).u16(150).u16(0)).rec(0x1034, end).rec(0x1034, end).rec(0x1034, end);
        // The converter works on files, so the XLS bytes go to one temporary file and the XLSX is
        // read from another; both are deleted in finally, even when conversion fails.
        File xls = File.createTempFile("chart", ".xls");
        File xlsx = File.createTempFile("chart", ".xlsx");
        try {
            Files.write(xls.toPath(), XlsImportTest.bookWithSheet(records, true));
            FileConverter.convert(xls, xlsx);
            // XSSFWorkbook reads the whole stream when opened, so the returned book stays usable
            // after the files are deleted.
            return new XSSFWorkbook(new FileInputStream(xlsx));
        } finally {
            xls.delete();
            xlsx.delete();
        }
    }

    private static XSSFChart chart(XSSFWorkbook book) {
        // The converted first sheet must be a chart sheet, or the cast throws ClassCastException.
        return ((XSSFChartSheet) book.getSheetAt(0)).getDrawingPatriarch().getCharts().get(0);
    }

    @Test
    public void seriesAreReadOnceWithTheirColours() throws Exception {
        try (XSSFWorkbook book = convert()) {
            XDDFChartData bars = chart(book).getChartSeries().get(0);
            // The bar chart must hold exactly the two series written, so no series block is added
            // twice.
            assertEquals(2, bars.getSeriesCount());
            byte[][] colors = {{(byte) 0xFF, 0, 0}, {0, (byte) 0x80, 0}};
            for (int i = 0; i < 2; i++) {
                XDDFSolidFillProperties fill = (XDDFSolidFillProperties) bars.getSeries(i).getShapeProperties()
                        .getFillProperties();
                assertArrayEquals(colors[i], ((XDDFColorRgbBinary) fill.getColor()).getValue());
            }
        }
    }

    @Test
    public void dataLabelsKeepTheirSeparatorAndADeletedTitleIsLeftOut() throws Exception {
        try (XSSFWorkbook book = convert()) {
            // The second TEXT block marks the title deleted, so the XLSX chart must have no title
            // element.
            assertFalse(chart(book).getCTChart().isSetTitle());
            assertEquals("; ", chart(book).getCTChart().getPlotArea().getBarChartArray(0).getSerArray(0)
                    .getDLbls().getSeparator());
        }
    }

    @Test
    public void chartSheetKeepsTheSizeOfItsChart() throws Exception {
        try (XSSFWorkbook book = convert()) {
            XSSFChartSheet sheet = (XSSFChartSheet) book.getSheetAt(0);
            org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D size =
                    sheet.getDrawingPatriarch().getCTDrawing().getAbsoluteAnchorArray(0).getExt();
            // 300 by 150 points are 400 by 200 pixels at 96 pixels per 72 points, and each pixel
            // is 9525 EMU, giving the asserted extent.
            assertEquals(400 * 9525L, size.getCx());
            assertEquals(200 * 9525L, size.getCy());
        }
    }

    @Test
    public void shapesOfAChartBecomeItsUserShapes() throws Exception {
        try (XSSFWorkbook book = convert()) {
            String userShapes = null;
            for (POIXMLDocumentPart.RelationPart part : chart(book).getRelationParts()) {
                // The user shapes part is found by the suffix of its relationship type, and its
                // XML is read as UTF-8.
                if (part.getRelationship().getRelationshipType().endsWith("/chartUserShapes")) {
                    userShapes = new String(part.getDocumentPart().getPackagePart().getInputStream().readAllBytes(),
                            StandardCharsets.UTF_8);
                }
            }
            // The XML is the failure message, so a mismatch shows the whole part.
            assertTrue(userShapes, userShapes.contains("<cdr:from><cdr:x>0.1</cdr:x><cdr:y>0.075</cdr:y></cdr:from>"
                    + "<cdr:to><cdr:x>0.5</cdr:x><cdr:y>0.25</cdr:y></cdr:to>"));
        }
    }
}
