package com.tf.calc.ctrl.filter.xls;

import static com.tf.calc.ctrl.filter.xls.XlsImportTest.body;
import static org.junit.Assert.assertEquals;

import com.tf.calc.ctrl.filter.xls.XlsImportTest.Bytes;
import com.tf.calc.ctrl.filter.xlsx.XlsxWriterFilterTest;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.Workbook;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.model.ExternalLinksTable;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalRow;

/**
 * External books of XLS files (SUPBOOK, XCT, CRN, EXTERNSHEET), loaded through the factory and
 * saved as XLS and XLSX; fonts, alignments and file links of such files saved as XLSX.
 */
public class XlsExternalBookTest {

    /**
     * A book whose sheet "S" holds in row 0 one formula per SUPBOOK path: a tRef3d to A$1, or for
     * the first book a tArea3d to $A1:D$1 too; cache holds the XCT and CRN records of the first.
     */
    private static byte[] linkedBook(Bytes cache, String... paths) throws Exception {
        Bytes globals = body(), xtis = body().u16(paths.length), cells = body();
        for (int i = 0; i < paths.length; i++) {
            globals.rec(0x01AE, body().u16(1).u16(paths[i].length()).u8(0).add(latin1(paths[i]))
                    .u16(6).u8(0).add(latin1("Sheet1")));
            if (i == 0) {
                globals.add(cache.toByteArray());
            }
            xtis.u16(i).u16(0).u16(0);
            cells.rec(0x0006, body().u16(0).u16(i).u16(0).f64(0).u16(0).i32(0)
                    .u16(7).u8(0x5A).u16(i).u16(0).u16(0x4000));
        }
        cells.rec(0x0006, body().u16(1).u16(0).u16(0).f64(0).u16(0).i32(0)
                .u16(11).u8(0x3B).u16(0).u16(0).u16(0).u16(0x8000).u16(0x4003));
        return XlsImportTest.bookWithSheet(globals.rec(0x0017, xtis), cells, false);
    }

    private static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String formula(Workbook book, int row, int col) {
        com.tf.cvcalc.doc.CalcDocument sheet = book.getSheet(0);
        return book.getFormulaManager().getConverter().toText((byte) 100,
                ((FormulaCell) sheet.getCell(row, col)).getFormula(), sheet.getFormulaContext(), row, col);
    }

    @Test
    public void keepsTheCachedValuesOfAnExternalBookInXlsAndXlsx() throws Exception {
        Bytes cache = body().rec(0x0059, body().u16(2).u16(0))
                .rec(0x005A, body().u8(1).u8(0).u16(0).u8(1).f64(42).u8(2).u16(5).u8(0).add(latin1("hello")))
                .rec(0x005A, body().u8(3).u8(3).u16(0).u8(1).f64(0.5));
        Workbook book = XlsImportTest.load(linkedBook(cache, "\u0001other.xlsx"));
        assertEquals("=[other.xlsx]Sheet1!A$1", formula(book, 0, 0));
        assertEquals("=[other.xlsx]Sheet1!$A1:D$1", formula(book, 1, 0));

        Workbook again = XlsImportTest.load(XlsExportTest.export((CalcDocument) book));
        com.tf.cvcalc.doc.CalcDocument cached = again.getExternalBooks().getBook(0).getSheetDataList().get(0);
        assertEquals(42, cached.getCell(0, 0).getNumericValue(), 0);
        assertEquals("hello", cached.getCell(0, 1).getStringValue(again));
        assertEquals(0.5, cached.getCell(0, 3).getNumericValue(), 0);

        XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(XlsxWriterFilterTest.export(book)));
        ExternalLinksTable link = xlsx.getExternalLinksTable().get(0);
        assertEquals("other.xlsx", link.getLinkedFileName());
        CTExternalRow[] rows = link.getCTExternalLink().getExternalBook().getSheetDataSet()
                .getSheetDataArray(0).getRowArray();
        assertEquals(1, rows.length);
        assertEquals("D1", rows[0].getCellArray(2).getR());
        assertEquals("hello", rows[0].getCellArray(1).getV());
        assertEquals(0.5, Double.parseDouble(rows[0].getCellArray(2).getV()), 0);
        assertEquals("[1]Sheet1!A$1", xlsx.getSheetAt(0).getRow(0).getCell(0).getCellFormula());
    }

    @Test
    public void decodesEachFormOfAnExternalBookPath() throws Exception {
        Workbook book = XlsImportTest.load(linkedBook(body(), "\u0001a.xls", "\u0000b.xls",
                "\u0001\u0002tmp\u0003c.xls", "\u0001\u0001Ctemp\u0003d.xls"));
        String[] targets = {"a.xls", "b.xls", "/tmp/c.xls", "file:///C:/temp/d.xls"};
        int[] types = {0, 0, 2, 1};

        XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(XlsxWriterFilterTest.export(book)));
        Workbook again = XlsImportTest.load(XlsExportTest.export((CalcDocument) book));
        for (int i = 0; i < targets.length; i++) {
            assertEquals(targets[i], xlsx.getExternalLinksTable().get(i).getLinkedFileName());
            assertEquals("[" + (i + 1) + "]Sheet1!A$1", xlsx.getSheetAt(0).getRow(0).getCell(i).getCellFormula());
            ExternalBook link = again.getExternalBooks().getBook(i);
            assertEquals((char) ('a' + i) + ".xls", link.getFileName());
            assertEquals(types[i], link.getPath().getPathType());
        }
    }

    @Test
    public void namesTheExternalBookOfADefinedNameByItsLinkNumberInXlsx() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("S");
        HSSFWorkbook other = new HSSFWorkbook();
        other.createSheet("Nums");
        wb.linkExternalWorkbook("ref.xls", other);
        wb.createName().setNameName("ExtNum");
        wb.getName("ExtNum").setRefersToFormula("[ref.xls]Nums!$A$1");
        Workbook book = XlsImportTest.load(XlsImportTest.toBytes(wb));

        XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(XlsxWriterFilterTest.export(book)));
        assertEquals("ref.xls", xlsx.getExternalLinksTable().get(0).getLinkedFileName());
        assertEquals("[1]Nums!$A$1", xlsx.getName("ExtNum").getRefersToFormula());
    }

    @Test
    public void keepsFontSizesAlignmentsAndFileLinksInXlsx() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFRow row = wb.createSheet("S").createRow(0);
        HSSFCellStyle style = wb.createCellStyle();
        HSSFFont font = wb.createFont();
        font.setFontHeight((short) 210);
        style.setFont(font);
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setIndention((short) 2);
        style.setRotation((short) 45);
        String[] paths = {"C:\\temp\\x.xls", "\u00dcberblick.doc"};
        for (int i = 0; i < paths.length; i++) {
            HSSFHyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.FILE);
            link.setAddress(paths[i]);
            row.createCell(i).setHyperlink(link);
            row.getCell(i).setCellStyle(style);
        }
        Workbook book = XlsImportTest.load(XlsImportTest.toBytes(wb));

        XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(XlsxWriterFilterTest.export(book)));
        XSSFCell cell = xlsx.getSheetAt(0).getRow(0).getCell(0);
        assertEquals(210, cell.getCellStyle().getFont().getFontHeight());
        assertEquals(2, cell.getCellStyle().getIndention());
        assertEquals(45, cell.getCellStyle().getRotation());
        assertEquals("file:///C:/temp/x.xls", cell.getHyperlink().getAddress());
        assertEquals("\u00dcberblick.doc", xlsx.getSheetAt(0).getRow(0).getCell(1).getHyperlink().getAddress());
    }
}
