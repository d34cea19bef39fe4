/*
 * Loads a workbook through format-specific parsers, then imports pivot cache contents and links
 * pivot tables to their caches. The parser made by createBiffParser or createBiff8Parser collects
 * a map from stream id to cache while reading. After loading, onLoaded opens the stream named for
 * each id inside the _SX_DB_CUR storage and reads its records into the matching cache. It then
 * runs linkPivotItems over every cache and table in the workbook.
 */
package com.tf.calc.ctrl.filter.nxl;

import com.tf.calc.ctrl.filter.biff.BiffPivotImporter;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.exception.PivotStateException;
import com.tf.calc.doc.pivot.PivotCache;
import com.tf.calc.doc.pivot.PivotCacheList;
import com.tf.calc.doc.pivot.PivotColumnField;
import com.tf.calc.doc.pivot.PivotField;
import com.tf.calc.doc.pivot.PivotCacheString;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotTableField;
import com.tf.calc.doc.pivot.PivotTableList;
import com.tf.calc.doc.pivot.PivotUtil;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.ctrl.filter.RecordReader;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlParser;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlStreamReader;
import com.tf.cvcalc.ctrl.filter.tablewriter.NxlWorkbookLoader;
import com.tf.cvcalc.doc.SheetCellRange;
import com.tf.cvcalc.doc.Workbook;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PivotTableLoader extends NxlWorkbookLoader {
    protected int sheetIndex;
    protected FormulaCell sheet;
    private byte[] formulaTokens;
    private int flags;
    private SheetCellRange formulaContext;
    short firstRow;
    short lastRow;
    int extraRecords = 0;

    public PivotTableLoader(Workbook workbook) {
        super(workbook);
    }
    
    protected void selectSheet(int index) {
        sheetIndex = index;
        // The workbook sheet at index becomes the inherited model, with sheetIndex kept alongside
        // it.
        model = workbook.getSheet(index);
    }
    
    @Override
    protected NxlParser createBiffParser(IStream stream) {
        // Older formats get a PivotXlsLoader, which also receives the earlierVersion setting.
        return new PivotXlsLoader(workbook,
                earlierVersion,
                storage,
                stream,
                filterInput);
    }
    
    @Override
    protected NxlParser createBiff8Parser(IStream stream) {
        return new XlsPivotTableLoader(workbook,
                storage,
                stream,
                filterInput);
    }

    
    @Override
    protected void onLoaded() throws Throwable {
        HashMap caches = parser.getPivotCaches();
        // A null map means the parser read no pivot caches, and item linking is skipped as well;
        // an empty map still reaches linkPivotItems.
        if (caches == null) {
            return;
        }
        Iterator itr = caches.keySet().iterator();
        IStorage pivotCache = null;
        while (itr.hasNext()) {
            // The storage is opened once, on the first cache, so it is never opened when the map
            // is empty.
            if (pivotCache == null) {
                pivotCache = storage.openStorage("_SX_DB_CUR"); //NON-NLS
            }
            Integer idstm = (Integer)itr.next();
            PivotCache pc = (PivotCache)caches.get(idstm);
            // Each cache's records live in their own stream, whose name is built from the id.
            IStream stream = pivotCache.openStream(PivotUtil.getStreamName(idstm.intValue()));
            BiffPivotImporter reader;
            // BIFF8 streams go through this package's PivotTableRecordReader; other formats use
            // the base importer over a RecordReader whose second argument depends on
            // isEarlierVersion.
            if (isBiff8) {
                reader = new PivotTableRecordReader(
                        new NxlStreamReader(stream), 
                        pc, 
                        (CalcDocument) workbook);
            } else {
                RecordReader bifReader = new RecordReader(stream, isEarlierVersion() ? 2088 : 8228);
                reader = new BiffPivotImporter(
                        bifReader, 
                        pc, 
                        (CalcDocument) workbook);  
            }
            reader.execute();
        }
        // Runs only after every cache stream has been read, because it walks the fields of all
        // caches.
        linkPivotItems();
        
    }

    private void loadPivotTable(PivotCache cache) {
        // Only caches whose load state is 0 are touched, by setting the source to its current
        // value; a PivotStateException is logged and swallowed, so linking goes on with the next
        // cache.
        if (cache.getLoadState() == 0) {
            try {
                cache.setSource(cache.getSource());
            } catch (PivotStateException e) {
                DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            }
        }
    }
    
    /**
     * Two passes run. The first sets a selected item for one field per cache; the second binds
     * every table field to the cache field at the same position. Any exception stops all remaining
     * linking; it is logged and rethrown, so loading fails.
     */
    private void linkPivotItems() {
        PivotCacheList caches = ((CalcDocument)workbook).getPivotCaches();
        try {
            for (int i = 0 ; i < caches.size(); i++) {
                PivotCache cache = caches.getCache(i);
                loadPivotTable(cache);
                // only the first field of the first table using this cache is linked
                sheets:
                for (int j = 0; j < workbook.getSheetCount(); j++) {
                    CalcSheet sheet = (CalcSheet)workbook.getSheet(j);
                    PivotTableList ptList = sheet.getPivotTables();
                    for (int ptCount = 0; ptCount < ptList.size(); ptCount++) {
                        PivotTable pt = ptList.get(ptCount);
                        if (pt.getCache() == cache) {
                            // If the first matching table has no fields, this loop body never runs
                            // and the search goes on to later tables for the same cache.
                            for (int fcount = 0 ; fcount < pt.getFieldCount(); fcount++) {
                                setSelectedItem(pt.getField(fcount), pt.getCache().getField(fcount));
                                break sheets;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < workbook.getSheetCount(); i++) {
                CalcSheet sheet = (CalcSheet)workbook.getSheet(i);
                PivotTableList ptList = sheet.getPivotTables();
                for (int j = 0; j < ptList.size(); j++) {
                    PivotTable pt = ptList.get(j);
                    for (int field = 0; field < pt.getFieldCount(); field ++) {
                        PivotTableField tableField = pt.getField(field);
                        // Table fields and cache fields are paired purely by position: table field
                        // 2 binds to cache field 2.
                        PivotField cacheField = pt.getCache().getField(field);
                        tableField.bindCacheField(cacheField, true);
                        // After binding, the table field's settings are pushed back onto the cache
                        // field.
                        cacheField.applySettings(tableField.getSettings());
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            // The try body throws no checked exceptions, so this rethrow needs no throws clause.
            throw e;
        }
    }

    private void setSelectedItem(PivotTableField field, PivotField itemSource) {
        // Only cache fields of type 0 get a selection, and they are treated as PivotColumnField.
        if (itemSource.getType() != 0) {
            return;
        }
        PivotColumnField cField = (PivotColumnField) itemSource;
        List items=field.getItems();
        if(items!=null && items.size()>0){
            // Only the first visible item's index is selected. With items visible as false, true,
            // true, the second item's index is selected; with none visible, nothing is.
            for(int idx=0; idx<items.size(); idx++){
                PivotCacheString item=(PivotCacheString)items.get(idx);
                if(item.isVisible()){
                    cField.getItems().select(item.getIndex());
                    break;
                }
            }
        }
    }

    
}
