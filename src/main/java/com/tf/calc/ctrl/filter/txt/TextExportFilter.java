/*
 * Writes a workbook, one sheet or a list of ranges as delimited text, putting the separator given
 * at construction between columns and CRLF after each row. setOptions must run first: it takes the
 * book, range mode, sheet index, ranges, encoding, row limit and output stream. save checks that
 * book and output are set before calling write. write picks the mode and walks rows through
 * writeRows, which works out the written columns per 16-row block and quotes cell text as needed;
 * it then commits or closes the stream, rolling back on failure.
 */
package com.tf.calc.ctrl.filter.txt;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.i18n.EncodingUtil;
import com.tf.cvcalc.ctrl.filter.AbstractFilter;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.doc.filter.FilterInfo;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.FilterProvider;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Row;
import com.tf.io.TransactionalOutputStream;
import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class TextExportFilter extends AbstractFilter implements FilterProvider, SaveFilter {
  private Workbook book;
  private OutputStreamWriter writer;
  private OutputStream output;
  private String separator;
  /**
   * currentRow is the last row written. limit caps the last row written, inclusive, with -1
   * meaning no cap.
   */
  private int currentRow, limit = -1;
  /**
   * 0 writes the whole book, 1 one sheet, 2 ranges of one sheet; any other value writes nothing.
   */
  private int rangeMode;
  /**
   * -1 means the active sheet; it is only set from options when rangeMode is not 0.
   */
  private int sheetIndex = -1;
  private RangeList range;
  private String encoding;

  public TextExportFilter(String separator) {
    this.separator = separator;
  }

  public void write() throws FilterException {
    try {
      // Wraps the stream in the encoding chosen by setOptions; closeWriter closes it, flushing the
      // text before the commit or close.
      writer = new OutputStreamWriter(output, encoding);
      if (rangeMode == 0) {
        writeBook(book, limit);
      } else if (rangeMode == 1) {
        writeSheet(getSheet(), limit);
      } else if (rangeMode == 2) {
        writeRanges(getSheet(), getRange(), limit);
      }
      closeWriter();
      if (output instanceof TransactionalOutputStream)
        ((TransactionalOutputStream) output).commit();
      else
        output.close();

    } catch (IOException e) {
      // A commit stream is rolled back on I/O failure; if the rollback fails too, code 3 is thrown
      // instead of 7. Any other stream is closed.
      try {
        releaseOutput();
      } catch (IOException e1) {
        throw new FilterException(3);
      }
      DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
      throw new FilterException(7);
    } catch (Throwable t) {
      // Any other failure gives code 3, after the same rollback or close.
      DebugLog.error(DebugCategory.CALC, t.getMessage(), t);
      try {
        releaseOutput();
      } catch (IOException e1) {
        DebugLog.error(DebugCategory.CALC, e1.getMessage(), e1);
      }
      throw new FilterException(3);
    }
  }

  /**
   * An explicit index wins; otherwise the active sheet is used.
   */
  private Sheet getSheet(){
    if(sheetIndex > -1){
      return book.getSheet(sheetIndex);
    }
    return book.getActiveSheet();
  }
  
  /**
   * Explicit ranges win; otherwise the sheet's current selection is used.
   */
  private RangeList getRange(){
    if(range != null){
      return range;
    }
    return getSheet().getSelection();
  }
  
  /**
   * Logs a failed close and rethrows it to write, which then rolls back or closes the stream.
   */
  private void closeWriter() throws IOException {
    try {
      writer.close();
    } catch (Exception e) {
      DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
      DebugLog.log(DebugCategory.CALC, "[Calc:TxtWriter] Not closed ..");
      throw e;
    }
  }

  /**
   * Rolls a commit stream back (a failed rollback is thrown), or closes any other stream (a
   * failed close is only logged).
   */
  private void releaseOutput() throws IOException {
    if (output instanceof TransactionalOutputStream) {
      ((TransactionalOutputStream) output).rollback();
      return;
    }
    try {
      output.close();
    } catch (IOException e) {
      DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
    }
  }

  private void writeText(String str) throws IOException {
    writer.write(str);
  }

  private final void writeSeparator() throws IOException {
    writer.write(separator);
  }

  private final void writeNewline() throws IOException {
    writer.write("\r\n");
  }
  
  /**
   * Each sheet is followed by a blank line, and the same limit applies to every sheet.
   */
  private void writeBook(Workbook book, int limit) throws IOException {
    for (int i = 0; i < book.getSheetCount(); i++) {
      writeRows(book.getSheet(i), null, limit);
      writeNewline();
    }

  }

  private void writeSheet(Sheet sheet, int limit) throws IOException {
    writeRows(sheet, null, limit);
  }

  /**
   * Each range is written in turn from the same sheet and followed by a blank line.
   */
  private void writeRanges(Sheet sheet, RangeList ranges, int limit) throws IOException {
    for (int i = 0; i < ranges.size(); i++) {
      writeRows(sheet, ranges.get(i), limit);
      writeNewline();
    }
  }

  /**
   * Without an area, the sheet's used rows and columns are written. A given area is narrowed
   * through setRows to the used rows and to limit; for example, area rows 0-100 on a sheet using
   * rows 3-40 with limit 20 writes rows 3-20.
   */
  private void writeRows(Sheet sheet, com.tf.cvcalc.doc.CellRange area, int limit) throws IOException {
    if (area == null) {
      int last = sheet.getLastRow();
      if(limit > -1){
        last = Math.min(last, limit);
      }
      area = new com.tf.cvcalc.doc.CellRange(sheet.getFirstRow(), sheet.getFirstColumn(), last, sheet.getLastColumn());
    } else {
      int firstRow = Math.max(area.getFirstRow(), sheet.getFirstRow());
      int lastRow = Math.min(area.getLastRow(), sheet.getLastRow());
      if (limit > -1) {
        lastRow = Math.min(lastRow, limit);
      }
      area.setRows(firstRow, lastRow);
    }

    int firstRow = area.getFirstRow();
    int lastRow = area.getLastRow();
    int colsCoord[] = new int[2];

    // A null row still writes a line break, so empty rows keep their place. Missing cells become
    // empty fields, since separators go between all columns of the span.
    for (int row = firstRow; row < lastRow + 1; row++) {
      Row r = sheet.getRow(row);
      // The column span is recomputed on the first row and at each multiple of 16; starting at row
      // 5, the span covers rows 5-15, then 16-31.
      if (row == firstRow || (row % 16) == 0) {
        computeColumnSpan(sheet, area, row, colsCoord);
      }

      // row has cell
      if (r != null) {
        for (int col = colsCoord[0]; col < colsCoord[1] + 1; col++) {
          // cell exists
          if (r.getCell(col) != null) {
            String text = getCellText(sheet, row, col);
            if (text != null)
              writeText(text);
          }
          if (col != colsCoord[1])
            writeSeparator();
        }
      }
      writeNewline();
      currentRow = row;
    }

  }

  /**
   * Returns null for a cell without characters, which writeRows turns into an empty field.
   */
  private final String getCellText(Sheet sheet, int row, int col) {
    String text = readCellChars(sheet, row, col);

    if (text == null)
      return null;
    // Text with quotes goes through escapeQuotes; text with the separator or a line break is only
    // wrapped in quotes.
    if (text.indexOf("\"") != -1) {
      text = escapeQuotes(text);
    } else if (text.indexOf(separator) != -1 || text.indexOf('\n') != -1) {
      text = quote(text);
    }
    return text;
  }

  /**
   * Reads the characters of a cell, dropping the format escape sequences.
   */
  private String readCellChars(Sheet sheet, int row, int col) {
    char[] chs = sheet.getCellChars(row, col);
    if (chs == null) {
      return null;
    }

    // Each 0xFFFF escape is dropped with the code after it. '_' puts a space in place of the
    // escape, the code and one more char. 'c' drops two more chars, '*' drops one more, and any
    // other code drops only itself.
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < chs.length; i++) {
      if (chs[i] == 0xffFF) {
        i++;
        if (chs[i] == '_') // space
        {
          buff.append(' ');
          i++;
        } else if (chs[i] == 'c') {
          i += 2;
        } else if (chs[i] == '*') {
          i++;
        }
      } else {
        buff.append(chs[i]);
      }
    }
    return buff.toString();
  }

  /**
   * Every piece between quotation marks is quoted separately and the pieces are joined. So a"b
   * becomes "a""b", and each mark ends up doubled inside one quoted field.
   */
  private final String escapeQuotes(String text) {
    String quoted = "";
    int pos = -1;
    int next;

    // quoting each piece between quotation marks doubles the marks
    for (int k = 0; (next = text.indexOf("\"", k)) != -1; k = next + 1) {
      quoted = quoted + quote(text.substring(pos + 1, next));
      pos = next;
    }
    return quoted + quote(text.substring(pos + 1, text.length()));
  }

  private final String quote(String aString) {
    return "\"" + aString + "\"";
  }
  
  /**
   * endRow stops at the next row whose index mod 16 is 15, or at the sheet's last row; row 20
   * gives rows 20-31. The span is the used columns of those rows, clipped to the area when one is
   * given.
   */
  private final void computeColumnSpan(Sheet sheet, com.tf.cvcalc.doc.CellRange area, int row, int[] colsCoord) {
    int startRow = row;
    int endRow = row;

    // finds the end of the 16-row block
    for (; endRow < sheet.getLastRow(); endRow++) {
      if ((endRow % 16) == 15)
        break;
    }

    if (area == null) {
      colsCoord[0] = sheet.getFirstColumnInRows(startRow, endRow);
      colsCoord[1] = sheet.getLastColumnInRows(startRow, endRow);
    } else {
      colsCoord[0] = Math.max(sheet.getFirstColumnInRows(startRow, endRow), area.getFirstColumn());
      colsCoord[1] = Math.min(sheet.getLastColumnInRows(startRow, endRow), area.getLastColumn());
    }
  }

  /**
   * Fails with IllegalStateException until setOptions has set a book and an output. Otherwise it
   * returns true, or write throws a FilterException.
   */
  public boolean save() throws IOException {
    if (book == null) {
      throw new IllegalStateException(
          "[XlsWriter] book has not been set. please call setInput() first");
    }

    if (output == null) {
      throw new IllegalStateException(
          "[XlsWriter] output stream has not been set. plase call setOutputStream() first.");
    }

    write();

    return true;
  }

  public FilterInfo[] getFilters() {
    return null;
  }
  
  public FilterInfo[] getExtraFilters() {
    return null;
  }

  /**
   * Mode 1 gives the sheet's last row, or its first row when the last is below it. Mode 0 gives
   * the last sheet index, and other modes the last range index, never below 0.
   */
  public int getLastRow() {
    if(rangeMode == 1){
      Sheet sheet = getSheet();
      int last = sheet.getLastRow();
      int first = sheet.getFirstRow();
      if(last < first){
        return first;
      }
      return sheet.getLastRow();
    }else if(rangeMode == 0){
      return Math.max(book.getSheetCount() - 1, 0);
    }else{
      return Math.max(getRange().size() - 1, 0);
    }
  }
  
  public int getFirstColumn() {
    if(rangeMode == 1){
      return getSheet().getFirstRow();
    }else{
      return 0;
    }
  }
  
  /**
   * Last row written by writeRows, updated after each row's line break.
   */
  public int getCurrentRow() {
    return currentRow;
  }

  /**
   * A missing encoding is written back to the options as the EncodingUtil default, so the caller
   * sees the encoding used.
   */
  public void setOptions(FilterOptions options) throws IOException {
    book = options.getBook();
    
    rangeMode = options.getRangeMode();
    if(rangeMode != 0){
      sheetIndex = options.getSheetIndex();
    }
    range = options.getRange();
    
    if(options.getEncoding() == null){
      options.setEncoding(EncodingUtil.getDefaultEncoding());
    }
    encoding = options.getEncoding();
    
    // Output is taken, in this order, from the options stream, from a file through a buffered
    // stream, then from an XFile. An XFile uses XFUtil.getOutputStream when an autoSave option
    // exists and getSafeOutputStream otherwise. With none of them, FilterException 3 is thrown.
    output = options.getOutputStream();
    if (output == null) {
      File file = options.getFile();
      if (file != null)
        output = new BufferedOutputStream(new FileOutputStream(file));

      if (output == null) {
        XFile xfile = options.getXFile();
        if (xfile == null)
          throw new FilterException(3);
        if (options.getOption("autoSave") != null)
          output = XFUtil.getOutputStream(xfile);
        else
          output = XFUtil.getSafeOutputStream(xfile);
      }
    }
    
    // The limit option must be an Integer when present.
    Integer val = (Integer)options.getOption("limit");
    if(val != null){
      limit = val.intValue();
    }
  }
}
