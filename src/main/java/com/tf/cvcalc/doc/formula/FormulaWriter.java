package com.tf.cvcalc.doc.formula;

import com.tf.calc.doc.ArrayFormula;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.formula.FormulaStrings;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ExternSheetTable;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.ReferenceContext;
import com.tf.cvcalc.doc.ReferenceFormatter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Xti;

import org.apache.poi.ss.formula.FormulaRenderer;
import org.apache.poi.ss.formula.SheetNameFormatter;
import org.apache.poi.ss.formula.ptg.Area3DPtg;
import org.apache.poi.ss.formula.ptg.AreaNPtg;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.DeletedArea3DPtg;
import org.apache.poi.ss.formula.ptg.DeletedRef3DPtg;
import org.apache.poi.ss.formula.ptg.ExpPtg;
import org.apache.poi.ss.formula.ptg.NameXPtg;
import org.apache.poi.ss.formula.ptg.OperandPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Ref3DPtg;
import org.apache.poi.ss.formula.ptg.RefNPtg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.util.LittleEndianOutput;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Writes formula tokens as A1 or R1C1 text. Operators, functions, constants and names are
 * written by Apache POI's renderer; references are written here: their addresses, and before
 * them the sheet or book part. A reference with a sheet goes through the hooks
 * {@link #appendReference} and {@link #appendRange}, which write the reference's text with the
 * place holder {@code FormulaStrings.STRINGS[5]} for its address.
 */
public class FormulaWriter implements FormulaConverter {

    /**
     * Hooks write this place holder where the address goes; it is swapped for the real address
     * afterwards, so an overriding hook need not format addresses.
     */
    private static final String ADDRESS = FormulaStrings.STRINGS[5];

    /** The workbook whose formulas are written. */
    protected final Workbook document;
    /** The sheet parts of 3D references, by extern sheet index. */
    protected final ExternSheetTable sheetNames;
    private final BookNameResolver bookNames;
    private final boolean r1c1;

    /**
     * @param bookNames names external books in the text; null to name them by file name
     * @param r1c1 true for R1C1 text, false for A1
     */
    public FormulaWriter(Workbook document, BookNameResolver bookNames, boolean r1c1) {
        this.document = document;
        // The extern sheet table is taken once, when the writer is made.
        this.sheetNames = document.getExternSheetTable();
        this.bookNames = bookNames;
        this.r1c1 = r1c1;
    }

    public String toText(byte mode, byte[] tokens, int sheetIndex, int row, int col) {
        return toText(mode, tokens, new FormulaContext(document, sheetIndex), row, col);
    }

    public String toText(byte mode, byte[] tokens, FormulaContext context, int row, int col) {
        // Null tokens give null text without logging.
        if (tokens == null) {
            return null;
        }
        try {
            Ptg[] ptgs = PtgTypes.toPtgs(tokens);
            // A lone tExp marks a cell inside an array formula: the array's own tokens are written
            // instead, from its first cell, so relative references read as from there.
            if (ptgs.length == 1 && ptgs[0] instanceof ExpPtg) {
                ExpPtg exp = (ExpPtg) ptgs[0];
                // A workbook-level context (sheet -1) has no array formulas, so this fails and
                // null is returned.
                ArrayFormula array = context.getSheetIndex() < 0 ? null : document
                        .getSheet(context.getSheetIndex()).getArrayFormulas()
                        .findArray(exp.getRow(), exp.getColumn());
                if (array == null) {
                    throw new FormulaException("No array formula at the cell");
                }
                ptgs = PtgTypes.toPtgs(array.getFormulaBytes());
                row = array.getRange().getFirstRow();
                col = array.getRange().getFirstColumn();
            }
            for (int i = 0; i < ptgs.length; i++) {
                // External names are written by the context; other tokens are replaced only when
                // they are references, and POI renders the rest.
                String text = ptgs[i] instanceof NameXPtg ? context.resolveNameXText((NameXPtg) ptgs[i], bookNames)
                        : referenceText(ptgs[i], mode, context, row, col);
                if (text != null) {
                    ptgs[i] = new TextPtg(text);
                }
            }
            return FormulaStrings.STRINGS[0] + FormulaRenderer.toFormulaString(context, ptgs);
        } catch (FormulaException | RuntimeException e) {
            DebugLog.debug(DebugCategory.CALC, "Formula not written: " + e.getMessage());
            return null;
        }
    }

    /**
     * Appends a 3D single-cell reference: the token's prefix, for a reference into another
     * book its sheet part and '!', then the address place holder.
     */
    protected void appendReference(FormulaToken ref, StringBuilder formulaString) {
        FormulaTokenWriter.appendTokenPrefix(ref, formulaString);
        // Only 3D tokens reach here; a plain FormulaToken would fail this cast.
        int index = ((Ref3dToken) ref).getExternSheetIndex();
        Xti xti = sheetNames.get(index);
        // A local reference's sheet is already in its prefix; an external one's prefix holds only
        // the book part, so its sheet and separator come here. A missing entry adds nothing more.
        if (xti != null && !xti.isLocal()) {
            formulaString.append(sheetNames.getSheetName(index)).append(FormulaStrings.STRINGS[1]);
        }
        formulaString.append(ADDRESS);
    }

    /** Appends a 3D area reference of the formula at row, col, as {@link #appendReference}. */
    protected void appendRange(FormulaToken range, StringBuilder formulaString, int row, int col) {
        // Areas are written like single cells here; row and col are for writers that override this
        // hook.
        appendReference(range, formulaString);
    }

    /** The text of a reference token, or null for a token that is no reference. */
    private String referenceText(Ptg ptg, byte mode, FormulaContext context, int row, int col) {
        // Shared-formula tokens hold offsets; relocating first gives tokenOf real coordinates.
        if (ptg instanceof RefNPtg || ptg instanceof AreaNPtg) {
            ptg = FormulaRelocator.relocate(ptg, row, col);
        }
        FormulaToken token = tokenOf(ptg);
        if (token == null) {
            return null;
        }
        // The address is written once, in the writer's notation and relative to row, col, then put
        // in for every place holder the hooks wrote.
        String address = ReferenceFormatter.toReferenceString(ReferenceContext.DEFAULT, token, r1c1,
                row, col, true);
        StringBuilder text = new StringBuilder();
        if (token instanceof Ref3dToken) {
            token.setPrefix(prefix((Ref3dToken) token));
            if (token.isArea()) {
                appendRange(token, text, row, col);
            } else {
                appendReference(token, text);
            }
        } else {
            // In a name or chart formula a reference without a sheet means the formula's sheet, so
            // that sheet is written out; a workbook-level context (-1) adds none.
            if (mode != FormulaManager.CELL && context.getSheetIndex() >= 0) {
                token.setPrefix(SheetNameFormatter.format(document.getSheet(context.getSheetIndex())
                        .getName()) + FormulaStrings.STRINGS[1]);
            }
            FormulaTokenWriter.appendTokenPrefix(token, text);
            text.append(ADDRESS);
        }
        return text.toString().replace(ADDRESS, address);
    }

    /** The sheet part of a reference into this workbook, the book part of one into another. */
    private String prefix(Ref3dToken token) {
        Xti xti = sheetNames.get(token.getExternSheetIndex());
        if (xti == null) {
            // With no extern sheet entry the reference is written with a #REF sheet part.
            return "#REF" + FormulaStrings.STRINGS[1];
        }
        if (xti.isLocal()) {
            return sheetNames.getSheetName(token.getExternSheetIndex()) + FormulaStrings.STRINGS[1];
        }
        ExternalBook book = document.getExternalBooks().getBook(xti.getBookIndex());
        // Book part only; appendReference adds the sheet part of external references.
        String name = bookNames != null ? bookNames.getBookName(xti.getBookIndex()) : book.getFileName();
        return "[" + name + "]";
    }

    /** The reference a token holds, or null for a token that is no reference. */
    static FormulaToken tokenOf(Ptg ptg) {
        if (ptg instanceof RefPtgBase) {
            RefPtgBase r = (RefPtgBase) ptg;
            CellRange range = new CellRange(r.getRow(), r.getColumn(), r.getRow(), r.getColumn());
            // A single cell sets first and last bits together, so both ends read the same.
            int rel = (r.isRowRelative() ? FormulaToken.FIRST_ROW | FormulaToken.LAST_ROW : 0)
                    | (r.isColRelative() ? FormulaToken.FIRST_COLUMN | FormulaToken.LAST_COLUMN : 0);
            return ptg instanceof Ref3DPtg
                    ? new Ref3dToken(range, rel, false, ((Ref3DPtg) ptg).getExternSheetIndex())
                    : new FormulaToken(range, rel, false);
        }
        if (ptg instanceof AreaPtgBase) {
            AreaPtgBase a = (AreaPtgBase) ptg;
            CellRange range = new CellRange(a.getFirstRow(), a.getFirstColumn(), a.getLastRow(),
                    a.getLastColumn());
            int rel = (a.isFirstRowRelative() ? FormulaToken.FIRST_ROW : 0)
                    | (a.isFirstColRelative() ? FormulaToken.FIRST_COLUMN : 0)
                    | (a.isLastRowRelative() ? FormulaToken.LAST_ROW : 0)
                    | (a.isLastColRelative() ? FormulaToken.LAST_COLUMN : 0);
            return ptg instanceof Area3DPtg
                    ? new Ref3dToken(range, rel, true, ((Area3DPtg) ptg).getExternSheetIndex())
                    : new FormulaToken(range, rel, true);
        }
        if (ptg instanceof DeletedRef3DPtg || ptg instanceof DeletedArea3DPtg) {
            byte[] b = PtgTypes.toBytes(new Ptg[] {ptg});
            // Deleted 3D references hold no cells; their extern sheet index is the little-endian
            // 16-bit value at bytes 3 and 4 of the token's encoding.
            int index = (b[3] & 0xFF) | (b[4] & 0xFF) << 8;
            return new Ref3dToken(null, 0, ptg instanceof DeletedArea3DPtg, index);
        }
        return null;
    }

    /** An operand that the renderer writes as given text. */
    private static final class TextPtg extends OperandPtg {

        private final String text;

        TextPtg(String text) {
            this.text = text;
        }

        /**
         * Size 0 and no byte form: this token exists only for rendering, and a token list holding
         * it cannot be written back as bytes.
         */
        public int getSize() {
            return 0;
        }

        public void write(LittleEndianOutput out) {
            throw new UnsupportedOperationException("Text operand");
        }

        public String toFormulaString() {
            return text;
        }

        public byte getDefaultOperandClass() {
            return Ptg.CLASS_REF;
        }

        public byte getSid() {
            return 0;
        }

        public TextPtg copy() {
            // The text is final, so the object serves as its own copy.
            return this;
        }

        public Map<String, Supplier<?>> getGenericProperties() {
            return Collections.emptyMap();
        }
    }
}
