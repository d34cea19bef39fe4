/*
 * Calc text import filter that passes each parsed field to the CalcSheet as cell text at the given
 * column and row, along with the sheet's selection.
 */
package com.tf.calc.ctrl.filter.txt;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.ctrl.filter.txt.TextImporter;
import com.tf.cvcalc.doc.Workbook;

import java.io.IOException;

/**
 * Calc용 TextImportFilter.
 */
public class TextImportFilter extends TextImporter {

  public TextImportFilter(Workbook book, String separator) {
    super(book, separator);
  }

  protected void writeCell(int col, int row, String str) throws IOException {
    ((CalcSheet) sheet)
        .setCellText(sheet.getSelection(), col, row, str, false, null);
  }
}
