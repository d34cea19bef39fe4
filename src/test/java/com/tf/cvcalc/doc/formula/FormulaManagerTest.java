/*
 * Checks that formula text parses into token bytes and renders back to text, using the workbook's
 * two managers. a1 comes from getFormulaManager and r1c1 from getFormulaHandler, and both see the
 * three sheets and two names that setUp creates before each test. Parsing takes a sheet, row and
 * column so relative references are stored against that cell, and the converter needs a position
 * to render them. Tests round-trip text, convert between notations, compare raw tokens, and expect
 * FormulaException for bad text or out-of-scope names.
 */
package com.tf.cvcalc.doc.formula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tf.calc.doc.CalcDocument;

import org.junit.Before;
import org.junit.Test;

/**
 * Formula text to the model's tokens and back, in A1 and R1C1, through the workbook's formula
 * managers.
 */
public class FormulaManagerTest {

    /**
     * Each test gets a fresh workbook from setUp, so names added here never leak between tests.
     */
    private CalcDocument book;
    private FormulaManager a1;
    private FormulaManager r1c1;

    @Before
    public void setUp() throws Exception {
        book = new CalcDocument();
        book.addSheet("Sheet1");
        book.addSheet("My Sheet");
        book.addSheet("Sheet3");
        a1 = book.getFormulaManager();
        r1c1 = book.getFormulaHandler();
        // Total has sheet -1 and is visible from every sheet. Rate is parsed on sheet 1 and stored
        // with sheet 1, so only "My Sheet" can use it.
        book.getDefinedNames().add("Total", a1.getParser().parse("Sheet1!$A$1:$A$3", -1, true), -1,
                (short) 0, true);
        book.getDefinedNames().add("Rate", a1.getParser().parse("$B$1", 1, true), 1, (short) 0,
                false);
    }

    @Test
    public void a1TextRoundTrips() throws Exception {
        String[] formulas = {"=A1+B$2*$C3", "=SUM(A1:B2,3)", "='My Sheet'!A1",
            "=Sheet1:Sheet3!A1:B2", "=SUM(A:A)", "=SUM($1:$3)", "=-A1%", "=IF(A1>1,\"x\",\"y\")",
            "=Total*2", "=(1+2)*3", "=#DIV/0!", "=[Ext.xls]Sheet1!$A$1", "=COUNTIF(A1:A3,\">1\")",
            "=IFERROR(A1,0)"};
        for (String f : formulas) {
            // Parsed at sheet 0, row 4, col 2 (C5), and the same position is passed to the
            // converter. Because of that, relative references such as A1 render back as written.
            byte[] tokens = a1.getParser().parse(f, 0, 4, 2, true);
            assertEquals(f, a1.getConverter().toText(FormulaManager.CELL, tokens, 0, 4, 2));
        }
    }

    @Test
    public void r1c1IsRelativeToTheCell() throws Exception {
        byte[] tokens = r1c1.getParser().parse("=R[-1]C*2+RC[-2]+R1C1", 0, 4, 2, false);
        // Seen from C5, R[-1]C is C4, RC[-2] is A5 and the absolute R1C1 is $A$1.
        assertEquals("=C4*2+A5+$A$1", a1.getConverter().toText(FormulaManager.CELL, tokens, 0, 4, 2));
        assertEquals("=R[-1]C*2+RC[-2]+R1C1",
                r1c1.getConverter().toText(FormulaManager.CELL, tokens, 0, 4, 2));
        // the same tokens seen from another cell keep pointing at the same cells
        assertEquals("=R[3]C[1]*2+R[4]C[-1]+R1C1",
                r1c1.getConverter().toText(FormulaManager.CELL, tokens, 0, 0, 1));
        // From C5, C[1] is the whole column D, R1:R3 are absolute whole rows, and R[1]C on My
        // Sheet is C6.
        byte[] lines = r1c1.getParser().parse("=SUM(R1:R3)+SUM(C[1])+'My Sheet'!R[1]C", 0, 4, 2,
                false);
        assertEquals("=SUM($1:$3)+SUM(D:D)+'My Sheet'!C6",
                a1.getConverter().toText(FormulaManager.CELL, lines, 0, 4, 2));
        assertEquals("=SUM(R1:R3)+SUM(C[1])+'My Sheet'!R[1]C",
                r1c1.getConverter().toText(FormulaManager.CELL, lines, 0, 4, 2));
    }

    @Test
    public void bothNotationsGiveTheSameTokens() throws Exception {
        // At row 9, col 9 (J10), Sheet3!B2 is 8 rows and 8 columns back, hence R[-8]C[-8].
        byte[] fromA1 = a1.getParser().parse("=ROUND(Sheet3!B2/4,2)", 0, 9, 9, true);
        String text = r1c1.getConverter().toText(FormulaManager.CELL, fromA1, 0, 9, 9);
        assertEquals("=ROUND(Sheet3!R[-8]C[-8]/4,2)", text);
        // Re-parsing the R1C1 text at the same cell must give byte-identical tokens.
        assertArrayEquals(fromA1, r1c1.getParser().parse(text, 0, 9, 9, false));
    }

    @Test
    public void precedenceGivesPostfixTokens() throws Exception {
        // 1+2*3: tInt 1, tInt 2, tInt 3, tMul, tAdd
        assertArrayEquals(new byte[] {11, 0, 0x1E, 1, 0, 0x1E, 2, 0, 0x1E, 3, 0, 0x05, 0x03},
                a1.getParser().parse("=1+2*3", true));
        // parentheses stay, as tParen after the operator they close
        assertArrayEquals(new byte[] {12, 0, 0x1E, 1, 0, 0x1E, 2, 0, 0x03, 0x15, 0x1E, 3, 0, 0x05},
                a1.getParser().parse("=(1+2)*3", true));
    }

    @Test
    public void namesResolveInTheirScope() throws Exception {
        // tName with the 1-based index of "Rate", local to sheet 1
        byte[] tokens = a1.getParser().parse("=Rate", 1, 0, 0, true);
        assertArrayEquals(new byte[] {5, 0, 0x43, 2, 0, 0, 0}, tokens);
        // Index 1 is Rate, and because it is local its text names its own sheet.
        assertEquals("='My Sheet'!$B$1", book.getDefinedNames().get(1).getText());
        // The NAME context with sheet -1 renders Total's absolute range in R1C1.
        assertEquals("=Sheet1!R1C1:R3C1", r1c1.getConverter().toText(FormulaManager.NAME,
                book.getDefinedNames().get(0).getFormula(), -1, 0, 0));
        try {
            // From sheet 0, Rate is out of scope, so the parse must throw.
            a1.getParser().parse("=Rate", 0, 0, 0, true);
            fail("Rate is local to the second sheet");
        } catch (FormulaException expected) {
        }
    }

    @Test
    public void badTextIsAFormulaException() {
        // The four texts are an unclosed parenthesis, an unknown sheet, a missing operand and an
        // unclosed string. Each goes through the overload that takes no cell position.
        for (String bad : new String[] {"=SUM(A1", "=Nosheet!A1", "=1+", "=\"open"}) {
            try {
                a1.getParser().parse(bad, true);
                fail(bad);
            } catch (FormulaException expected) {
            }
        }
    }
}
