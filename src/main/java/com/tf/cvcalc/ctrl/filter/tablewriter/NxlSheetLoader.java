package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.ctrl.filter.BaseChartFilter;
import com.tf.cvcalc.ctrl.filter.biff.DefinedNameRecord;
import com.tf.cvcalc.ctrl.filter.biff.ExternSheetRecord;
import com.tf.cvcalc.ctrl.filter.biff.FontRecord;
import com.tf.cvcalc.ctrl.filter.biff.FormatRecord;
import com.tf.cvcalc.ctrl.filter.biff.XfRecordParser;
import com.tf.cvcalc.ctrl.filter.biff.SupBookRecord;
import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.EncodedString;
import com.tf.cvcalc.doc.ExternalBookName;
import com.tf.cvcalc.doc.FormatRule;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.VirtualPath;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.FilterSettings;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The record loop of the widened ("NXL") workbook stream, the layout a SummaryInformation
 * property 0xFF of "8.x" marks. Records carry BIFF8 ids and fields; what differs from BIFF8:
 * <ul>
 * <li>the header is u16 type, u16 length; with bit 15 of the length set a u16 follows and the
 * length is (length &amp; 0x7FFF) + (that u16 &lt;&lt; 15); records are whole, no CONTINUE;</li>
 * <li>rows are i32, columns u16: a cell record starts i32 row, u16 column, u16 XF, MULRK and
 * MULBLANK i32 row, u16 first column;</li>
 * <li>strings keep their BIFF8 character count and option byte, but the characters are always
 * UTF-16, and option bit 0 marks rich-text runs (u16 count, then u16 position and u16 font
 * each, after the characters);</li>
 * <li>in formulas tRef holds i32 row and u16 column, tArea i32 first and last row and two u16
 * columns (the 3D forms the u16 extern sheet index first); the column words keep the BIFF8
 * relative bits 14 and 15. The other tokens are BIFF8's.</li>
 * </ul>
 * The globals come first, then one substream per BOUNDSHEET, in their order. This class stores
 * the sheets, cell values, shared strings, formats, links and defined names; formulas and
 * pivot caches and tables go to the hooks, which the subclass implements.
 */
public class NxlSheetLoader extends NxlStreamReader implements NxlParser {

    /**
     * Chart substreams nest their own BOF and EOF, so readChart counts depth instead of stopping
     * at the first EOF.
     */
    private static final int BOF = 0x0809, EOF = 0x000A;

    protected Workbook workbook;
    protected IStorage storage;
    protected FilterInput filterInput;
    /** The sheet being read. */
    protected CalcDocument sheet;
    /** The cell of the current FORMULA record, its format index and its raw 8-byte result. */
    protected int row, column, xfIndex;
    protected long cellValue;
    protected final TokenReader formulaParser;
    /** The widened layout has no earlier version. */
    protected boolean earlierVersion;
    /** The defined names of the NAME records; the workbook takes them after the globals. */
    protected final List<DefinedName> definedNames = new ArrayList<>();
    protected BaseChartFilter chartFilter;
    /** The drawing shapes of the current sheet by object id, which its charts belong to. */
    protected Map shapeMap = new HashMap();

    private final FilterSettings settings = new FilterSettings(false);
    private final HashMap fonts = new HashMap(), numberFormats = new HashMap(), cellFormats = new HashMap();
    private final List<DefinedNameRecord> nameRecords = new ArrayList<>();
    private final List<FormatRule> rules = new ArrayList<>();
    /**
     * The font and XF counters number the records in stream order; those numbers become the keys
     * of the maps above.
     */
    private int fontCount, xfCount, sheetCount, selectedTabs, recordCount;
    /** A hook read the record after its own, which the loop handles next. */
    private boolean pending;

    public NxlSheetLoader(Workbook workbook, IStorage storage, IStream stream, FilterInput filterInput) {
        super(stream);
        this.workbook = workbook;
        this.storage = storage;
        this.filterInput = filterInput;
        this.formulaParser = new TokenReader();
    }

