package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotTableList;
import com.tf.cvcalc.base.filter.ColorTables;
import com.tf.cvcalc.base.format.ColorPalette;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FontTable;
import com.tf.cvcalc.base.format.NumberFormatTable;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.ColorRef;
import com.tf.cvcalc.base.util.ExtendedColor;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.SaveFilter;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.BookOptions;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CellValue;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.ColorEntry;
import com.tf.cvcalc.doc.ColorScaleFormat;
import com.tf.cvcalc.doc.ConditionalFormat;
import com.tf.cvcalc.doc.DataBarFormat;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.ExternSheetTable;
import com.tf.cvcalc.doc.ExpressionFormat;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterCondition;
import com.tf.cvcalc.doc.FilterFormat;
import com.tf.cvcalc.doc.IconSetFormat;
import com.tf.cvcalc.doc.MergeTable;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.RowIterator;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.TextFilterItem;
import com.tf.cvcalc.doc.ThresholdEntry;
import com.tf.cvcalc.doc.Top10Filter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.io.TransactionalOutputStream;
import com.tf.io.XFUtil;
import com.tf.io.XFile;
import com.tf.ole.compound.CompoundStorage;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The XLS export: writes the workbook as a BIFF8 "Workbook" stream (globals, then one
 * substream per sheet) in an OLE2 compound file, with the pivot caches in their own streams.
 * Run by {@link #setOptions} and then {@link #save()}; the current row of the progress is the
 * sheet being written.
 */
public class XlsWriter extends ChunkedBiffWriter implements SaveFilter {

    private final XlsTypeMapper mapper;
    private Workbook book;
    private OutputStream output;
    private int currentRow;

    /** @param legacyLayout true selects the BIFF5/7 XF layout of {@link XlsTypeMapper} */
    public XlsWriter(boolean legacyLayout) {
        mapper = new XlsTypeMapper(legacyLayout);
        buffer = new byte[CHUNK_SIZE];
    }

    public Workbook getBook() {
        return book;
    }

    /** The converter from the model's format codes to BIFF codes. */
    XlsTypeMapper getConverter() {
        return mapper;
    }

    public void setOptions(FilterOptions options) throws IOException {
        book = options.getBook();
        // Output comes from the given stream, then the file, then the XFile; with none of them,
        // FilterException(3) is thrown.
        output = options.getOutputStream();
        if (output == null && options.getFile() != null) {
            output = new BufferedOutputStream(new FileOutputStream(options.getFile()));
        }
        if (output == null) {
            XFile xfile = options.getXFile();
            if (xfile == null) {
                throw new FilterException(3);
            }
            output = options.getOption("autoSave") != null ? XFUtil.getOutputStream(xfile)
                    : XFUtil.getSafeOutputStream(xfile);
        }
    }

    public boolean save() throws IOException {
        if (book == null) {
            throw new IllegalStateException("[XlsWriter] book has not been set. please call setOptions() first");
        }
        if (output == null) {
            throw new IllegalStateException("[XlsWriter] output stream has not been set. please call setOptions() first.");
        }
        if (book instanceof com.tf.calc.doc.CalcDocument) { // now meant for an XLS file: its sheets take BIFF8 bounds
            ((com.tf.calc.doc.CalcDocument) book).setXlsxMode(false);
        }
        try {
            CompoundStorage storage = new CompoundStorage();
            storage.writeStream(CompoundStorage.ROOT, "Workbook", writeWorkbook());
            if (book instanceof com.tf.calc.doc.CalcDocument) {
                new PivotCacheWriter(storage, (com.tf.calc.doc.CalcDocument) book).writeAllCaches();
            }
            storage.writeTo(output);
            if (output instanceof TransactionalOutputStream) {
                ((TransactionalOutputStream) output).commit();
            } else {
                output.close();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            // A transactional stream is rolled back, so the target keeps its old content.
            if (output instanceof TransactionalOutputStream) {
                ((TransactionalOutputStream) output).rollback();
            }
            throw e;
        }
    }

    public int getLastRow() {
        return Math.max(book.getSheetCount() - 1, 0);
    }

    public int getFirstColumn() {
        return 0;
    }

    public int getCurrentRow() {
        return currentRow;
    }

    /**
     * The formula bytes of the model without their 2-byte length header: the parsed tokens
     * followed by the array-constant data; null for no formula.
     */
    byte[] stripFormulaHeader(byte[] formula) {
        return formula == null || formula.length < 2 ? null
                : Arrays.copyOfRange(formula, 2, formula.length);
    }

    /** Writes a whole record, splitting a body of more than 8224 bytes over CONTINUE records. */
    void writeRecordData(short sid, byte[] body) throws IOException {
        startRecord(sid);
        writeBytes(body);
        flushRecord();
    }

    // ---------------------------------------------------------------- workbook stream

    /** The "Workbook" stream: the globals, then the sheets, with the sheet offsets patched in. */
    private byte[] writeWorkbook() throws IOException {
        initBuffer();
        int sheetCount = book.getSheetCount();
        BookOptions options = book.getOptions();
        writeRecordData((short) 0x0809, XlsFilterConstants.DEFAULT_PROPS_1);
        startRecord((short) 0x0042); // CODEPAGE: UTF-16
        writeShortValue(1200);
        flushRecord();
        startRecord((short) 0x003D); // WINDOW1
        writeShortValue(0);
        writeShortValue(0);
        writeShortValue(16384);
        writeShortValue(8192);
        writeShortValue((options.isShowHorizontalScroll() ? 0x08 : 0)
                | (options.isShowVerticalScroll() ? 0x10 : 0) | (options.isShowSheetTabs() ? 0x20 : 0));
        writeShortValue(book.getActiveSheetIndex());
        writeShortValue(book.getFirstVisibleTab());
        writeShortValue(1);
        writeShortValue(600);
        flushRecord();
        writeShortRecord(0x0022, options.isDate1904() ? 1 : 0); // DATEMODE
        writeShortRecord(0x000E, options.isFullPrecision() ? 1 : 0); // PRECISION
        writeFonts();
        writeFormats();
        new XfRecordWriter(mapper).writeRecords(this);
        for (byte[] style : XlsFilterConstants.ALIGNMENT_TEMPLATES) {
            writeRecordData((short) 0x0293, style);
        }
        writePalette();
        PivotCacheList caches = book instanceof com.tf.calc.doc.CalcDocument
                ? ((com.tf.calc.doc.CalcDocument) book).getPivotCaches() : null;
        for (int i = 0; caches != null && i < caches.size(); i++) {
            // ids from 1, as PivotCacheWriter names the cache streams
            new PivotTableWriter(this).write(caches.getCache(i), i + 1);
        }
        int[] plyPositions = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            CalcDocument sheet = book.getSheet(i);
            plyPositions[i] = getBuffer().size() + 4;
            startRecord((short) 0x0085); // BOUNDSHEET, the offset patched below
            writeInt(0);
            writeByteValue(sheet.getVisibility());
            writeByteValue(0);
            writeEncodedStringWithCount(sheet.getName(), getEncodingName(), 1);
            flushRecord();
        }
        writeLinks();
        writeNames();
        writeSharedStrings();
        writeEof();
        int[] sheetPositions = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            currentRow = i;
            sheetPositions[i] = getBuffer().size();
            writeSheet(book.getSheet(i), i);
        }
        byte[] data = getBuffer().toByteArray();
        for (int i = 0; i < sheetCount; i++) {
            for (int b = 0; b < 4; b++) {
                data[plyPositions[i] + b] = (byte) (sheetPositions[i] >> (8 * b));
            }
        }
        return data;
    }

    private void writeShortRecord(int sid, int value) throws IOException {
        startRecord((short) sid);
        writeShortValue(value);
        flushRecord();
    }

    private void writeEof() throws IOException {
        startRecord((short) 0x000A);
        flushRecord();
    }

    /** FONT records; at least four, since the style XFs refer to fonts 1 and 2. */
    private void writeFonts() throws IOException {
        FontTable fonts = book.getFontTable();
        for (int i = 0; i < Math.max(fonts.size(), 4); i++) {
            FontRecord font = fonts.get(i < fonts.size() ? i : 0);
            startRecord((short) 0x0031);
            writeShortValue(font.getHeight());
            writeShortValue((font.isItalic() ? 0x02 : 0) | (font.isStrikeout() ? 0x08 : 0));
            writeShortValue(mapper.mapColorIndex(font.getColorIndex()));
            writeShortValue(font.getBoldWeight());
            writeShortValue(font.getScript());
            // the model's underline codes are the BIFF ones
            writeByteValue(font.getUnderline());
            writeByteValue(font.getPitchFamily());
            writeByteValue(font.getCharSet());
            writeByteValue(0);
            writeEncodedStringWithCount(font.getName(), getEncodingName(), 1);
            flushRecord();
        }
    }

    /**
     * FORMAT records: the built-in currency and accounting formats, then the workbook's own
     * formats; the model's format ids are the BIFF ones.
     */
    private void writeFormats() throws IOException {
        NumberFormatTable formats = book.getFormatTable();
        List<Integer> ids = new ArrayList<>();
        for (byte id : XlsFilterConstants.OPERATOR_CODES) {
            ids.add((int) id);
        }
        for (int id : formats.getIds()) {
            if (id >= NumberFormatTable.FIRST_CUSTOM_ID) {
                ids.add(id);
            }
        }
        for (int id : ids) {
            if (formats.getFormat(id).getFormatId() != id) {
                continue; // a built-in id the table has no code for
            }
            startRecord((short) 0x041E);
            writeShortValue(id);
            writeEncodedStringWithCount(formats.getFormat(id).getFormatCode(), getEncodingName(), 2);
            flushRecord();
        }
    }

    /** PALETTE, only when the workbook changed a colour of the default palette. */
    private void writePalette() throws IOException {
        ColorPalette palette = book.getPalette();
        if (!palette.isModified()) {
            return;
        }
        startRecord((short) 0x0092);
        writeShortValue(56);
        for (int i = 0; i < 56; i++) {
            int rgb = palette.getColor(ColorTables.PALETTE_INDEXES[i]);
            writeByteValue(rgb >> 16);
            writeByteValue(rgb >> 8);
            writeByteValue(rgb);
            writeByteValue(0);
        }
        flushRecord();
    }

    /** SUPBOOK with its EXTERNNAMEs and cached cells (XCT, CRN) for each linked book, then EXTERNSHEET. */
    private void writeLinks() throws IOException {
        ExternalBook[] links = book.getExternalBooks().getLinks();
        for (ExternalBook link : links) {
            startRecord((short) 0x01AE);
            DefinedNameTable names = null;
            if (link.isSelfReference()) {
                writeShortValue(book.getSheetCount());
                writeShortValue(0x0401);
            } else if (link.isAddIn()) {
                writeShortValue(1);
                writeShortValue(0x3A01);
                names = link.isMacroLink() ? book.getMacroNames() : book.getAddInNames();
            } else {
                String[] sheets = link.getSheetNames();
                writeShortValue(sheets.length);
                int type = link.getPath() == null ? 0 : link.getPath().getPathType();
                String path = link.getPath() == null ? "" : link.getPath().getPath();
                writeEncodedStringWithCount(type == 0 ? path : "\u0001" + (char) type + path, getEncodingName(), 2);
                for (String sheet : sheets) {
                    writeEncodedStringWithCount(sheet == null ? "" : sheet, getEncodingName(), 2);
                }
                names = link.getDefinedNames();
            }
            flushRecord();
            for (int i = 0; names != null && i < names.size(); i++) {
                DefinedName name = names.get(i);
                startRecord((short) 0x0023);
                writeShortValue(0);
                writeShortValue(name.isGlobal() ? 0 : name.getSheetIndex() + 1);
                writeShortValue(0);
                writeEncodedStringWithCount(name.getName(), getEncodingName(), 1);
                // no definition: a #REF! error constant
                writeBytes(name.getFormula() != null ? name.getFormula() : new byte[] {2, 0, 0x1C, 0x17});
                flushRecord();
            }
            List<CalcDocument> cached = link.isExternalBook() ? link.getSheetDataList() : List.of();
            for (int i = 0; i < cached.size(); i++) {
                writeCachedCells(cached.get(i), i);
            }
        }
        ExternSheetTable xtis = book.getExternSheetTable();
        if (links.length > 0) {
            startRecord((short) 0x0017);
            writeShortValue(xtis.size());
            for (int i = 0; i < xtis.size(); i++) {
                Xti xti = xtis.get(i);
                writeShortValue(xti.getBookIndex());
                writeShortValue(xti.getFirstSheet());
                writeShortValue(xti.getLastSheet());
            }
            flushRecord();
        }
    }

    /**
     * XCT and the CRN records of the cached cell values of an external book's sheet: one CRN for
     * each run of adjacent non-blank cells of a row.
     */
    private void writeCachedCells(CalcDocument sheet, int index) throws IOException {
        ConstantArrayWriter crns = new ConstantArrayWriter(sheet.getName(), false);
        for (RowIterator rows = sheet.getRowIterator(); rows.hasNext();) {
            List<CellValue> run = new ArrayList<>();
            int last = -2;
            for (Map.Entry<Integer, Cell> e : rows.next().getCells().entrySet()) {
                Cell cell = e.getValue();
                if (!run.isEmpty() && (e.getKey() != last + 1 || cell.isEmpty())) {
                    crns.writeConstantArray(last, last - run.size() + 1, rows.getRowIndex(), run);
                    run.clear();
                }
                last = e.getKey();
                if (!cell.isEmpty()) {
                    run.add(cell.isNumeric() ? new CellValue(CellValue.TYPE_NUMBER, cell.getNumericValue())
                            : cell.isString() ? new CellValue(CellValue.TYPE_STRING, book.getString(cell.getStringIndex()))
                            : cell.isBoolean() ? new CellValue(CellValue.TYPE_BOOLEAN, cell.getBooleanValue())
                            : new CellValue(CellValue.TYPE_ERROR, cell.getErrorCode()));
                }
            }
            if (!run.isEmpty()) {
                crns.writeConstantArray(last, last - run.size() + 1, rows.getRowIndex(), run);
            }
        }
        startRecord((short) 0x0059);
        writeShortValue(crns.getRecordCount());
        writeShortValue(index);
        flushRecord();
        getBuffer().write(crns.toByteArray());
    }

    /** NAME records in the order of the name table, which tName tokens count in. */
    private void writeNames() throws IOException {
        DefinedNameTable names = book.getDefinedNames();
        for (int i = 0; i < names.size(); i++) {
            DefinedName name = names.get(i);
            String text = name.getStoredName();
            byte[] formula = name.getFormula();
            startRecord((short) 0x0018);
            writeShortValue(name.getFlags());
            writeByteValue(0);
            writeByteValue(text.length());
            writeShortValue(formula == null ? 0 : (formula[0] & 0xFF) | (formula[1] & 0xFF) << 8);
            writeShortValue(0);
            writeShortValue(name.isGlobal() ? 0 : name.getSheetIndex() + 1);
            writeInt(0);
            writeFormattedString(new RichText(text), getEncodingName(), 0, false);
            if (formula != null) {
                writeBytes(stripFormulaHeader(formula));
            }
            flushRecord();
        }
    }

    /**
     * SST: every shared string once, in index order, split over CONTINUE records as needed. The
     * total counts the cells that refer to the table (string values and string results, cached
     * cells of external books); with none, no string is written.
     */
    private void writeSharedStrings() throws IOException {
        List<CalcDocument> sheets = new ArrayList<>();
        for (int s = 0; s < book.getSheetCount(); s++) {
            sheets.add(book.getSheet(s));
        }
        for (ExternalBook link : book.getExternalBooks().getLinks()) {
            sheets.addAll(link.getSheetDataList());
        }
        int total = 0;
        for (CalcDocument sheet : sheets) {
            for (RowIterator rows = sheet.getRowIterator(); rows.hasNext();) {
                for (Cell cell : rows.next().getCells().values()) {
                    total += cell.isString() ? 1 : 0;
                }
            }
        }
        List<SharedString> strings = total == 0 ? List.of() : book.getSharedStrings();
        startRecord((short) 0x00FC);
        writeInt(total);
        writeInt(strings.size());
        for (SharedString string : strings) {
            Object runs = string.getRuns();
            writeText(new RichText(string.getText(), runs instanceof FormatRun[] ? (FormatRun[]) runs : null),
                    getEncodingName());
        }
        flushRecord();
    }

    // ---------------------------------------------------------------- sheet substream

    private void writeSheet(CalcDocument sheet, int index) throws IOException {
        writeRecordData((short) 0x0809, XlsFilterConstants.DEFAULT_PROPS_3);
        BookOptions options = book.getOptions();
        int calcMode = options.getCalcMode();
        writeShortRecord(0x000D, calcMode == BookOptions.CALC_AUTO_NO_TABLES ? -1 : calcMode);
        writeShortRecord(0x000C, options.getIterateCount());
        writeShortRecord(0x000F, options.isR1C1() ? 0 : 1);
        writeShortRecord(0x0011, options.isIterate() ? 1 : 0);
        startRecord((short) 0x0010); // DELTA
        writeDouble(options.getIterateDelta());
        flushRecord();
        PageSetup setup = sheet.getPageSetup();
        writeShortRecord(0x002A, setup.isPrintHeadings() ? 1 : 0);
        writeShortRecord(0x002B, setup.isPrintGridLines() ? 1 : 0);
        startRecord((short) 0x0225); // DEFAULTROWHEIGHT
        writeShortValue((sheet.isZeroHeight() ? 0x02 : 0)
                | (sheet.getDefaultRowHeight() != CalcDocument.DEFAULT_ROW_HEIGHT ? 0x01 : 0));
        writeShortValue(sheet.getDefaultRowHeight());
        flushRecord();
        writePageSetup(setup);
        ColumnModel columns = sheet.getColumnModel();
        writeShortRecord(0x0055, (columns.getDefaultWidth() - 5) / columns.getCharWidth());
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo info = columns.get(i);
            if (info.getStart() > 255) {
                break;
            }
            startRecord((short) 0x007D);
            writeShortValue(info.getStart());
            writeShortValue(Math.min(info.getLast(), 255));
            writeShortValue(info.getWidth() * 256 / columns.getCharWidth());
            writeShortValue(mapper.toXfIndex((short) info.getStyleIndex()));
            writeShortValue((info.isHidden() ? 0x01 : 0) | (info.isCustomWidth() ? 0x02 : 0)
                    | (info.isBestFit() ? 0x04 : 0) | info.getOutlineLevel() << 8
                    | (info.isCollapsed() ? 0x1000 : 0));
            writeShortValue(0);
            flushRecord();
        }
        writeAutoFilter(sheet);
        startRecord((short) 0x0200); // DIMENSIONS
        writeInt(sheet.getFirstRow());
        writeInt(Math.min(sheet.getLastRow(), sheet.getMaxRow()) + 1);
        writeShortValue(sheet.getFirstColumn());
        writeShortValue(Math.min(sheet.getLastColumn(), sheet.getMaxColumn()) + 1);
        writeShortValue(0);
        flushRecord();
        writeCells(sheet);
        if (sheet instanceof CalcSheet) {
            PivotTableList tables = ((CalcSheet) sheet).getPivotTables();
            for (int i = 0; i < tables.size(); i++) {
                new TableWriter(this).writePivotTable(tables.get(i));
            }
        }
        writeWindow(sheet, index);
        MergeTable merges = sheet.getMergeTable();
        for (int first = 0; first < merges.getCount(); first += 1026) {
            int count = Math.min(1026, merges.getCount() - first);
            startRecord((short) 0x00E5);
            writeShortValue(count);
            for (int i = first; i < first + count; i++) {
                writeRef8(merges.getMerge(i));
            }
            flushRecord();
        }
        if (sheet instanceof CalcSheet) {
            writeConditionalFormats((CalcSheet) sheet);
        }
        writeEof();
    }

    /**
     * The autofilter: FILTERMODE when a column filters, AUTOFILTERINFO, then an AUTOFILTER record
     * for each column that filters (a top-10 filter, or two DOPERs and the texts of the string
     * ones). Its range is the sheet's "_FilterDatabase" name, which the name table holds.
     */
    private void writeAutoFilter(CalcDocument sheet) throws IOException {
        AutoFilter filter = sheet.getAutoFilter();
        if (filter == null) {
            return;
        }
        List<Integer> filtered = new ArrayList<>();
        for (int i = 0; i < filter.getColumnCount(); i++) {
            if (filter.getColumn(i).isFiltered()) {
                filtered.add(i);
            }
        }
        if (!filtered.isEmpty()) {
            startRecord((short) 0x009B);
            flushRecord();
        }
        writeShortRecord(0x009D, filter.getColumnCount());
        for (int i : filtered) {
            FilterColumn column = filter.getColumn(i);
            Top10Filter top = column.getTop10Filter();
            startRecord((short) 0x009E);
            writeShortValue(i);
            if (top != null) {
                writeShortValue(0x10 | (top.isTop() ? 0x20 : 0) | (top.isPercent() ? 0x40 : 0) | top.getValue() << 7);
                writeRepeatedByte(20, 0);
                flushRecord();
                continue;
            }
            writeShortValue((column.isAnd() ? 0 : 1) | (column.hasValueFilter() ? 4 : 0));
            List<String> texts = new ArrayList<>();
            for (FilterCondition condition : new FilterCondition[] {column.getCondition1(), column.getCondition2()}) {
                if (condition == null) {
                    writeRepeatedByte(10, 0);
                    continue;
                }
                String text = condition.getValue().getText();
                Double number = null;
                try {
                    number = Double.valueOf(text);
                } catch (NumberFormatException e) {
                    // a text value
                }
                boolean blank = condition.getValue() == FilterCondition.BLANK;
                writeByteValue(blank ? 0x0C : condition.getValue() == FilterCondition.NOT_BLANK ? 0x0E
                        : number != null ? 4 : 6);
                writeByteValue(condition.getOperator());
                if (number != null) {
                    writeDouble(number);
                } else if (blank || condition.getValue() == FilterCondition.NOT_BLANK) {
                    writeRepeatedByte(8, 0);
                } else {
                    writeInt(0);
                    writeByteValue(text.length());
                    writeRepeatedByte(3, 0);
                    texts.add(text);
                }
            }
            for (String text : texts) {
                writeFormattedString(new RichText(text), getEncodingName(), 0, false);
            }
            flushRecord();
        }
    }

    /**
     * The conditional formats: a CONDFMT record and its CF records for each run of up to three
     * rules that compare the cell value or test a formula on the same ranges, with the
     * differential format of each as {@link XlsFormatWriter} writes it; then a CONDFMT12 record and
     * its CF12 record for each colour scale, data bar, icon set or top/bottom rule.
     */
    private void writeConditionalFormats(CalcSheet sheet) throws IOException {
        List<ExpressionFormat> rules = new ArrayList<>();
        List<ConditionalFormat> rules12 = new ArrayList<>();
        for (ConditionalFormat format : sheet.getConditionalFormats()) {
            if (format.getRegion() != null && format.getRegion().size() > 0) {
                if (format instanceof ExpressionFormat) {
                    rules.add((ExpressionFormat) format);
                } else {
                    rules12.add(format);
                }
            }
        }
        int id = 0;
        for (int first = 0, last; first < rules.size(); first = last, id++) {
            RangeList region = rules.get(first).getRegion();
            for (last = first + 1; last < rules.size() && last - first < 3
                    && region.equals(rules.get(last).getRegion()); last++) {
            }
            startRecord((short) 0x01B0);
            writeShortValue(last - first);
            writeShortValue(id << 1 | 1);
            writeRegion(region);
            flushRecord();
            for (int i = first; i < last; i++) {
                ExpressionFormat rule = rules.get(i);
                startRecord((short) 0x01B1);
                writeByteValue(rule.getOperator() < 0 ? 2 : 1);
                writeByteValue(rule.getOperator() + 1);
                writeRuleFormulas(rule, new XlsFormatWriter(this));
                flushRecord();
            }
        }
        for (ConditionalFormat rule : rules12) {
            startRecord((short) 0x0879);
            RecordWriteHelper.writeFrtHeader(this, 0x0879, 0, bounds(rule.getRegion()));
            writeShortValue(1);
            writeShortValue(id++ << 1 | 1);
            writeRegion(rule.getRegion());
            flushRecord();
            writeConditionalFormat12(rule);
        }
    }

    /** The formula lengths, the differential format, then the formulas of a CF or CF12 record. */
    private void writeRuleFormulas(ConditionalFormat rule, XlsFormatWriter formatWriter) throws IOException {
        byte[][] formulas = {rule.getFormula1(), rule.getFormula2()};
        for (byte[] formula : formulas) {
            writeShortValue(formula == null ? 0 : (formula[0] & 0xFF) | (formula[1] & 0xFF) << 8);
        }
        int format = rule.getFormatIndex();
        formatWriter.write(format < 0 ? null : book.getFormatPool().get(format));
        for (byte[] formula : formulas) {
            if (formula != null) {
                writeBytes(stripFormulaHeader(formula));
            }
        }
    }

    /**
     * CF12: the type (3 colour scale, 4 data bar, 5 top/bottom, 6 icon set), the formulas and the
     * DXFN12 format ({@link AutoFilterWriter}), the active formula, the options, then the part of
     * the type, its thresholds as {@link RecordWriteHelper#writeFilterItem} writes them.
     */
    private void writeConditionalFormat12(ConditionalFormat rule) throws IOException {
        startRecord((short) 0x087A);
        RecordWriteHelper.writeFrtHeader(this, 0x087A, 0, null);
        int type = rule.getType();
        writeByteValue(type == ConditionalFormat.COLOR_SCALE ? 3 : type == ConditionalFormat.DATA_BAR ? 4
                : type == ConditionalFormat.FILTER ? 5 : 6);
        writeByteValue(0);
        writeRuleFormulas(rule, new AutoFilterWriter(this));
        byte[] active = stripFormulaHeader(rule.getFormula3());
        writeShortValue(active == null ? 0 : (rule.getFormula3()[0] & 0xFF) | (rule.getFormula3()[1] & 0xFF) << 8);
        if (active != null) {
            writeBytes(active);
        }
        writeByteValue((rule.isStopIfTrue() ? 1 : 0) | (rule.isInCellDialog() ? 2 : 0));
        writeShortValue(rule.getPriority());
        writeShortValue(rule.getTemplate());
        writeByteValue(16);
        writeRepeatedByte(16, 0);
        if (rule instanceof FilterFormat) {
            FilterFormat filter = (FilterFormat) rule;
            writeShortValue(4);
            writeByteValue(0);
            writeByteValue((filter.isStringFilter() ? 1 : 0) | (filter.isAbove() ? 2 : 0));
            writeShortValue(filter.getFilterValue());
            flushRecord();
            return;
        }
        writeRepeatedByte(3, 0);
        if (rule instanceof ColorScaleFormat) {
            ColorScaleFormat scale = (ColorScaleFormat) rule;
            writeByteValue(scale.getThresholds().size());
            writeByteValue(scale.getColors().size());
            writeByteValue((scale.isPercent() ? 1 : 0) | (scale.isPercentString() ? 2 : 0));
            for (ThresholdEntry threshold : scale.getThresholds()) {
                RecordWriteHelper.writeFilterItem(this, threshold.getValue());
                writeDouble(threshold.getPosition());
            }
            for (ColorEntry color : scale.getColors()) {
                writeDouble(color.getPosition());
                writeFullColor(color.getColor());
            }
        } else if (rule instanceof DataBarFormat) {
            DataBarFormat bar = (DataBarFormat) rule;
            writeByteValue((bar.isRightToLeft() ? 1 : 0) | (bar.isShowValue() ? 2 : 0));
            writeByteValue(bar.getMinLength());
            writeByteValue(bar.getMaxLength());
            writeFullColor(bar.getColor());
            RecordWriteHelper.writeFilterItem(this, bar.getLowValue());
            RecordWriteHelper.writeFilterItem(this, bar.getHighValue());
        } else {
            IconSetFormat icons = (IconSetFormat) rule;
            writeByteValue(icons.getItems().size());
            writeByteValue(icons.getIconSet());
            writeByteValue((icons.isIconOnly() ? 1 : 0) | (icons.isReverse() ? 4 : 0));
            for (TextFilterItem item : icons.getItems()) {
                RecordWriteHelper.writeFilterItem(this, item.getValue());
                writeByteValue(item.isInclusive() ? 1 : 0);
                writeInt(0);
            }
        }
        flushRecord();
    }

    /** A CFColor: the kind, the value and the tint, as the rule's reader took them. */
    private void writeFullColor(ColorRef color) {
        writeInt(color.getType());
        writeInt(color.getValue());
        writeDouble(color instanceof ExtendedColor ? ((ExtendedColor) color).getTint() : 0);
    }

    /** The rectangle that holds the ranges. */
    private static CellRange bounds(RangeList region) {
        int[] b = {Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0};
        for (int i = 0; i < region.size(); i++) {
            CellRange range = region.get(i);
            b[0] = Math.min(b[0], range.getFirstRow());
            b[1] = Math.max(b[1], range.getLastRow());
            b[2] = Math.min(b[2], range.getFirstColumn());
            b[3] = Math.max(b[3], range.getLastColumn());
        }
        return new CellRange(b[0], b[2], b[1], b[3]);
    }

    /** The bounds of the ranges, then the ranges (a count and a Ref8U each). */
    private void writeRegion(RangeList region) {
        writeRef8(bounds(region));
        writeShortValue(region.size());
        for (int i = 0; i < region.size(); i++) {
            writeRef8(region.get(i));
        }
    }

    /** A Ref8U: first and last row, first and last column. */
    private void writeRef8(CellRange range) {
        writeShortValue(range.getFirstRow());
        writeShortValue(range.getLastRow());
        writeShortValue(range.getFirstColumn());
        writeShortValue(range.getLastColumn());
    }

    /** HEADER, FOOTER, HCENTER, VCENTER, the margins in inches and SETUP. */
    private void writePageSetup(PageSetup setup) throws IOException {
        String[] texts = {setup.getHeader().getCode(), setup.getFooter().getCode()};
        for (int i = 0; i < 2; i++) {
            startRecord((short) (0x0014 + i));
            if (texts[i] != null && !texts[i].isEmpty()) {
                writeEncodedStringWithCount(texts[i], getEncodingName(), 2);
            }
            flushRecord();
        }
        writeShortRecord(0x0083, setup.isHorizontallyCentered() ? 1 : 0);
        writeShortRecord(0x0084, setup.isVerticallyCentered() ? 1 : 0);
        double[] margins = {setup.getLeftMargin(), setup.getRightMargin(), setup.getTopMargin(),
            setup.getBottomMargin()};
        for (int i = 0; i < 4; i++) {
            startRecord((short) (0x0026 + i));
            writeDouble(UnitConverter.toInches(margins[i]));
            flushRecord();
        }
        startRecord((short) 0x00A1);
        writeShortValue(setup.getPaperSize());
        writeShortValue(setup.getScale());
        writeShortValue(setup.getFirstPageNumber());
        writeShortValue(setup.getFitWidth());
        writeShortValue(setup.getFitHeight());
        writeShortValue((setup.isOverThenDown() ? 0x01 : 0) | (setup.isLandscape() ? 0 : 0x02)
                | (setup.isBlackAndWhite() ? 0x08 : 0) | (setup.isDraft() ? 0x10 : 0)
                | (setup.getCommentPrintMode() != 0 ? 0x20 : 0)
                | (setup.getFirstPageNumber() != 1 ? 0x80 : 0)
                | (setup.getCommentPrintMode() == 2 ? 0x200 : 0) | setup.getErrorPrintMode() << 10);
        writeShortValue(600);
        writeShortValue(600);
        writeDouble(UnitConverter.toInches(setup.getHeaderMargin()));
        writeDouble(UnitConverter.toInches(setup.getFooterMargin()));
        writeShortValue(setup.getCopies());
        flushRecord();
    }

    /** The rows in blocks of 32: the ROW records of a block, then its cells; none past the BIFF8 bounds. */
    private void writeCells(CalcDocument sheet) throws IOException {
        List<Map.Entry<Integer, Row>> rows = new ArrayList<>();
        for (RowIterator it = sheet.getRowIterator(); it.hasNext();) {
            Row row = it.next();
            if (it.getRowIndex() <= sheet.getMaxRow()) {
                rows.add(Map.entry(it.getRowIndex(), row));
            }
        }
        for (int block = 0; block < rows.size(); block += 32) {
            List<Map.Entry<Integer, Row>> part = rows.subList(block, Math.min(block + 32, rows.size()));
            for (Map.Entry<Integer, Row> e : part) {
                Row row = e.getValue();
                startRecord((short) 0x0208);
                writeShortValue(e.getKey());
                writeShortValue(row.isPlain() ? 0 : row.getFirstColumn());
                writeShortValue(Math.min(row.getLastColumn(), sheet.getMaxColumn()) + 1);
                writeShortValue(row.getHeight());
                writeInt(0);
                writeShortValue(row.getFlags() | 0x100);
                writeShortValue(mapper.toXfIndex((short) row.getStyleIndex()) | row.getTextFlags());
                flushRecord();
            }
            for (Map.Entry<Integer, Row> e : part) {
                for (Map.Entry<Integer, Cell> c : e.getValue().getCells().entrySet()) {
                    if (c.getKey() <= sheet.getMaxColumn()) {
                        writeCell(sheet, e.getKey(), c.getKey(), c.getValue());
                    }
                }
            }
        }
    }

    private void writeCell(CalcDocument sheet, int row, int col, Cell cell) throws IOException {
        int type = cell.getType();
        int rk = type == Cell.TYPE_NUMBER ? toRk(cell.getNumericValue()) : 0;
        short sid = cell.isFormula() ? 0x0006 : type == Cell.TYPE_STRING ? 0x00FD
                : type == Cell.TYPE_NUMBER ? (rk != 0 ? (short) 0x027E : 0x0203)
                : type == Cell.TYPE_BLANK ? 0x0201 : (short) 0x0205;
        startRecord(sid);
        writeShortValue(row);
        writeShortValue(col);
        writeShortValue(mapper.toXfIndex((short) cell.getStyleIndex()));
        if (cell.isFormula()) {
            writeFormula(sheet, (FormulaCell) cell);
            return;
        }
        switch (sid) {
            case 0x00FD:
                writeInt(cell.getStringIndex());
                break;
            case 0x027E:
                writeInt(rk);
                break;
            case 0x0203:
                writeDouble(cell.getNumericValue());
                break;
            case 0x0205:
                writeByteValue(cell.isError() ? cell.getErrorCode() : cell.getBooleanValue() ? 1 : 0);
                writeByteValue(cell.isError() ? 1 : 0);
                break;
            default:
                break;
        }
        flushRecord();
    }

    /** The rest of a FORMULA record, then the ARRAY record of an array formula and the string result. */
    private void writeFormula(CalcDocument sheet, FormulaCell cell) throws IOException {
        if (cell.getType() == Cell.TYPE_NUMBER) {
            writeDouble(cell.getNumericValue());
        } else {
            // a non-number result: its kind (0 string, 1 boolean, 2 error, 3 empty) and value
            int kind = cell.isString() ? 0 : cell.isBoolean() ? 1 : cell.isError() ? 2 : 3;
            writeByteValue(kind);
            writeByteValue(0);
            writeByteValue(kind == 1 ? (cell.getBooleanValue() ? 1 : 0) : kind == 2 ? cell.getErrorCode() : 0);
            writeRepeatedByte(3, 0);
            writeShortValue(0xFFFF);
        }
        writeShortValue(cell.isAlwaysCalculate() ? FormulaCell.ALWAYS_CALCULATE : 0);
        writeInt(0);
        writeBytes(cell.getFormula() != null ? cell.getFormula() : new byte[2]);
        flushRecord();
        com.tf.calc.doc.ArrayFormula array = sheet.getArrayFormulas().getArrayFor(cell);
        if (array != null) {
            CellRange range = array.getRange();
            startRecord((short) 0x0221);
            writeShortValue(range.getFirstRow());
            writeShortValue(range.getLastRow());
            writeByteValue(range.getFirstColumn());
            writeByteValue(range.getLastColumn());
            writeShortValue(array.isAlwaysCalculate() ? 1 : 0);
            writeInt(0);
            writeBytes(array.getFormulaBytes());
            flushRecord();
        }
        if (cell.isString()) {
            startRecord((short) 0x0207);
            writeEncodedStringWithCount(book.getString(cell.getStringIndex()), getEncodingName(), 2);
            flushRecord();
        }
    }

    /**
     * The RK form of a number (an integer of 30 bits, or a double whose low 34 bits are zero),
     * or 0 when it has none.
     */
    private static int toRk(double value) {
        if (value == Math.rint(value) && value >= -0x20000000 && value < 0x20000000) {
            return (int) value << 2 | 0x02;
        }
        long bits = Double.doubleToLongBits(value);
        return (bits & 0x3FFFFFFFFL) == 0 ? (int) (bits >>> 32) & ~0x03 : 0;
    }

    /** WINDOW2, SCL, PANE and SELECTION. */
    private void writeWindow(CalcDocument sheet, int index) throws IOException {
        boolean active = index == book.getActiveSheetIndex();
        startRecord((short) 0x023E);
        writeShortValue((sheet.isShowFormulas() ? CalcDocument.SHOW_FORMULAS : 0)
                | (sheet.isShowGridlines() ? CalcDocument.SHOW_GRIDLINES : 0)
                | (sheet.isShowRowColHeaders() ? CalcDocument.SHOW_HEADERS : 0)
                | (sheet.isFrozen() ? CalcDocument.FROZEN : 0)
                | (sheet.isShowZeros() ? CalcDocument.SHOW_ZEROS : 0)
                | (sheet.getGridlineColorIndex() == 56 ? 0x20 : 0)
                | (sheet.isShowOutlineSymbols() ? CalcDocument.SHOW_OUTLINE : 0)
                | (sheet.isFrozenNoSplit() ? CalcDocument.FROZEN_NO_SPLIT : 0)
                | (sheet.isTabSelected() || active ? CalcDocument.SELECTED : 0)
                | (active ? 0x400 : 0)
                | (sheet.isPageBreakPreview() ? CalcDocument.PAGE_BREAK_PREVIEW : 0));
        writeShortValue(sheet.getTopRow());
        writeShortValue(sheet.getLeftColumn());
        writeInt(mapper.mapColorIndex(sheet.getGridlineColorIndex()));
        writeShortValue((int) Math.round(sheet.getZoomPageBreakPreview() * 100));
        writeShortValue((int) Math.round(sheet.getZoomNormal() * 100));
        writeInt(0);
        flushRecord();
        if (sheet.getZoom() != 100) {
            startRecord((short) 0x00A0);
            writeShortValue(sheet.getZoom());
            writeShortValue(100);
            flushRecord();
        }
        boolean split = sheet.getSplitRow() > 0 || sheet.getSplitColumn() > 0;
        if (split) {
            startRecord((short) 0x0041);
            writeShortValue(sheet.getSplitColumn());
            writeShortValue(sheet.getSplitRow());
            writeShortValue(sheet.getTopRowBottomPane());
            writeShortValue(sheet.getLeftColumnRightPane());
            writeShortValue(sheet.getActivePane());
            flushRecord();
        }
        RangeList selection = sheet.getSelection();
        startRecord((short) 0x001D);
        writeByteValue(split ? sheet.getActivePane() : 3);
        writeShortValue(sheet.getSheetSettings().getActiveRow());
        writeShortValue(sheet.getSheetSettings().getActiveColumn());
        writeShortValue(0);
        writeShortValue(selection.size());
        for (int i = 0; i < selection.size(); i++) {
            CellRange range = selection.get(i);
            writeShortValue(range.getFirstRow());
            writeShortValue(range.getLastRow());
            writeByteValue(Math.min(range.getFirstColumn(), 255));
            writeByteValue(Math.min(range.getLastColumn(), 255));
        }
        flushRecord();
    }
}
