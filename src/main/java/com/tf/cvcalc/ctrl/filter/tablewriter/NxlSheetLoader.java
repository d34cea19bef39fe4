package com.tf.cvcalc.ctrl.filter.tablewriter;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.BaseChartFilter;
import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellRecord;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The record loop of the widened ("NXL") workbook stream, the layout a SummaryInformation
 * property 0xFF of "8.x" marks. Records carry BIFF8 ids; what differs from BIFF8:
 * <ul>
 * <li>the header is u16 type, u16 length; with bit 15 of the length set a u16 follows and the
 * length is (length &amp; 0x7FFF) + (that u16 &lt;&lt; 15); records are whole, no CONTINUE;</li>
 * <li>rows are i32, columns u16 (cells: i32 row, u16 column, u16 XF; MULRK/MULBLANK i32 row);</li>
 * <li>strings keep their BIFF8 count and option byte but their characters are always UTF-16, and
 * option bit 0 marks rich-text runs (u16 count, then u16 position and u16 font each);</li>
 * <li>in formulas tRef holds i32 row + u16 column, tArea i32 first and last row + two u16
 * columns (3D forms with the u16 extern sheet index first); the column word keeps the BIFF8
 * relative bits 14 and 15. Other tokens are BIFF8 ones.</li>
 * </ul>
 * The globals come first, then one substream per BOUNDSHEET in order. The subclass reads formulas,
 * pivot caches and pivot tables through the hooks; this class reads the sheets, cell values,
 * shared strings and defined names.
 */
public class NxlSheetLoader extends NxlStreamReader implements NxlParser {

    private static final int BOF = 0x0809, EOF = 0x000A, BOUNDSHEET = 0x0085, SST = 0x00FC,
            NAME = 0x0018, WINDOW1 = 0x003D, DATEMODE = 0x0022, LABELSST = 0x00FD, LABEL = 0x0204,
            NUMBER = 0x0203, RK = 0x027E, MULRK = 0x00BD, BLANK = 0x0201, MULBLANK = 0x00BE,
            BOOLERR = 0x0205, FORMULA = 0x0006, STRING = 0x0207, SHRFMLA = 0x04BC, ARRAY = 0x0221,
            TABLE = 0x0236, SXIDSTM = 0x00D5, SXVIEW = 0x00B0;

    protected Workbook workbook;
    protected IStorage storage;
    protected FilterInput filterInput;
    /** The sheet being read. */
    protected CalcDocument sheet;
    /** The cell of the current cell record, its mapped XF and, for FORMULA, its raw result. */
    protected int row, column, xfIndex;
    protected long formulaType;
    protected final TokenReader formulaParser;
    protected final XfMap styles = new XfMap();
    /** The widened layout has no earlier version. */
    protected boolean earlierVersion = false;
    /** The defined names of the NAME records, added to the workbook at the end of the globals. */
    protected final List<DefinedName> streams = new ArrayList<>();
    protected BaseChartFilter chartFilter;
    /** The shapes of the sheet by object id, handed to the chart filter. */
    protected Map filterSettings = new HashMap();

    private int sheetCount;
    private int activeSheet, firstVisibleSheet, selectedTabs;
    /** The record the last hook read ahead, still to be dispatched. */
    private boolean pending;

    public NxlSheetLoader(Workbook workbook, IStorage storage, IStream stream, FilterInput filterInput) {
        super(stream);
        this.workbook = workbook;
        this.storage = storage;
        this.filterInput = filterInput;
        this.formulaParser = new TokenReader();
    }