    /** Reads the globals and then every sheet substream. */
    public void parse() throws IOException {
        if (filterInput != null && filterInput.getFilePath() != null) {
            workbook.setLocation(filterInput.getFilePath());
        }
        try {
            // Stays -1 until the first sheet BOF, so only a globals BOF (kind 0x0005) seen before
            // any sheet is read as globals.
            int sheetIndex = -1;
            while (nextRecord()) {
                if (recordType != BOF) {
                    continue;
                }
                // The version word is skipped; only the substream kind matters.
                readUShort();
                int kind = readUShort();
                if (sheetIndex < 0 && kind == 0x0005) {
                    readSubstream();
                    finishGlobals();
                } else if (++sheetIndex < workbook.getSheetCount()) {
                    selectSheet(sheetIndex);
                    startSheet(sheetIndex);
                    // Kind 0x0020 is a chart sheet, whose records are skipped.
                    if (kind == 0x0020) {
                        readChart();
                    } else {
                        readSubstream();
                    }
                }
            }
            finishLoad();
            finishRecord();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException("Loading failed: " + t, t);
        }
    }

    /** Makes the next record current, unless a hook did; false at the end of the stream. */
    private boolean nextRecord() throws IOException {
        // The hook has already made its following record current; reading again would lose that
        // record.
        if (pending) {
            pending = false;
            return true;
        }
        if (!hasMoreRecords()) {
            return false;
        }
        readRecord();
        return true;
    }

    @Override
    public void readRecord() throws IOException {
        super.readRecord();
        // Counts every record, including those a hook reads, so readSubstream can tell whether a
        // hook moved on.
        recordCount++;
    }

    /** The records of a substream up to its EOF; a record whose reader fails is logged and skipped. */
    private void readSubstream() throws IOException {
        // A nested BOF inside a sheet is an embedded chart, skipped whole by readChart.
        while (nextRecord() && recordType != EOF) {
            int type = recordType;
            int count = recordCount;
            try {
                if (type == BOF) {
                    readChart();
                } else {
                    dispatch(type);
                }
            } catch (IOException e) {
                // Stream errors end the load. Any other failure costs only this record, and the
                // loop goes on with the next header.
                throw e;
            } catch (Exception e) {
                DebugLog.error(DebugCategory.CALC, "Record 0x" + Integer.toHexString(type) + " not read: " + e, e);
            }
            // Only the FORMULA, SHRFMLA and ARRAY hooks may read ahead. When they did, the record
            // they left current is dispatched next rather than replaced.
            pending = recordCount != count && (type == 0x0006 || type == 0x04BC || type == 0x0221);
        }
    }

    /** A chart substream, whose BOF is current: its records are skipped. */
    private void readChart() throws IOException {
        createChartFilter();
        // The chart BOF is current at depth 0; the matching EOF takes depth to -1. For example
        // BOF, BOF, EOF, EOF gives 0, 1, 0, -1.
        for (int depth = 0; depth >= 0 && nextRecord(); ) {
            depth += recordType == BOF ? 1 : recordType == EOF ? -1 : 0;
        }
    }

    private void dispatch(int type) throws Exception {
        switch (type) {
            // ---- the hooks
            case 0x0006: readFormulaCell(); break;
            case 0x0207: readStringCell(); break;
            case 0x04BC: readSharedFormula(); break;
            case 0x0221: readArrayFormula(); break;
            case 0x0236: readDataTable(); break;
            case 0x00D5: readPivotCache(); break;
            case 0x00B0: readPivotTable(); break;
            case 0x0802: readPivotSkipped(); break;
            case 0x0803: skipCacheHeader(); break;
            case 0x0810: readPivotFields(); break;
            case 0x0864: readDispatchRecord(); break;
            // ---- globals
            case 0x0022: workbook.getOptions().setDateSystem(readUShort() == 1 ? DateUtil.DATE_1904 : DateUtil.DATE_1900); break;
            case 0x003D: readWindow1(); break;
            case 0x0085: readBoundSheet(); break;
            case 0x00FC: readSharedStrings(); break;
            case 0x0031: new FontRecord(this, fonts, fontCount++).parse(); break;
            case 0x041E: new FormatRecord(this, numberFormats).parse(); break;
            case 0x00E0: new XfRecordParser(this, cellFormats, xfCount++).parse(); break;
            case 0x0018: readName(); break;
            case 0x01AE: new SupBookRecord(this).parse(); break;
            case 0x0017: new ExternSheetRecord(this, sheetCount).parse(); break;
            // ---- cells
            case 0x00FD: readCell(); sheet.setStringCell(row, column, readInt(), xfIndex); break;
            // LABEL: the text is added to the shared strings, and the cell keeps the index that
            // call returns.
            case 0x0204: readCell(); sheet.setStringCell(row, column, workbook.addSharedString(readUnicodeString()), xfIndex); break;
            case 0x0203: readCell(); sheet.setNumberCell(row, column, readDouble(), xfIndex); break;
            case 0x027E: readCell(); sheet.setNumberCell(row, column, readRkValue(), xfIndex); break;
            case 0x0201: readCell(); sheet.setBlankCell(row, column, xfIndex); break;
            case 0x0205: readBoolErr(); break;
            // 0x00BD is MULRK, 0x00BE MULBLANK.
            case 0x00BD: case 0x00BE: readMultipleCells(type == 0x00BD); break;
            // Records without a reader are ignored. In the globals sheet is still null, so a cell
            // record there fails and is logged.
            default:
        }
    }

