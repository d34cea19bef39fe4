package com.tf.cvcalc.ctrl.filter.txt;

import com.tf.common.i18n.EncodingUtil;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.filter.FilterFiles;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.io.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads separated text into a new sheet of the book: records end with CR, LF or CR LF, fields
 * are split on the separator, and a field in double quotes keeps separators and line breaks,
 * with a doubled quote standing for one quote. Each field that is not empty goes to
 * {@link #writeCell}.
 */
public abstract class TextImporter implements ImportFilter, WorkbookSource {

    protected Workbook book;
    /** The sheet being loaded. */
    protected CalcDocument sheet;
    private final String separator;
    private String encoding;
    private DataSource source;
    /**
     * Used when the input has no path or its name would be empty.
     */
    private String sheetName = "Sheet1";

    public TextImporter(Workbook book, String separator) {
        this.book = book;
        this.separator = separator;
    }

    /**
     * Stores the text of a field.
     * @param col the 0-based column
     * @param row the 0-based row
     */
    protected abstract void writeCell(int col, int row, String text) throws IOException;

    public Workbook getWorkbook() {
        return book;
    }

    /** The encoding of the text; the platform's default if none is set. */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setInput2(FilterInput input) throws IOException {
        source = input.getFileSource();
        if (source == null) {
            if (input.getFile() == null) {
                throw new FilterException(2);
            }
            source = FilterFiles.open(input.getFile());
        }
        String path = input.getFilePath();
        if (path != null) {
            // The name follows the last '/' or '\'; with neither, the whole path is used.
            String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that only starts with a dot, such as ".csv", whole;
            // "C:\data\sales.csv" gives "sales".
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            if (!name.isEmpty()) {
                sheetName = name;
            }
        }
    }

    public boolean load() throws IOException {
        if (source == null) {
            throw new IllegalStateException("no input: call setInput2() first");
        }
        String charset = encoding != null ? encoding : EncodingUtil.getDefaultEncoding();
        sheet = book.addSheet(sheetName);
        try (Reader in = new BufferedReader(new InputStreamReader(source.getInputStream(), charset))) {
            parse(in);
        }
        return true;
    }

    private void parse(Reader in) throws IOException {
        StringBuilder field = new StringBuilder();
        int row = 0;
        int col = 0;
        boolean quoted = false;
        boolean fieldStart = true;
        boolean recordEmpty = true;
        int c = in.read();
        // A byte order mark left by the decoder is dropped, so it does not reach the first cell.
        if (c == '\uFEFF') {
            c = in.read();
        }
        for (; c != -1; c = in.read()) {
            char ch = (char) c;
            if (quoted) {
                if (ch != '"') {
                    field.append(ch);
                    continue;
                }
                // One character of look-ahead tells a doubled quote from the closing one.
                in.mark(1);
                int next = in.read();
                if (next == '"') {
                    field.append('"');
                } else {
                    // Text after the closing quote is added to the same field as unquoted text.
                    quoted = false;
                    in.reset();
                }
                continue;
            }
            // A quote starts quoting only at the start of a field; inside a field it is kept as
            // text.
            if (ch == '"' && fieldStart) {
                quoted = true;
                fieldStart = false;
                recordEmpty = false;
            } else if (ch == '\r' || ch == '\n') {
                if (ch == '\r') {
                    // CR LF counts as one line break, not two.
                    in.mark(1);
                    if (in.read() != '\n') {
                        in.reset();
                    }
                }
                endField(field, col, row);
                col = 0;
                row++;
                fieldStart = true;
                recordEmpty = true;
            } else if (separator.charAt(0) == ch && startsSeparator(in)) {
                endField(field, col, row);
                col++;
                fieldStart = true;
                recordEmpty = false;
            } else {
                field.append(ch);
                fieldStart = false;
                recordEmpty = false;
            }
        }
        // Writes the last record when the text does not end with a line break. A trailing break
        // adds nothing, and empty fields only move the column on.
        if (!recordEmpty || field.length() > 0) {
            endField(field, col, row);
        }
    }

    /** Whether the rest of a separator longer than one character follows, which is then read. */
    private boolean startsSeparator(Reader in) throws IOException {
        int rest = separator.length() - 1;
        if (rest == 0) {
            return true;
        }
        // The reader is buffered, so it can go back over up to rest characters.
        in.mark(rest);
        for (int i = 1; i <= rest; i++) {
            if (in.read() != separator.charAt(i)) {
                in.reset();
                return false;
            }
        }
        return true;
    }

    private void endField(StringBuilder field, int col, int row) throws IOException {
        if (field.length() > 0) {
            writeCell(col, row, field.toString());
            field.setLength(0);
        }
    }
}
