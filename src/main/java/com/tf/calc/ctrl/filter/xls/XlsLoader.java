/*
 * Reads XLS records into the Calc document model on top of CVXlsLoader: formula cells with their
 * cached results, shared and array formulas, data tables, defined names, and pivot caches and
 * views. The cell state that readFormulaCell sets (row, column, value, flags, XF index and parsed
 * tokens) stays in fields, and readStringCell and applyPendingImage reuse it, so they must follow
 * the formula record they belong to. Shared formulas collect per sheet in imageStore, which
 * startSheet clears. Pivot work has three entry points: readPivotViewStream registers caches by
 * stream id, finishPivotRead resolves their sources, and loadSxDatabases fills each cache from its
 * stream and then links table fields to cache fields.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.filter.ChartFilter;
import com.tf.calc.ctrl.filter.biff.BiffPivotImporter;
import com.tf.calc.ctrl.filter.biff.PivotTableRecordReader;
import com.tf.calc.ctrl.filter.biff.PivotViewRecordReader;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.CalcCellRecord;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.pivot.ConsolidationSource;
import com.tf.calc.doc.pivot.DefinedNameSource;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotColumnField;
import com.tf.calc.doc.pivot.PivotField;
import com.tf.calc.doc.pivot.PivotCacheString;
import com.tf.calc.doc.pivot.PivotSource;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotTableField;
import com.tf.calc.doc.pivot.PivotTableList;
import com.tf.calc.doc.pivot.SheetRangeSource;
import com.tf.calc.doc.pivot.SourceReference;
import com.tf.calc.doc.pivot.WorksheetSource;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.RecordReader;
import com.tf.cvcalc.ctrl.filter.biff.DispatchRecord;
import com.tf.cvcalc.ctrl.filter.biff.PivotFieldRecord;
import com.tf.cvcalc.ctrl.filter.biff.PivotSkippedRecord;
import com.tf.cvcalc.ctrl.filter.xls.CVXlsLoader;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.CellRecord;
import com.tf.cvcalc.doc.CellValues;
import com.tf.cvcalc.doc.DataTable;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.ExternalBookList;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.FormulaList;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetCellRange;
import com.tf.cvcalc.doc.SheetRef;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.formula.FormulaRelocator;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class XlsLoader extends CVXlsLoader {
    /**
     * Kept in step with currentSheet by setSheetIndex.
     */
    protected int sheetIndex;
    protected FormulaCell currentCell;
    /**
     * Tokens of the last formula record, or null when parsing failed; readStringCell reuses them.
     */
    private byte[] formulaBytes;
    private int formulaFlags;
    /**
     * Range of the last array formula read, tied to the sheet it was read on.
     */
    private SheetCellRange sharedFormula;
    short formatIndex;
    short protectionFlags;
    /**
     * Counts formula records that carry the 1 byte checked in readFormulaCell.
     */
    int sharedCount;
    /**
     * Shared formulas of the current sheet; created on first use and dropped by startSheet.
     */
    private FormulaList imageStore;
    int skipCount;
    int ignoredFlags;
    /**
     * Sum of the byte that comes just before the tokens in each shared-formula record.
     */
    int rowHeightSum;
    /**
     * Caches keyed by the stream id read in readPivotViewStream; the LinkedHashMap keeps them in
     * reading order, and null means none were read.
     */
    private HashMap pivotCaches;
    /**
     * Pivot view from the latest readPivotTable; readPivotFieldsRecord parses into it.
     */
    PivotTable pivotSummary;

    public XlsLoader(Workbook book) {
        super(book);

        this.sharedCount = 0;
        this.skipCount = 0;
        this.ignoredFlags = 0;
        this.rowHeightSum = 0;

    }

    /**
     * The index and currentSheet change together, so later cell reads land on sheet index.
     */
    protected void setSheetIndex(int index) {
        sheetIndex = index;
        currentSheet = workbook.getSheet(index);
    }

    /**
     * Field order is row, column, XF index, 8-byte cached value, option flags, two more shorts,
     * then the token bytes; bit 3 of the flags (value 8) asks for a shared formula lookup.
     */
    protected void readFormulaCell() throws Exception {
        currentRow = readRow();
        currentColumn = readColumn();

        int xf = readUShort();
        cellValue = readLong();
        formulaFlags = readUShort();
        int needImage = (formulaFlags & 8) >> 3 == 1 ? 1 : 0;

        formatIndex = (short) readUShort();
        protectionFlags = (short) readUShort();
        // A peek, not a read: a 1 two bytes past the current position also asks for the lookup and
        // is counted in sharedCount.
        if (data[getPosition() + 2] == 1) {
            needImage = 1;
            ++sharedCount;
        }
        // Cleared first so a parse failure leaves null rather than the previous cell's tokens; the
        // error is only logged.
        formulaBytes = null;
        try {
            formulaBytes = formulaReader.parse(getData(), getPosition(), getRemaining());
        } catch (Exception ex) {
            DebugLog.error(DebugCategory.CALC, ex.getMessage(), ex);
        }

        cellXfIndex = mapXfIndex(xf);
        // The next record is read now, so getRecordType below refers to that record.
        readRecord();

        // A result of value type 2 creates no cell here; readStringCell builds that cell later
        // from the saved tokens, flags and XF index.
        if (CellValues.typeOf(cellValue) != 2) {
            currentSheet.setFormulaCell(currentRow, currentColumn, formulaBytes, cellValue, (byte) formulaFlags,
                    (short) cellXfIndex);
            currentCell = (FormulaCell) currentSheet.getCell(currentRow, currentColumn);
        }

        if (needImage != 0) {
            // Skipped when the next record has type 545; otherwise a covering shared formula
            // replaces the tokens just set.
            if (getRecordType() != 545) {
                applyPendingImage();
            }
        }

    }

    private boolean isSharedRangeCell(FormulaCell cell) {
        if ((this.sharedFormula != null)
                && (this.sharedFormula.getSheetIndex(this.workbook) == cell.getSheetIndex())
                && (this.sharedFormula.contains(cell.getRow(), cell.getColumn()))) {
            return true;
        }
        return false;
    }

    protected void readStringCell() {
        // The length is an unsigned short; legacy files store 8-bit characters and the others
        // Unicode.
        String text = isLegacyFormat() ? readByteString(readUShort()) : readUnicodeString(readUShort());

        currentSheet.setStringFormulaCell(currentRow, currentColumn, formulaBytes, text, (byte) formulaFlags,
                (short) cellXfIndex);
        currentCell = (FormulaCell) currentSheet.getCell(currentRow, currentColumn);
    }

    protected void readEmptyCell() {
    }

    /**
     * The range holds rows as unsigned shorts and columns as single bytes, followed by one skipped
     * byte and one byte added to rowHeightSum before the tokens.
     */
    protected void readSharedFormula() throws Exception {
        if (imageStore == null) {
            imageStore = new FormulaList();
        }

        int firstRow = readUShort();
        int lastRow = readUShort();

        int firstCol = readUByte();
        int lastCol = readUByte();
        readUByte();

        rowHeightSum += readUByte();

        byte[] data = formulaReader.parse(getData(), getPosition(), getRemaining());

        CellRange range = new CellRange(firstRow, firstCol, lastRow, lastCol);
        SharedFormula image = new SharedFormula(range, data);
        imageStore.add(image);

        // Applied at once to the cell at currentRow and currentColumn, the position left by the
        // previous cell record.
        applyPendingImage();

        readRecord();
    }

    private void applyPendingImage() {
        if (imageStore == null) {
            return;
        }

        // Only a shared formula whose range covers the current cell counts; when there is none,
        // the cell keeps its own tokens.
        SharedFormula image = imageStore.find(currentRow, currentColumn);
        if (image != null) {
            byte[] bytes = image.getTokens();
            // Relocation gets a copy, so whatever it does to its input leaves the stored tokens as
            // read for the other cells of the range.
            byte[] copy = new byte[bytes.length];
            System.arraycopy(bytes, 0, copy, 0, bytes.length);

            formulaBytes = FormulaRelocator.relocate(getWorkbook(), copy, currentRow, currentColumn);
            currentSheet.setFormulaCell(currentRow, currentColumn, formulaBytes, cellValue, (byte) formulaFlags,
                    (short) cellXfIndex);
            currentCell = (FormulaCell) currentSheet.getCell(currentRow, currentColumn);
        }
    }

    protected void readDataTable() throws Exception {
        int firstRow = readUShort();
        int lastRow = readUShort();
        int firstCol = readUByte();
        int lastCol = readUByte();

        // Bit 0 and bit 1 become flags and bits 2-3 the mode; for example, options 13 gives true,
        // false and mode 3.
        int options = readUShort();

        boolean bit0 = (options & 1) == 1;
        boolean bit1 = (options & 2) == 2;
        byte mode = (byte) ((options & 12) >> 2);

        int value1 = readUShort();
        short short1 = (short) readUShort();
        int value2 = readUShort();
        short short2 = (short) readUShort();

        CellRange range = new CellRange(firstRow, firstCol, lastRow, lastCol);
        ((CalcSheet) currentSheet).getDataTables()
                .add(new DataTable(range, mode, bit1, bit0, value1, short1, value2, short2));
    }

    protected void readArrayFormula() throws Exception {
        int firstRow = readUShort();
        int lastRow = readUShort();
        int firstCol = readUByte();
        int lastCol = readUByte();
        // A single byte is kept as the array formula's sheetType, followed by one skipped byte and
        // an ignored int before the tokens.
        int sheetType = readUByte();
        skip(1);
        readInt();

        byte[] data = formulaReader.parse(getData(), getPosition(), getRemaining());

        CellRange range = new CellRange(firstRow, firstCol, lastRow, lastCol);

        // Remembered as the current array range, bound to the current sheet.
        this.sharedFormula = new SheetCellRange(SheetRef.of(currentSheet), range);
        ArrayFormula table = new ArrayFormula((CalcSheet) currentSheet, range, data, (byte) sheetType);

        ((CalcSheet) currentSheet).getArrayFormulas().add(table);

        readRecord();
    }

    /**
     * When the data has at least four bytes and byte 2 equals 28, byte 3 becomes the built-in
     * code, so {0, 0, 28, 6} gives 6; null or shorter data skips the check.
     */
    public void addDefinedName(String sourceName, byte[] data, int offset, int length, boolean flag) {
        DefinedName source = new DefinedName(getWorkbook(), sourceName, data, offset, (short) length, flag);
        if ((data != null) && (data.length >= 4) && (data[2] == 28)) {
            source.setBuiltInCode(data[3]);
        }
        definedNames.add(source);
    }

    @Override
    protected void finishLoading() {
        super.finishLoading();
    }

    protected void createChartFilter() {
        chartFilter = new ChartFilter(currentSheet, shapeMap, !isLegacyFormat());
    }

    protected CellRecord createCellRecord(int index) {
        return new CalcCellRecord(currentSheet, index);
    }

    @Override
    protected void startSheet(int sheet) throws Throwable {
        // Cleared before the new sheet starts, so shared formulas of one sheet never match cells
        // of the next.
        imageStore = null;
        super.startSheet(sheet);
    }

    /**
     * Returns at once when no caches are registered. The storage _SX_DB_CUR opens once, on the
     * first key, and each cache reads from the stream named for its id, in registration order.
     */
    protected void loadSxDatabases() throws Throwable {
        if (this.pivotCaches == null) {
            return;
        }

        Iterator keys = pivotCaches.keySet().iterator();
        IStorage storage = null;
        while (keys.hasNext()) {
            if (storage == null) {
                storage = rootStorage.openStorage("_SX_DB_CUR");
            }

            Integer key = (Integer) keys.next();
            PivotCache cache = (PivotCache) this.pivotCaches.get(key);

            IStream stream = storage.openStream(PivotUtil.getStreamName(key.intValue()));

            // The second argument is 2088 for legacy files and 8228 otherwise.
            RecordReader reader = new RecordReader(stream,
                    isLegacyFormat() ? 2088 : 8228);
            new BiffPivotImporter(reader, cache, (CalcDocument) workbook).execute();
        }

        // Linking runs only after every cache has been imported.
        linkPivotItems();
    }

    /**
     * First pass: for each cache, the first pivot table that uses it has its field 0 linked to the
     * cache's field 0; sheets are scanned in order and tables with no fields are passed over, and
     * break sheets then moves on to the next cache.
     */
    private void linkPivotItems() {
        PivotCacheList caches = ((CalcDocument) workbook).getPivotCaches();
        for (int c = 0; c < caches.size(); c++) {
            PivotCache cache = caches.getCache(c);
            sheets:
            for (int s = 0; s < workbook.getSheetCount(); s++) {
                PivotTableList fields = ((CalcSheet) workbook.getSheet(s)).getPivotTables();
                for (int f = 0; f < fields.size(); f++) {
                    PivotTable summary = fields.get(f);
                    if (summary.getCache() != cache) {
                        continue;
                    }

                    if (summary.getFieldCount() > 0) {
                        linkPivotItem(summary.getField(0), summary.getCache().getField(0));
                        break sheets;
                    }
                }
            }
        }

        // Second pass: every table's field i is bound to cache field i, and the cache field takes
        // that table field's settings, so each cache needs at least as many fields as the tables
        // that use it.
        for (int sheet = 0; sheet < workbook.getSheetCount(); sheet++) {
            PivotTableList fields = ((CalcSheet) workbook.getSheet(sheet)).getPivotTables();
            for (int f = 0; f < fields.size(); f++) {
                PivotTable summary = fields.get(f);
                for (int i = 0; i < summary.getFieldCount(); i++) {
                    PivotTableField item = summary.getField(i);
                    PivotField field = summary.getCache().getField(i);

                    item.bindCacheField(field, true);
                    field.applySettings(item.getSettings());
                }
            }
        }
    }

    /**
     * Acts only on type-0 fields with a non-empty item list, and selects only the index of the
     * first visible item.
     */
    private void linkPivotItem(PivotTableField item, PivotField field) {
        if (field.getType() != 0) {
            return;
        }

        PivotColumnField column = (PivotColumnField) field;
        List list = item.getItems();
        if ((list == null) || (list.size() <= 0)) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            PivotCacheString pivotItem = (PivotCacheString) list.get(i);
            if (pivotItem.isVisible()) {
                column.getItems().select(pivotItem.getIndex());
                return;
            }
        }
    }

    /**
     * The stream id is read before the cache. On success the cache joins the document's list and
     * the map under that id; a repeated id replaces the map entry, while the list keeps both. When
     * reading throws, the error is logged and the cache is not registered.
     */
    protected void readPivotViewStream() {
        int idstm = readUShort();
        DebugLog.log(DebugCategory.CALC,
                "CVXlsLoader.sxvs() :: idstm = " + idstm);

        PivotTableRecordReader reader = new PivotTableRecordReader(this);
        try {
            reader.execute();
            PivotCache cache = reader.getPivotCache();
            ((CalcDocument) workbook).getPivotCaches().add(cache);

            if (this.pivotCaches == null) {
                this.pivotCaches = new LinkedHashMap();
            }
            this.pivotCaches.put(idstm, cache);
        } catch (Exception ex) {
            DebugLog.error(DebugCategory.CALC, ex.getMessage(), ex);
        }
    }

    @Override
    protected void finishPivotRead() {
        super.finishPivotRead();

        resolvePivotFields();
    }

    /**
     * Runs only for a CalcDocument with registered caches. Source type 1 carries one reference and
     * type 4 a list of them; other types are left alone.
     */
    private void resolvePivotFields() {
        if (!(this.workbook instanceof CalcDocument)) {
            return;
        }

        if (pivotCaches == null) {
            return;
        }

        for (PivotCache cache : (Collection<PivotCache>) this.pivotCaches.values()) {
            PivotSource source = cache.getSource();

            int kind = cache.getSource().getType();
            if (kind == 1) {
                resolvePivotRef(((WorksheetSource) source).getReference());
            } else if (kind == 4) {
                ConsolidationSource grouped = (ConsolidationSource) source;
                for (int i = 0; i < grouped.getReferenceCount(); i++) {
                    resolvePivotRef(grouped.getReference(i));
                }
            }
        }
    }

    /**
     * Kind 0 names a sheet, which is looked up among the sheets of the internal entry in the
     * external book list; a missing name sets a null sheet. Any other kind names a defined name,
     * scoped to the given sheet when there is one.
     */
    private void resolvePivotRef(SourceReference ref) {
        if (ref.getKind() == 0) {
            ExternalBookList model = workbook.getExternalBooks();
            int sheetIdx = model
                    .getBook(model.getInternalIndex()).indexOfSheet(((SheetRangeSource) ref).getSheetName());
            Sheet sheet = sheetIdx < 0 ? null : workbook.getSheet(sheetIdx);
            ((SheetRangeSource) ref).setSheet(sheet);
        } else {
            DefinedNameSource cell = (DefinedNameSource) ref;
            DefinedNameTable names = workbook.getDefinedNames();
            String name = cell.getName();
            String sheetName = cell.getSheetName();
            DefinedName target;
            if (sheetName == null) {
                target = names.find(name);
            } else {
                target = names.findInSheet(name, workbook.getSheetIndex(sheetName));
            }

            // Retried without the leading equals sign, so =Data is looked up as Data; if that also
            // fails, null is stored.
            if ((target == null) && (name.startsWith("="))) {
                String plain = name.substring(1, name.length());
                if (sheetName == null) {
                    target = names.find(plain);
                } else {
                    target = names.findInSheet(plain, workbook.getSheetIndex(sheetName));
                }
            }

            cell.setDefinedName(target);
        }
    }

    /**
     * The record context must be a CalcSheet. On success the view goes into pivotSummary and onto
     * that sheet; on failure only a log entry is made.
     */
    protected void readPivotTable() {
        CalcSheet doc = (CalcSheet) getRecordContext();
        PivotViewRecordReader importer = new PivotViewRecordReader(this, doc, hasExtendedNames);
        try {
            importer.execute();
            pivotSummary = importer.getPivotView();
            doc.getPivotTables().add(pivotSummary);
        } catch (Exception ex) {
            DebugLog.error(DebugCategory.CALC, ex.getMessage(), ex);
        }
    }

    protected void readChartRecord() {
    }

    protected void readFilterRecord() {
    }

    protected void readSxViewRecord() {
        new PivotSkippedRecord(this).parse();
    }

    /**
     * Reads and drops 28 bytes: three shorts, an int, a short, three bytes, three skipped bytes
     * and five shorts.
     */
    protected void readSxViewExtra() {
        readUShort();
        readUShort();
        readUShort();
        readInt();
        readUShort();
        readUByte();
        readUByte();
        readUByte();

        skip(3);

        readUShort();
        readUShort();

        readUShort();

        readUShort();
        readUShort();
    }

    protected void readObjectRecord() throws IOException {
    }

    protected String readPivotName() {
        return null;
    }

    protected void readPivotCacheRecord() {
    }

    protected void readPivotFieldRecord() {
    }

    protected void readPivotSourceRecord() {
    }

    protected void readPivotFieldsRecord() {
        // Parses into pivotSummary, the view set by the latest readPivotTable.
        new PivotFieldRecord(this, this.pivotSummary).parse();
    }

    protected void readPivotStreamRecord() {
        new DispatchRecord(this).parse();
    }
}