    // ---------------------------------------------------------------- globals

    private void readWindow1() {
        // The window position, size and option words (5 u16) come before the tab indexes.
        skip(10);
        workbook.setActiveSheetIndex(readUShort());
        workbook.setFirstVisibleTab(readUShort());
        selectedTabs = readUShort();
    }

    private void readBoundSheet() {
        // The substream offset is not used: sheets are matched to substreams by order.
        readInt();
        int visibility = readUByte() & 3;
        int type = readUByte();
        CalcDocument added = workbook.addSheet(readShortUnicodeString());
        added.setVisibility(visibility);
        // Type 2 (chart) and 1 are kept; any other type, such as 6, becomes 0.
        added.setSheetType(type == 2 ? 2 : type == 1 ? 1 : 0);
        // Counts the sheets so that later substreams index into them and EXTERNSHEET knows their
        // number.
        sheetCount++;
    }

    /** SST: the strings in order, so that a cell's index is the workbook's string index. */
    private void readSharedStrings() {
        // The total count is skipped; the i32 that follows is the number of unique strings stored.
        skip(4);
        int count = readInt();
        for (int i = 0; i < count; i++) {
            // Each string starts with its u16 character count.
            RichText text = readRichText(readUShort());
            workbook.addSharedString(text.getRuns() == null ? new SharedString(text.getText())
                    : new SharedString(text.getText(), text.getRuns()));
        }
    }

    private void readName() {
        DefinedNameRecord name = new DefinedNameRecord(this);
        name.parse();
        nameRecords.add(name);
    }

    /** The fonts, number formats and cell formats go to the workbook; the names are converted. */
    private void finishGlobals() {
        // Starts at 1, so font 0 of the workbook is never replaced.
        for (int i = 1; i < fontCount; i++) {
            workbook.getFontTable().set(i, (com.tf.cvcalc.base.format.FontRecord) fonts.get(i + ""));
        }
        for (Object id : numberFormats.keySet()) {
            workbook.getFormatTable().set(Integer.parseInt((String) id), (NumberFormat) numberFormats.get(id));
        }
        // Copies from 0 until the first index with no XF, so a gap ends the copy.
        for (int i = 0; cellFormats.containsKey(i + ""); i++) {
            workbook.getCellFormats().set(i, (CellFormat) cellFormats.get(i + ""));
        }
        for (DefinedNameRecord name : nameRecords) {
            // Resolved only here, after every BOUNDSHEET, SUPBOOK and EXTERNSHEET record of the
            // globals has been read.
            name.resolveFormula();
        }
        for (DefinedName name : definedNames) {
            workbook.getDefinedNames().add(name);
        }
    }

    /** The workbook's cell format index of an XF index, as {@link XfRecordParser} stores them. */
    protected int mapXfIndex(int xf) {
        // XF indexes 0 to 20, and any index with no stored format, map to 0. Otherwise the index
        // drops by 20: XF 25 gives 5 if format "5" is stored.
        return xf > 20 && cellFormats.containsKey((xf - 20) + "") ? xf - 20 : 0;
    }

    // ---------------------------------------------------------------- cells

    /** Row, column and format of a cell record. */
    private void readCell() {
        // The row is i32 here, not BIFF8's u16.
        row = readInt();
        column = readUShort();
        xfIndex = mapXfIndex(readUShort());
    }

    private void readBoolErr() {
        readCell();
        int value = readUByte();
        // The second byte is 0 for a boolean; any other value makes the first byte an error code.
        if (readUByte() == 0) {
            sheet.setBooleanCell(row, column, value != 0, xfIndex);
        } else {
            sheet.setErrorCell(row, column, (byte) value, xfIndex);
        }
    }

