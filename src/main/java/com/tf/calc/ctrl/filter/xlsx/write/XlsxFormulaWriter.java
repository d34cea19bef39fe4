package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.base.formula.FormulaStrings;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.formula.FormulaToken;
import com.tf.cvcalc.doc.formula.FormulaTokenWriter;
import com.tf.cvcalc.doc.formula.FormulaWriter;
import com.tf.cvcalc.doc.formula.BookNameResolver;
import com.tf.cvcalc.doc.formula.Ref3dToken;

/**
 * Writes parsed formulas as text. A 3D reference whose ExternSheetRef is local gets no sheet-name
 * prefix.
 */
public class XlsxFormulaWriter extends FormulaWriter {

	/**
	 * The Constructor.
	 * 
	 * @param cDoc document
	 * @param formula formula to make
	 */
    public XlsxFormulaWriter(Workbook cDoc, BookNameResolver formula){
		super(cDoc, formula, false);
    }
    
	/**
	 * REF 토큰을 읽어서 문자열로 변환하고, 변환된 문자열을 파라미터인 StringBuilder에 추가한다.
	 * 
	 * @param ref
	 * @param formulaString
	 */
	protected void appendReference(FormulaToken ref, StringBuilder formulaString){
		// ref must be a Ref3dToken. Its extern sheet index selects both the ExternSheetRef and the
		// sheet name, and non-local references are written as name followed by '!'.
		FormulaTokenWriter.appendTokenPrefix(ref, formulaString);
		
		final int tabrefInternalIndex = ((Ref3dToken)ref).getExternSheetIndex();
		final Xti tabref = document.getExternSheetTable().get(tabrefInternalIndex);
		if (tabref.isLocal()) {
			formulaString.append(FormulaStrings.STRINGS[5]);
		} else {
			formulaString.append(sheetNames.getSheetName(tabrefInternalIndex));
			formulaString.append('!');
			formulaString.append(FormulaStrings.STRINGS[5]);
		}
	}

	/**
	 * 3D Range 토큰을 읽어서 문자열로 변환하고, 변환된 문자열을 파라미터인 StringBuilder에 추가한다.
	 * 
	 * @param range
	 * @param formulaString
	 * @param row
	 * @param col
	 */
	@Override
	protected void appendRange(FormulaToken range, StringBuilder formulaString, int row, int col){
		final int tabrefInternalIndex = ((Ref3dToken)range).getExternSheetIndex();
		final Xti tabref = document.getExternSheetTable().get(tabrefInternalIndex);
		// Only local ranges are handled here. All other ranges go through the superclass.
		if (tabref.isLocal()) {
			FormulaTokenWriter.appendTokenPrefix(range, formulaString);
			formulaString.append(FormulaStrings.STRINGS[5]);
		} else {
			super.appendRange(range, formulaString, row, col);
		}
	}
}