    /** Reads the globals and every sheet substream. */
    public void parse() throws IOException {
        try {
            boolean globals = false;
            int substream = 0;
            while (nextRecord()) {
                if (recordType != BOF) {
                    continue;
                }
                readUShort();
                int type = readUShort();
                if (type == 0x0005 && !globals) {
                    readGlobals();
                    globals = true;
                } else {
                    readSubstream(substream++, type);
                }
            }
            finishLoad();
            finishRecord();
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t.getMessage(), t);
        }
    }

    /** The next record: the one a hook read ahead, else a new one; false at the stream end. */
    private boolean nextRecord() throws IOException {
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

    private void readGlobals() throws Exception {
        while (nextRecord() && recordType != EOF) {
            switch (recordType) {
                case BOUNDSHEET:
                    readInt();
                    int state = readUByte();
                    readUByte();
                    workbook.addSheet(readShortRichString()).setVisibility(state & 3);
                    sheetCount++;
                    break;
                case SST:
                    readInt();
                    int count = readInt();
                    for (int i = 0; i < count; i++) {
                        int cch = readUShort();
                        RichText text = readRichText(cch, readUByte());
                        workbook.addSharedString(text.getRuns() == null ? new SharedString(text.getText())
                                : new SharedString(text.getText(), text.getRuns()));
                    }
                    break;
                case NAME:
                    readName();
                    break;
                case WINDOW1:
                    skip(10);
                    activeSheet = readUShort();
                    firstVisibleSheet = readUShort();
                    selectedTabs = readUShort();
                    break;
                case DATEMODE:
                    workbook.getOptions().setDateSystem(readUShort());
                    break;
                case SXIDSTM:
                    readPivotCache();
                    break;
                default:
                    break;
            }
        }
        for (DefinedName name : streams) {
            workbook.getDefinedNames().add(name);
        }
    }

    /** NAME: BIFF8 fields, the name in UTF-16, widened formula tokens. */
    private void readName() {
        int flags = readUShort();
        readUByte();
        int cch = readUByte();
        int cce = readUShort();
        readUShort();
        int itab = readUShort();
        skip(4);
        String name = readRichString(cch, readUByte());
        byte[] tokens = formulaParser.readFormula(cce);
        addStream(name, tokens, itab - 1, flags, itab == 0);
    }

    private void readSubstream(int index, int type) throws Throwable {
        if (type != 0x0010 || index >= workbook.getSheetCount()) {
            while (nextRecord() && recordType != EOF) {
                // a chart or macro sheet: not read
            }
            return;
        }
        selectSheet(index);
        startSheet(index);
        while (nextRecord() && recordType != EOF) {
            readSheetRecord();
        }
    }

    private void readSheetRecord() throws Exception {
        switch (recordType) {
            case LABELSST:
                readCell();
                sheet.setStringCell(row, column, readInt(), xfIndex);
                break;
            case LABEL:
                readCell();
                int cch = readUShort();
                sheet.setStringCell(row, column, workbook.addSharedString(readRichString(cch, readUByte())), xfIndex);
                break;
            case NUMBER:
                readCell();
                sheet.setNumberCell(row, column, readDouble(), xfIndex);
                break;
            case RK:
                readCell();
                sheet.setNumberCell(row, column, readRkNumber(), xfIndex);
                break;
            case BOOLERR:
                readCell();
                int value = readUByte();
                if (readUByte() == 0) {
                    sheet.setBooleanCell(row, column, value != 0, xfIndex);
                } else {
                    sheet.setErrorCell(row, column, (byte) value, xfIndex);
                }
                break;
            case BLANK:
                readCell();
                sheet.setBlankCell(row, column, xfIndex);
                readBlank();
                break;
            case MULRK:
            case MULBLANK:
                row = readInt();
                column = readUShort();
                int last = (getRecordLength() - 8) / (recordType == MULRK ? 6 : 2) + column - 1;
                for (; column <= last; column++) {
                    xfIndex = styles.getXfIndex((short) readUShort());
                    if (recordType == MULRK) {
                        sheet.setNumberCell(row, column, readRkNumber(), xfIndex);
                    } else {
                        sheet.setBlankCell(row, column, xfIndex);
                    }
                }
                break;
            case FORMULA:
                readFormulaCell();
                pending = true;
                break;
            case STRING:
                readStringCell();
                break;
            case SHRFMLA:
                readSharedFormula();
                pending = true;
                break;
            case ARRAY:
                readPivotRecord();
                pending = true;
                break;
            case TABLE:
                readPivotCacheRange();
                break;
            case SXVIEW:
                readPivotTable();
                break;
            default:
                break;
        }
    }

    /** Row, column and XF of a cell record. */
    private void readCell() {
        row = readInt();
        column = readUShort();
        xfIndex = styles.getXfIndex((short) readUShort());
    }

    // ---------------------------------------------------------------- hooks

    /** A sheet substream starts: {@link #sheet} becomes the sheet at the index. */
    protected void selectSheet(int index) {
        sheet = workbook.getSheet(index);
    }

    /** A sheet substream starts, after {@link #selectSheet}; state of the last sheet is dropped. */
    protected void startSheet(int sheetIndex) throws Throwable {
    }

    /** FORMULA; the hook reads the next record, which the loop then dispatches. */
    protected void readFormulaCell() throws Exception {
        readRecord();
    }

    /** STRING, the text result of the last formula. */
    protected void readStringCell() {
    }

    /** BLANK, after the cell is set. */
    protected void readBlank() {
    }

    /** SHRFMLA; the hook reads the next record. */
    protected void readSharedFormula() throws Exception {
        readRecord();
    }

    /** ARRAY; the hook reads the next record. */
    protected void readPivotRecord() throws Exception {
        readRecord();
    }

    /** TABLE, a what-if data table. */
    protected void readPivotCacheRange() throws Exception {
    }

    /** SXIDSTM in the globals: the hook reads the cache source records after it. */
    protected void readPivotCache() {
    }

    /** SXVIEW: the hook reads the pivot table records after it. */
    protected void readPivotTable() {
    }

    /** A defined name of a NAME record. */
    public void addStream(String name, byte[] tokens, int sheetIndex, int flags, boolean global) {
        streams.add(new DefinedName(workbook, name, tokens, sheetIndex, (short) flags, global));
    }

    /** All substreams are read; pivot sources are resolved here. */
    protected void finishLoad() {
    }

    /** The very end of the load: the workbook takes the window settings. */
    protected void finishRecord() {
        if (activeSheet < workbook.getSheetCount()) {
            workbook.setActiveSheetIndex(activeSheet);
        }
        workbook.setFirstVisibleTab(firstVisibleSheet);
    }

    protected void createChartFilter() {
    }

    protected CellRecord createRecord(int type) {
        return null;
    }

    /** The pivot caches read, by their stream id; null if there are none. */
    public HashMap getNameMap() {
        return null;
    }

    // ---------------------------------------------------------------- accessors

    public int getSheetCount() {
        return sheetCount;
    }

    public int getActiveSheetIndex() {
        return activeSheet;
    }

    public int getFirstVisibleSheet() {
        return firstVisibleSheet;
    }

    public int getSelectedTab() {
        return selectedTabs;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /** The sheet being read. */
    public Object getSheetObject() {
        return sheet;
    }

    /** Strings of the widened layout are always UTF-16. */
    public boolean isUnicodeString() {
        return true;
    }

    /** A STRING record's text: the option byte, then the characters. */
    public String readUnicodeStringOfLength(int cch) {
        return readRichString(cch, readUByte());
    }

    public String readByteStringOfLength(int cch) {
        return readString(cch);
    }

    /** The record offset where the current record's data starts (after its header). */
    public int getDataStart() {
        return dataStart;
    }

    /**
     * The file XF index of a cell mapped to the index of the workbook's cell format.
     */
    public class XfMap {
        public int getXfIndex(short xf) {
            return xf;
        }
    }

    /** Reads the widened formula tokens of the current record into the model's token form. */
    public class TokenReader extends FormulaParser {

        TokenReader() {
            super(NxlSheetLoader.this.workbook, false);
        }

        /** The tokens from the position (their 2-byte length) to the end of the record. */
        public byte[] readTokens(int dataStart, int pos, int recordLength) {
            byte[] bytes = readBytes(dataStart + recordLength - pos);
            return parse(bytes, 0, bytes.length);
        }

        /** cce bytes of tokens at the position; a NAME keeps its array data after its strings. */
        byte[] readFormula(int cce) {
            byte[] bytes = readBytes(cce);
            return convert(bytes, 0, bytes.length, cce, 0);
        }

        @Override
        protected void parseRef() {
            if (is3D()) {
                setSheetReference((short) readWord());
            }
            int row = readWord() | readWord() << 16;
            int col = readWord();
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
            setRowRange(row1, col1 >> 15 & 1, row2, col2 >> 15 & 1);
            setColumnRange(col1 & 0x3FFF, col1 >> 14 & 1, col2 & 0x3FFF, col2 >> 14 & 1);
        }
    }
}