    /** MULRK or MULBLANK: cells in a row from the first column on, the last column at the end. */
    private void readMultipleCells(boolean numbers) {
        row = readInt();
        column = readUShort();
        // The trailing u16 last column is left out of the range. Each entry is an XF word and, for
        // MULRK, an RK value. A MULBLANK of 3 cells is 14 bytes long, and its 3 XF words lie in
        // bytes 6 to 11.
        for (int end = dataStart + getRecordLength() - 2; getPosition() < end; column++) {
            xfIndex = mapXfIndex(readUShort());
            if (numbers) {
                sheet.setNumberCell(row, column, readRkValue(), xfIndex);
            } else {
                sheet.setBlankCell(row, column, xfIndex);
            }
        }
    }

    // ---------------------------------------------------------------- hooks

    /** A sheet substream starts: {@link #sheet} becomes the sheet of the index. */
    protected void selectSheet(int index) {
        sheet = workbook.getSheet(index);
    }

    /** A sheet substream starts, after {@link #selectSheet}: the per-sheet state is dropped. */
    protected void startSheet(int sheetIndex) throws Throwable {
        // Shapes, chart reader and rules belong to one sheet and must not carry into the next.
        shapeMap = new HashMap();
        chartFilter = null;
        rules.clear();
    }

    /** FORMULA; the hook reads the record after it, which the loop handles next. */
    protected void readFormulaCell() throws Exception {
        // Reading the next record makes readSubstream set pending, so that record is still
        // dispatched.
        readRecord();
    }

    /** STRING: the text result of the formula before it. */
    protected void readStringCell() {
    }

    /** SHRFMLA; the hook reads the record after it. */
    protected void readSharedFormula() throws Exception {
        readRecord();
    }

    /** ARRAY; the hook reads the record after it. */
    protected void readArrayFormula() throws Exception {
        readRecord();
    }

    /** TABLE: a what-if data table. */
    protected void readDataTable() throws Exception {
    }

    /** SXIDSTM: a pivot cache; the hook reads its source records. */
    protected void readPivotCache() {
    }

    /** SXVIEW: a pivot table; the hook reads its records up to SXEX. */
    protected void readPivotTable() {
    }

    /** QSISXTAG: the query tag of the last pivot table. */
    protected void readPivotSkipped() {
    }

    /** DBQUERYEXT: the external-data extension of a pivot cache. */
    protected void skipCacheHeader() {
    }

    /** SXVIEWEX9: the extension of the last pivot table. */
    protected void readPivotFields() {
    }

    /** SXADDL: a pivot table or cache extension record. */
    protected void readDispatchRecord() {
    }

    /** A chart substream starts: the chart reader of the sheet is made. */
    protected void createChartFilter() {
    }

    /** A defined name of a NAME record; the workbook takes it after the globals. */
    public void addDefinedName(String name, byte[] tokens, int sheetIndex, int flags, boolean global) {
        definedNames.add(new DefinedName(workbook, name, tokens, sheetIndex, (short) flags, global));
    }

    /** After the last sheet: the subclass links its pivot sources. */
    protected void finishLoad() {
    }

    /** The last step of the load. */
    protected void finishRecord() {
        // An active index past the last sheet falls back to the first: with 3 sheets, index 5
        // becomes 0.
        if (workbook.getActiveSheetIndex() >= workbook.getSheetCount()) {
            workbook.setActiveSheetIndex(0);
        }
    }

    /** The pivot caches read, by their stream id; null if there are none. */
    public HashMap getPivotCaches() {
        return null;
    }

    // ---------------------------------------------------------------- NxlParser, RecordStream

    public int getSheetCount() {
        return sheetCount;
    }

    public int getActiveSheetIndex() {
        return workbook.getActiveSheetIndex();
    }

    public int getFirstVisibleSheet() {
        return workbook.getFirstVisibleTab();
    }

