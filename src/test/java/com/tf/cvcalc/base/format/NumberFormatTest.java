package com.tf.cvcalc.base.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.doc.CalcDocument;
import com.tf.cvcalc.doc.Workbook;

import java.util.Calendar;
import org.junit.Test;

/**
 * The number-format renderer and the date serial conversions.
 */
public class NumberFormatTest {

    private static final int D1900 = DateUtil.DATE_1900;

    private static String show(String code, double value) throws FormatParseException {
        return FormatCode.parse(code).format(value, D1900);
    }

    @Test
    public void digitPlaceholdersRoundGroupAndScale() throws Exception {
        assertEquals("1234.57", show("0.00", 1234.567));
        assertEquals("1,234,568", show("#,##0", 1234567.8));
        assertEquals("-1,234.50", show("#,##0.00", -1234.5));
        assertEquals("007", show("000", 7));
        assertEquals("1.", show("#.##", 1));
        assertEquals("1.5", show("0.0#", 1.5));
        assertEquals("1.5 ", show("0.0?", 1.5));
        assertEquals("0.50", show("0.00", 0.5));
        assertEquals("0.00", show("0.00", -0.004));
        assertEquals("", show("#,###", 0));
        assertEquals("1,235K", show("#,##0,\"K\"", 1234567));
        assertEquals("26%", show("0%", 0.256));
        assertEquals("0.30", show("0.00", 0.1 + 0.2));
        assertEquals("555-1234", show("###-####", 5551234));
    }

    @Test
    public void scientific() throws Exception {
        assertEquals("1.23E+04", show("0.00E+00", 12345));
        assertEquals("1.23E-03", show("0.00E+00", 0.00123));
        assertEquals("1.00E+01", show("0.00E+00", 9.999));
        assertEquals("12.3E+3", show("##0.0E+0", 12345));
        assertEquals("0.00E+00", show("0.00E+00", 0));
    }

    @Test
    public void sectionsConditionsColoursAndCellEscapes() throws Exception {
        String accounting = "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
        assertEquals("1,234\uFFFF_)", show("#,##0_);(#,##0)", 1234));
        assertEquals("(1,234)", show("#,##0_);(#,##0)", -1234));
        assertEquals("\uFFFF_(\uFFFF* -\uFFFF_)", show(accounting, 0));
        assertEquals("\uFFFF_(\uFFFF* (5)", show(accounting, -5));
        assertEquals("zero", show("0;-0;\"zero\"", 0));
        assertEquals("", show("0;-0;;@", 0));
        assertEquals("\uFFFFc\u00FF\u0000-5.00", show("0.00;[Red]-0.00", -5));
        assertEquals("$1,235", show("[$$-409]#,##0", 1234.5));
        String phone = "[<=9999999]###-####;(###) ###-####";
        assertEquals("555-1234", show(phone, 5551234));
        assertEquals("(212) 555-1234", show(phone, 2125551234d));
        assertEquals("\"x\" 1.5", show("\\\"x\\\" General", 1.5));
        assertEquals("-1.5", show("@", -1.5));
    }

    @Test
    public void fractions() throws Exception {
        assertEquals("1 1/2", show("# ?/?", 1.5));
        assertEquals("1    ", show("# ?/?", 1.02));
        assertEquals("1 2/8", show("# ?/8", 1.3));
        assertEquals("22/7", show("?/?", 3.142857));
        assertEquals("  3/4 ", show("# ??/??", 0.75));
    }

    @Test
    public void datesAndTimes() throws Exception {
        assertEquals("1900-01-01", show("yyyy-mm-dd", 1));
        assertEquals("1900-02-29", show("yyyy-mm-dd", 60));
        assertEquals("1900-03-01", show("yyyy-mm-dd", 61));
        assertEquals("3/15/2023 6:00 PM", show("m/d/yyyy h:mm AM/PM", 45000.75));
        assertEquals("Wednesday, March 15 23", show("dddd, mmmm d yy", 45000));
        assertEquals("12:05:07 am", show("hh:mm:ss am/pm", 307 / 86400.0));
        assertEquals("36:00:00", show("[h]:mm:ss", 1.5));
        assertEquals("01:02.5", show("mm:ss.0", 62.5 / 86400));
        assertEquals("0:00:00", show("h:mm:ss", 0.999999999));
        assertEquals("###########", show("m/d/yyyy", -1));
        assertEquals("1904-01-02",
                FormatCode.parse("yyyy-mm-dd").format(1, DateUtil.DATE_1904));
        assertTrue(FormatCode.parse("[Red]d-mmm").isDate());
        assertFalse(FormatCode.parse("[Red]0.00").isDate());
    }

    @Test
    public void serialsAndCalendars() throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000, Calendar.JANUARY, 1, 12, 0, 0);
        assertEquals(36526.5, DateUtil.toSerial(D1900, c), 1e-9);
        assertEquals(35064.5, DateUtil.toSerial(DateUtil.DATE_1904, c), 1e-9);
        assertEquals(59, DateUtil.toSerial(D1900, 1900, 2, 28), 0);
        assertEquals(61, DateUtil.toSerial(D1900, 1900, 3, 1), 0);
        Calendar back = DateUtil.toDate(D1900, 36526.5);
        assertEquals(2000, back.get(Calendar.YEAR));
        assertEquals(12, back.get(Calendar.HOUR_OF_DAY));
        int[] parts = DateUtil.toDateParts(D1900, 61);
        assertEquals(4, parts[0]); // Thursday
        assertEquals(3, parts[2]);
        assertFalse(DateUtil.isDate(D1900, 2958466));
    }

    @Test(expected = FormatException.class)
    public void serialOutOfRangeIsNoDate() throws Exception {
        DateUtil.toDate(D1900, -0.5);
    }

    @Test(expected = FormatParseException.class)
    public void unclosedQuoteDoesNotParse() throws Exception {
        FormatCode.parse("0\"abc");
    }

    @Test
    public void cellShowsItsNumberFormat() throws Exception {
        Workbook book = new CalcDocument();
        com.tf.cvcalc.doc.CalcDocument sheet = book.addSheet("S");
        CellFormat xf = new CellFormat();
        xf.add(new ShortProperty(FormatAttributeTypes.NUMBER_FORMAT,
                (short) book.getFormatTable().add("#,##0.00;[Blue](#,##0.00)")));
        sheet.setNumberCell(0, 0, -1234.5, book.getCellFormats().addFormat(xf));
        sheet.setNumberCell(0, 1, 0.25, 0);
        assertEquals("\uFFFFc\u0000\u00FF(1,234.50)", new String(sheet.getCellChars(0, 0)));
        assertEquals("0.25", new String(sheet.getCellChars(0, 1)));
        assertEquals(NumberFormatTable.FIRST_CUSTOM_ID, xf.getNumberFormatIndex());
    }
}