    /** The number of sheet tabs selected together. */
    public int getSelectedTab() {
        return selectedTabs;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public Workbook getDocument() {
        return workbook;
    }

    public CalcDocument getRecordContext() {
        return sheet;
    }

    /** The sheet being read. */
    public Object getSheetObject() {
        return sheet;
    }

    public FormulaParser getFormulaParser() {
        return formulaParser;
    }

    public FilterSettings getFilterSettings() {
        return settings;
    }

    public boolean isAtEnd() {
        return getPosition() >= getRecordEnd();
    }

    /** Where the data of the current record starts: after its 4- or 6-byte header. */
    public int getDataStart() {
        // The header is 6 bytes when bit 15 of the length word is set, 4 otherwise.
        return dataStart;
    }

    public int getRecordEnd() {
        return dataStart + getRecordLength();
    }

    public boolean isLegacyFormat() {
        return false;
    }

    /** Strings of the widened layout are always UTF-16. */
    public boolean isUnicodeString() {
        return true;
    }

    public int readRow() {
        return readInt();
    }

    public int readColumn() {
        return readUShort();
    }

    public int peekShort(int offset) {
        return readUShortAt(offset);
    }

    /** A STRING record's text: the option byte, then the characters. */
    public String readUnicodeStringOfLength(int cch) {
        return readUnicodeString(cch);
    }

    public String readByteStringOfLength(int cch) {
        return readByteString(cch);
    }

    public String readShortUnicodeString() {
        // A u8 character count, as in BOUNDSHEET.
        return readUnicodeString(readUByte());
    }

    public String readByteString() {
        return readByteString(readUByte());
    }

    /** cch characters whose option byte was read; they are UTF-16 whatever the option says. */
    public EncodedString readString(boolean wide, int cch) {
        // The wide flag is ignored: cch 3 reads 6 bytes.
        byte[] bytes = readBytes(2 * cch);
        return new EncodedString(new String(bytes, StandardCharsets.UTF_16LE), bytes);
    }

    public String readUtf16(int byteCount) {
        return new String(readBytes(byteCount), StandardCharsets.UTF_16LE);
    }

    public VirtualPath readVirtualPath(int cch, int options) {
        // The options are not used.
        return new VirtualPath(readChars(cch));
    }

    public ExternalBookName readBookName(int cch) {
        return new ExternalBookName(readByteString(cch));
    }

    /** Conditional formats are not read from this layout: the list stays empty. */
    public List<FormatRule> getRules() {
        return rules;
    }

    public void setRuleIndex(int index) {
    }

    public void setRuleKey(int key) {
    }

    /** Reads the widened formula tokens of the current record into the model's token form. */
    public class TokenReader extends FormulaParser {

        TokenReader() {
            super(NxlSheetLoader.this.workbook, false);
        }

        /** The formula at the position (its 2-byte token length first) to the end of the record. */
        public byte[] readTokens(int dataStart, int pos, int recordLength) {
            // Everything from pos to the end of the record, the token length word included, goes
            // to parse.
            byte[] bytes = readBytes(dataStart + recordLength - pos);
            return parse(bytes, 0, bytes.length);
        }

        /**
         * Array constants of the widened layout (i32 last column and row index, 2 bytes, values
         * whose strings have an i32 length) become BIFF8 ones; other data is copied.
         */
        @Override
        protected void copyExtraData(String extras, int end) {
            FormulaTableFilterWriter arrays = new FormulaTableFilterWriter(workbook);
            // Each leading 'A' in extras is one array constant. Conversion stops at the first
            // other mark or at a failed conversion, and the rest is copied by super.
            for (int i = 0; i < extras.length() && extras.charAt(i) == 'A'; i++) {
                byte[] array = arrays.convert(data, position, end - position);
                if (array == null) {
                    break;
                }
                write(array);
                position = arrays.getPosition();
            }
            super.copyExtraData(extras, end);
        }

        @Override
        protected void parseRef() {
            if (is3D()) {
                setSheetReference((short) readWord());
            }
            // The row is two words, low word first: 0x0005 then 0x0001 gives row 65541.
            int row = readWord() | readWord() << 16;
            int col = readWord();
            // Bit 15 of the column word marks the row relative, bit 14 the column; the low 14 bits
            // hold the column, up to 16383.
            setRow(row, col >> 15 & 1);
            setColumn(col & 0x3FFF, col >> 14 & 1);
        }

        @Override
        protected void parseArea() {
            if (is3D()) {
                setSheetReference((short) readWord());
            }
            int row1 = readWord() | readWord() << 16;
            int row2 = readWord() | readWord() << 16;
            int col1 = readWord();
            int col2 = readWord();
            // The relative bit of each row sits in the column word of the same corner.
            setRowRange(row1, col1 >> 15 & 1, row2, col2 >> 15 & 1);
            setColumnRange(col1 & 0x3FFF, col1 >> 14 & 1, col2 & 0x3FFF, col2 >> 14 & 1);
        }
    }
}
