package com.tf.cvcalc.ctrl.filter.xls;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.BaseChartFilter;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.RecordInput;
import com.tf.cvcalc.ctrl.filter.RecordReader;
import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.ctrl.filter.biff.CellFormatUpdater;
import com.tf.cvcalc.ctrl.filter.biff.ConditionalFormatRecord;
import com.tf.cvcalc.ctrl.filter.biff.DefinedNameRecord;
import com.tf.cvcalc.ctrl.filter.biff.ExternNameRecord;
import com.tf.cvcalc.ctrl.filter.biff.ExternSheetRecord;
import com.tf.cvcalc.ctrl.filter.biff.FontRecord;
import com.tf.cvcalc.ctrl.filter.biff.FormatRecord;
import com.tf.cvcalc.ctrl.filter.biff.XfRecordParser;
import com.tf.cvcalc.ctrl.filter.biff.HyperlinkRecord;
import com.tf.cvcalc.ctrl.filter.biff.RecordStream;
import com.tf.cvcalc.ctrl.filter.biff.RuleFormatUpdater;
import com.tf.cvcalc.ctrl.filter.biff.SupBookRecord;
import com.tf.cvcalc.ctrl.filter.biff.escher.EscherShapeReader;
import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.CellRule;
import com.tf.cvcalc.doc.Comment;
import com.tf.cvcalc.doc.ConditionalFormat;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DefinedNameTable;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.ExpressionFormat;
import com.tf.cvcalc.doc.ExternalBookName;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterCondition;
import com.tf.cvcalc.doc.FilterValue;
import com.tf.cvcalc.doc.FormatRule;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.PageBreak;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.PictureRecord;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.RuleTable;
import com.tf.cvcalc.doc.ShapeClientData;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.StyledRule;
import com.tf.cvcalc.doc.Top10Filter;
import com.tf.cvcalc.doc.VirtualPath;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.WorkbookSource;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.filter.FilterFiles;
import com.tf.cvcalc.doc.filter.FilterInput;
import com.tf.cvcalc.doc.filter.FilterSettings;
import com.tf.cvcalc.doc.filter.ImportFilter;
import com.tf.io.DataSource;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;
import com.tf.ole.compound.OleStorage;
import com.tf.ole.property.PropertySetStorage;
import com.tf.drawing.DrawingShape;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The XLS (BIFF8, and BIFF5 where the readers know its layout) loader: it opens the OLE2 file,
 * reads the records of its workbook stream into the workbook and hands the records that
 * subclasses store their own way to hooks: formulas and their companions, names, pivot
 * caches and views. Cells, styles, sheets and their view and page settings, links, merges
 * and hyperlinks it stores itself.
 * <p>
 * The record loop: {@link #readRecord()} makes the next record current. A hook reads the
 * current record; the FORMULA, SHRFMLA and ARRAY hooks read the record after theirs, which
 * the loop then handles without reading another. The pivot hooks read the records of their
 * views and caches themselves and leave the last of them current.
 */
public abstract class CVXlsLoader extends RecordReader
        implements RecordStream, RecordInput, ImportFilter, WorkbookSource {

    protected static final int FORMULA = 0x0006, EOF = 0x000A, NAME = 0x0018, SHRFMLA = 0x04BC,
            ARRAY = 0x0221, STRING = 0x0207, TABLE = 0x0236, BOF = 0x0809, SXIDSTM = 0x00D5,
            SXVIEW = 0x00B0, QSISXTAG = 0x0802, DBQUERYEXT = 0x0803, SXVIEWEX9 = 0x0810,
            SXADDL = 0x0864;

    protected Workbook workbook;
    /** The sheet whose records are being read. */
    protected CalcDocument currentSheet;
    /** The cell of the FORMULA record being read, its raw 8-byte result and mapped format. */
    protected int currentRow, currentColumn;
    protected long cellValue;
    protected int cellXfIndex;
    /** Converts the formula tokens of the records into the model's form. */
    protected FormulaParser formulaReader;
    protected DefinedNameTable definedNames;
    /** The chart reader of the current sheet, made by {@link #createChartFilter()}. */
    protected BaseChartFilter chartFilter;
    /** The drawing shapes of the current sheet by object id, which its charts belong to. */
    protected Map shapeMap = new HashMap();
    protected IStorage rootStorage;
    /** True when the pivot field extensions (SXVDEX) carry the names of Excel 2000 and later. */
    protected boolean hasExtendedNames;

    private IStream bookStream;
    private FilterInput input;
    private DataSource fileBytes;
    private FilterSettings settings;
    private int recordCount;
    private int xfCount, fontCount;
    private final HashMap fonts = new HashMap(), numberFormats = new HashMap(), cellFormats = new HashMap();
    private final List<DefinedNameRecord> nameRecords = new ArrayList<>();
    private ExternalBook lastBook;
    /** The sheet of the last external book whose cached cell values the CRN records hold. */
    private CalcDocument cachedSheet;
    private int[] sharedStrings = new int[0];
    private final List<Integer> sheetOffsets = new ArrayList<>();
    private int selectedTabs;
    private final List<FormatRule> rules = new ArrayList<>();
    private List<PictureRecord> pictures = new ArrayList<>();
    /** The current sheet's drawing records, its OBJ ids in order, their texts and its notes. */
    private final ByteArrayOutputStream drawing = new ByteArrayOutputStream();
    private final List<Integer> objectIds = new ArrayList<>();
    private final Map<Integer, ClientTextbox> objectTexts = new HashMap<>();
    private final List<Comment> notes = new ArrayList<>();
    private final List<Integer> noteObjects = new ArrayList<>();
    /** The object ids of the note shapes (OBJ type 0x19), which are written as VML. */
    private final List<Integer> noteShapes = new ArrayList<>();
    /** The object ids of the combo boxes (OBJ type 0x14), the autofilter's drop-down buttons. */
    private final List<Integer> filterButtons = new ArrayList<>();
    private final Map<Integer, ChartDataSet> charts = new HashMap<>();
    /** The id of the last CONDFMT record and the number of its CF records read so far. */
    private int ruleIndex, ruleKey;
    /** The current sheet's CF rules, the ranges of its CONDFMT records by rule, the last ranges. */
    private RuleTable ruleTable = new RuleTable();
    private final Map<FormatRule, RangeList> ruleRegions = new HashMap<>();
    private RangeList conditionalRegion;

    /** A loader that opens the file given to {@link #setInput2}. */
    protected CVXlsLoader(Workbook book) {
        this.workbook = book;
        this.definedNames = book.getDefinedNames();
    }

    /**
     * A loader of the workbook stream of a file another loader opened; {@link #parse()} reads it.
     * @param legacy true for the BIFF5 "Book" stream
     */
    protected CVXlsLoader(Workbook book, boolean legacy, IStorage root, IStream stream,
            FilterInput input) {
        this(book);
        this.legacy = legacy;
        this.rootStorage = root;
        this.bookStream = stream;
        this.input = input;
    }

    // ---------------------------------------------------------------- ImportFilter

    public void setInput2(FilterInput input) throws IOException {
        this.input = input;
        fileBytes = input.getFileSource();
        // A file source given by the input takes precedence. Otherwise the file is opened, and
        // with neither there is nothing to load.
        if (fileBytes == null) {
            if (input.getFile() == null) {
                throw new FilterException(2);
            }
            fileBytes = FilterFiles.open(input.getFile());
        }
    }

    /** Opens the OLE2 file and reads its workbook stream: "Workbook" (BIFF8) or "Book" (BIFF5). */
    public boolean load() throws IOException {
        // Loaders made with an open stream skip this method and call parse directly.
        if (fileBytes == null) {
            throw new FilterException(2, "No input; call setInput2 first");
        }
        try {
            rootStorage = OleStorage.openStorage(fileBytes);
        } catch (IOException e) {
            throw new FilterException(0, "Not an OLE2 (XLS) file: " + e.getMessage());
        } catch (RuntimeException e) {
            throw new FilterException(0, "Damaged file: " + e);
        }
        bookStream = openStream("Workbook");
        // A file with no "Workbook" stream is read as BIFF5 from "Book".
        legacy = bookStream == null;
        if (legacy) {
            bookStream = openStream("Book");
        }
        if (bookStream == null) {
            throw new FilterException(0, "The file holds no workbook stream");
        }
        readProperties();
        parse();
        return true;
    }

    private IStream openStream(String name) {
        IStream s = rootStorage.openStream(name);
        // The stream name is tried as given, then in upper case.
        return s != null ? s : rootStorage.openStream(name.toUpperCase());
    }

    private void readProperties() {
        PropertySetStorage properties = (PropertySetStorage) rootStorage.queryInterface(1);
        // Missing property sets are logged and do not stop the load.
        try {
            workbook.setSummaryInformation(properties.getSummaryInformation());
        } catch (IOException e) {
            DebugLog.debug(DebugCategory.CALC, "No summary information: " + e.getMessage());
        }
        try {
            workbook.setDocumentSummaryInformation(properties.getDocumentSummaryInformation());
        } catch (IOException e) {
            DebugLog.debug(DebugCategory.CALC, "No document summary information: " + e.getMessage());
        }
    }

    /** Reads the workbook stream: the globals, then each sheet; then the pivot caches. */
    public void parse() throws IOException {
        if (input != null && input.getFilePath() != null) {
            workbook.setLocation(input.getFilePath());
        }
        settings = new FilterSettings(legacy);
        // BIFF8 files are taken to carry the long pivot field names until a hook clears the flag.
        hasExtendedNames = !legacy;
        formulaReader = new com.tf.calc.ctrl.filter.xls.XlsFormulaRecordReader(legacy, workbook);
        try {
            setStream(bookStream);
            readRecord();
            // Only a stream that starts with BOF is read. Otherwise nothing is put in the
            // workbook.
            if (getRecordType() != BOF) {
                throw new FilterException(0, "The workbook stream does not start with BOF");
            }
            // The globals must be read before any sheet. They add the sheets, the fonts, the
            // formats and the names that the sheets refer to.
            readSubstream();
            finishGlobals();
            int nextSheet = 0;
            while (hasMoreRecords()) {
                readRecord();
                // Records between substreams are passed over.
                if (getRecordType() != BOF) {
                    continue;
                }
                // BOUNDSHEET gave each sheet's BOF position in the stream. A BOF at an unlisted
                // position takes the index after the last sheet read.
                int index = sheetOffsets.indexOf(recordStart);
                index = index < 0 ? nextSheet : index;
                // A BOF with no sheet left to fill ends the sheet loop, and the records after it
                // are not read.
                if (index >= workbook.getSheetCount()) {
                    break;
                }
                nextSheet = index + 1;
                setSheetIndex(index);
                startSheet(index);
                readSheet();
            }
            finishPivotRead();
            loadSxDatabases();
            finishLoading();
        } catch (IOException | Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw new FilterException(0, "Damaged file: " + e);
        } catch (Throwable e) {
            throw new FilterException(0, "Loading failed: " + e);
        }
    }

    // ---------------------------------------------------------------- the record loop

    @Override
    public void readRecord() throws IOException {
        super.readRecord();
        recordCount++;
    }

    /** Reads the records of a substream up to its EOF; the current record is its BOF. */
    private void readSubstream() throws IOException {
        int kind = readBofType();
        readRecord();
        while (getRecordType() != EOF) {
            int type = getRecordType();
            // This is the record count before the hook, which tells whether the hook read ahead.
            int count = recordCount;
            try {
                if (type == BOF) {
                    readEmbeddedSubstream();
                } else {
                    dispatch(type, kind);
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                DebugLog.error(DebugCategory.CALC, "Record 0x" + Integer.toHexString(type)
                        + " not read: " + e, e);
            }
            // The FORMULA, SHRFMLA and ARRAY hooks read the record after theirs. If the count
            // moved, that record is already current and must not be skipped. If the hook failed
            // before reading, the count is unchanged and the loop reads on. For example, a count
            // of 40 before the hook and 41 after means record 41 is handled next without another
            // read.
            boolean readAhead = type == FORMULA || type == SHRFMLA || type == ARRAY;
            if (!readAhead || recordCount == count) {
                readRecord();
            }
        }
    }

    /** The substream type of the current BOF record: 5 globals, 0x10 sheet, 0x20 chart, 0x40 macro. */
    private int readBofType() {
        skip(2);
        return readUShort();
    }

    private void readSheet() throws IOException {
        // The substream type is the second field of the BOF. It is peeked rather than read, so
        // that readBofType in readSubstream still finds it.
        int kind = peekShort(getPosition() + 2);
        // A chart sheet is read as a whole by the chart filter. It has no cells, drawing or
        // conditional formats of its own.
        if (kind == 0x20) {
            currentSheet.setSheetType(2);
            currentSheet.setChartDataSet(readChart());
        } else {
            readSubstream();
            finishDrawing();
            finishConditionalFormats();
        }
    }

    /** A chart embedded in a sheet, which belongs to the object before it: its BOF is current. */
    private void readEmbeddedSubstream() throws IOException {
        ChartDataSet chart = readChart();
        // The chart belongs to the OBJ record read just before its BOF. A chart before any OBJ is
        // dropped.
        if (chart != null && !objectIds.isEmpty()) {
            charts.put(objectIds.get(objectIds.size() - 1), chart);
        }
    }

    /** Reads a chart substream through the chart filter; its BOF is current. Null if none was read. */
    private ChartDataSet readChart() throws IOException {
        createChartFilter();
        if (chartFilter == null) {
            skipToEof();
            return null;
        }
        int count = recordCount;
        try {
            return chartFilter.read(this);
        } catch (RuntimeException e) {
            DebugLog.error(DebugCategory.CALC, "Chart not read: " + e, e);
            // When the chart filter fails, the stream is moved to this chart's EOF, unless the
            // filter already stopped on an EOF after reading. The loop then goes on after the
            // chart.
            if (getRecordType() != EOF || recordCount == count) {
                skipToEof();
            }
            return null;
        }
    }

    private void skipToEof() throws IOException {
        // This must be called with the substream's BOF current. Nested BOF/EOF pairs raise and
        // lower the depth, and the loop stops on the EOF that takes it below 0, so that EOF is
        // current on return.
        int depth = 0;
        do {
            readRecord();
            if (getRecordType() == BOF) {
                depth++;
            } else if (getRecordType() == EOF) {
                depth--;
            }
        } while (depth >= 0);
    }

    /** Hands the current record to its reader. */
    private void dispatch(int type, int kind) throws Exception {
        switch (type) {
            // ---- the hooks
            case FORMULA: readFormulaCell(); break;
            case STRING: readStringCell(); break;
            case SHRFMLA: readSharedFormula(); break;
            case TABLE: readDataTable(); break;
            case ARRAY: readArrayFormula(); break;
            case SXIDSTM: readPivotViewStream(); break;
            case SXVIEW: readPivotTable(); break;
            case QSISXTAG: readSxViewRecord(); break;
            case DBQUERYEXT: readSxViewExtra(); break;
            case SXVIEWEX9: readPivotFieldsRecord(); break;
            case SXADDL: readPivotStreamRecord(); break;
            // ---- workbook globals
            case 0x0042: setCodePage(readUShort()); break;
            case 0x0022: workbook.getOptions().setDateSystem(readUShort() == 1 ? DateUtil.DATE_1904
                    : DateUtil.DATE_1900); break;
            case 0x003D: readWindow1(); break;
            case 0x0085: readBoundSheet(); break;
            case 0x00FC: readSharedStrings(); break;
            // The counters give each FONT and XF record its position among the records of its
            // kind, and the position is its index.
            case 0x0031: new FontRecord(this, fonts, fontCount++).parse(); break;
            case 0x041E: new FormatRecord(this, numberFormats).parse(); break;
            case 0x00E0: new XfRecordParser(this, cellFormats, xfCount++).parse(); break;
            case 0x0092: readPalette(); break;
            case NAME: readName(); break;
            case 0x01AE: readSupBook(); break;
            case 0x0023: new ExternNameRecord(this, lastBook).parse(); break;
            case 0x0017: readExternSheet(); break;
            case 0x0059: readCachedSheet(); break;
            case 0x005A: readCachedCells(); break;
            // ---- sheets
            case 0x00FD: case 0x0204: case 0x00D6: case 0x0203: case 0x027E: case 0x0201:
                readCell(type);
                break;
            case 0x0205: readBoolErr(); break;
            case 0x00BD: case 0x00BE: readMultipleCells(type == 0x00BD); break;
            case 0x0208: readRowInfo(); break;
            case 0x007D: readColumnInfo(); break;
            // DEFCOLWIDTH counts characters; the padding (5 px) is added and the width rounded up to 8 px, as
            // Excel shows it (8 characters of 7 px: 64 px)
            case 0x0055: currentSheet.getColumnModel().setDefaultWidth((toPixels(readUShort() * 256) + 5 + 7) / 8 * 8); break;
            case 0x0099: currentSheet.getColumnModel().setDefaultWidth(toPixels(readUShort())); break;
            case 0x0225: readDefaultRowHeight(); break;
            case 0x00E5: readMergedCells(); break;
            case 0x01B8: new HyperlinkRecord(this).parse(); break;
            case 0x023E: readWindow2(); break;
            // SCL holds the zoom as a fraction. For example, 3 over 4 gives 75. A zero denominator
            // is read as 1.
            case 0x00A0: currentSheet.setZoom(readUShort() * 100 / Math.max(1, readUShort())); break;
            case 0x0041: readPane(); break;
            case 0x001D: readSelection(); break;
            case 0x0014: case 0x0015: readHeaderFooter(type == 0x0014); break;
            case 0x0083: currentSheet.getPageSetup().setHorizontallyCentered(readUShort() != 0); break;
            case 0x0084: currentSheet.getPageSetup().setVerticallyCentered(readUShort() != 0); break;
            case 0x0026: case 0x0027: case 0x0028: case 0x0029: readMargin(type); break;
            case 0x00A1: readSetup(); break;
            case 0x002B: currentSheet.getPageSetup().setPrintGridLines(readUShort() != 0); break;
            case 0x002A: currentSheet.getPageSetup().setPrintHeadings(readUShort() != 0); break;
            case 0x001B: case 0x001A: readPageBreaks(type == 0x001B); break;
            // PROTECT is stored on the sheet only in sheet substreams. In the globals (kind 5) it
            // is ignored.
            case 0x0012: if (kind != 5) { currentSheet.setProtected(readUShort() != 0); } break;
            case 0x0081: readSheetOptions(); break;
            // The drawing group holds the pictures of the whole workbook. The sheets' drawings
            // refer to them.
            case 0x00EB: pictures = EscherShapeReader.readDrawingGroup(readBytes(getRemaining()), workbook);
                break;
            // A sheet's drawing may span several MSODRAWING records. Their bytes are joined and
            // read once in finishDrawing.
            case 0x00EC: drawing.writeBytes(readBytes(getRemaining())); break;
            case 0x005D: readObject(); break;
            case 0x01B6: readTextObject(); break;
            // NOTE is read only from BIFF8.
            case 0x001C: if (!legacy) { readNote(); } break;
            // ---- conditional formats and the autofilter
            case 0x01B0: case 0x0879: readConditionalRegion(type == 0x0879); break;
            case 0x01B1: readConditionalRule(); break;
            case 0x087A: readConditionalFormat12(); break;
            case 0x087B: new RuleFormatUpdater(this, ruleTable).parse(); break;
            case 0x009D: readAutoFilterInfo(); break;
            case 0x009E: readAutoFilter(); break;
            case 0x009B: break; // FILTERMODE: the rows the filter hides keep their own hidden flag
            default:
        }
    }

    // ---------------------------------------------------------------- globals

    private void setCodePage(int codePage) {
        // Code page 367 maps to US-ASCII, 10000 and 32768 to Mac Roman, and 32769 to windows-1252.
        // Any other page N becomes "windows-N", so 1252 gives "windows-1252".
        String name = codePage == 367 ? "US-ASCII" : codePage == 10000 || codePage == 32768
                ? "x-MacRoman" : codePage == 32769 ? "windows-1252" : "windows-" + codePage;
        // Code page 1200, and any name the platform cannot decode, leave the current encoding as
        // it is.
        if (codePage != 1200 && Charset.isSupported(name)) {
            encoding = name;
        }
    }

    private void readWindow1() {
        // The window's position, size and options are skipped. The active tab, the first visible
        // tab and the count of selected tabs follow.
        skip(10);
        int active = readUShort();
        int first = readUShort();
        selectedTabs = readUShort();
        workbook.setActiveSheetIndex(active);
        workbook.setFirstVisibleTab(first);
    }

    private void readBoundSheet() {
        // This is the stream position of the sheet's BOF, which parse matches to find the sheet's
        // index.
        sheetOffsets.add(readInt());
        // Only the low two bits hold the visibility.
        int visibility = readUByte() & 3;
        int type = readUByte();
        String name = legacy ? readByteString() : readShortUnicodeString();
        CalcDocument sheet = workbook.addSheet(name);
        sheet.setVisibility(visibility);
        // Sheet types other than 1 and 2 are stored as 0.
        sheet.setSheetType(type == 2 ? 2 : type == 1 ? 1 : 0);
    }

    /** SST: the shared strings with their runs; the cells refer to them by position. */
    private void readSharedStrings() {
        skip(4);
        int count = readInt();
        sharedStrings = new int[count];
        // The count may promise more strings than the record holds. Reading stops at the record
        // end, and entries not read stay 0.
        for (int i = 0; i < count && getPosition() < getRecordEnd(); i++) {
            RichText text = readRichText(readUShort());
            FormatRun[] runs = text.getRuns();
            if (runs == null) {
                sharedStrings[i] = workbook.addSharedString(text.getText());
            } else {
                // Each run's font index is turned into the model's font index.
                for (int r = 0; r < runs.length; r++) {
                    runs[r] = new FormatRun(runs[r].getStart(),
                            (short) settings.getFontIndex(runs[r].getFontIndex()));
                }
                sharedStrings[i] = workbook.addSharedString(new SharedString(text.getText(), runs));
            }
        }
    }

    /**
     * An SST index out of range gives an empty string rather than failing.
     */
    private int stringIndex(int sst) {
        return sst >= 0 && sst < sharedStrings.length ? sharedStrings[sst]
                : workbook.addSharedString("");
    }

    private void readPalette() {
        // No more than 56 palette entries are read.
        int count = Math.min(readUShort(), 56);
        for (int i = 0; i < count; i++) {
            // Each entry is red, green and blue, then one unused byte. For example, 0x10, 0x20,
            // 0x30 gives 0x102030.
            int rgb = readUByte() << 16 | readUByte() << 8 | readUByte();
            skip(1);
            workbook.getPalette().setColor(com.tf.cvcalc.base.filter.ColorTables.PALETTE_INDEXES[i], rgb);
        }
    }

    private void readName() {
        DefinedNameRecord name = new DefinedNameRecord(this);
        name.parse();
        nameRecords.add(name);
    }

    private void readSupBook() {
        SupBookRecord book = new SupBookRecord(this);
        book.parse();
        lastBook = book.getSupBook();
    }

    private void readExternSheet() {
        // 1: names of this workbook's own sheets are looked up among its sheets (BIFF5)
        ExternSheetRecord sheets = new ExternSheetRecord(this, 1);
        sheets.parse();
        if (sheets.getLink() != null) {
            lastBook = sheets.getLink();
        }
    }

    /** XCT: the count of CRN records that follow, and the sheet of the last external book they cache. */
    private void readCachedSheet() {
        skip(2);
        // A short XCT record names sheet 0.
        int sheet = getRemaining() >= 2 ? readUShort() : 0;
        // Without an external book, the CRN records after this XCT set nothing.
        cachedSheet = lastBook == null ? null : lastBook.getSheet(sheet, workbook);
    }

    /** CRN: the cached values of a run of cells in one row of the sheet of the last XCT. */
    private void readCachedCells() {
        int last = readUByte();
        int first = readUByte();
        int row = readUShort();
        // Each cell is a type byte and its value. Numbers, booleans, errors and unknown types take
        // 8 bytes, and texts take their own length. Reading stops when the record runs out or no
        // sheet is known.
        for (int col = first; col <= last && cachedSheet != null && getRemaining() > 0; col++) {
            switch (readUByte()) {
                case 0x01: cachedSheet.setNumberCell(row, col, readDouble(), 0); break;
                case 0x02: cachedSheet.setStringCell(row, col, workbook.addSharedString(readString()), 0); break;
                case 0x04: cachedSheet.setBooleanCell(row, col, readUByte() != 0, 0); skip(7); break;
                case 0x10: cachedSheet.setErrorCell(row, col, (byte) readUByte(), 0); skip(7); break;
                default: skip(8);
            }
        }
    }

    /** Puts the fonts, number formats and cell formats in the workbook; converts the names. */
    private void finishGlobals() {
        // The maps are keyed by the index as a decimal string. Font 0 is not copied.
        for (int i = 1; i < fontCount; i++) {
            workbook.getFontTable().set(i, (com.tf.cvcalc.base.format.FontRecord) fonts.get(i + ""));
        }
        for (Object id : numberFormats.keySet()) {
            workbook.getFormatTable().set(Integer.parseInt((String) id),
                    (NumberFormat) numberFormats.get(id));
        }
        // XFs are copied in index order until the first missing one.
        for (int i = 0; cellFormats.containsKey(i + ""); i++) {
            workbook.getCellFormats().set(i, (CellFormat) cellFormats.get(i + ""));
        }
        // Name formulas are converted only after the whole globals substream is read, not as each
        // NAME record comes.
        for (DefinedNameRecord name : nameRecords) {
            name.resolveFormula();
        }
    }

    /**
     * The model's cell format index of a BIFF XF index: the cell formats follow the 21 XFs
     * of the styles, and XF 15 is the default format, as {@link XfRecordParser} stores them.
     */
    protected int mapXfIndex(int xf) {
        // The first 21 XFs belong to the styles and map to format 0. For example, XF 25 gives 5
        // when XF 5 of the cell formats was read, and 0 when it was not.
        return xf > 20 && cellFormats.containsKey((xf - 20) + "") ? xf - 20 : 0;
    }

    // ---------------------------------------------------------------- cells

    /** Sets the cell address and format of a cell record. */
    private void setCell(int row, int col, int xf) {
        currentRow = row;
        currentColumn = col;
        cellXfIndex = mapXfIndex(xf);
    }

    /** LABELSST, LABEL, RSTRING, NUMBER, RK or BLANK. */
    private void readCell(int type) {
        setCell(readRow(), readColumn(), readUShort());
        // The values are copied to locals before the reads below, which do not change them.
        int row = currentRow, col = currentColumn, xf = cellXfIndex;
        switch (type) {
            // LABELSST holds an index into the SST. LABEL and RSTRING, the default branch, hold
            // their own text.
            case 0x00FD: currentSheet.setStringCell(row, col, stringIndex(readInt()), xf); break;
            case 0x0203: currentSheet.setNumberCell(row, col, readDouble(), xf); break;
            case 0x027E: currentSheet.setNumberCell(row, col, readRkValue(), xf); break;
            case 0x0201: currentSheet.setBlankCell(row, col, xf); break;
            default: currentSheet.setStringCell(row, col, workbook.addSharedString(readString()), xf);
        }
    }

    private void readBoolErr() {
        setCell(readRow(), readColumn(), readUShort());
        int value = readUByte();
        // A second byte of 0 marks a boolean. Any other value marks an error code in the first
        // byte.
        if (readUByte() == 0) {
            currentSheet.setBooleanCell(currentRow, currentColumn, value != 0, cellXfIndex);
        } else {
            currentSheet.setErrorCell(currentRow, currentColumn, (byte) value, cellXfIndex);
        }
    }

    /** MULRK (numbers) or MULBLANK: one row, a run of columns, a format (and number) each. */
    private void readMultipleCells(boolean numbers) {
        int row = readRow();
        int col = readColumn();
        // Six bytes go to the row, the first column and the trailing last column. Each MULRK cell
        // takes 6 bytes and each MULBLANK cell takes 2, so a MULBLANK of 12 bytes holds 3 cells.
        int count = (getRecordLength() - 6) / (numbers ? 6 : 2);
        for (int i = 0; i < count; i++) {
            setCell(row, col + i, readUShort());
            if (numbers) {
                currentSheet.setNumberCell(row, col + i, readRkValue(), cellXfIndex);
            } else {
                currentSheet.setBlankCell(row, col + i, cellXfIndex);
            }
        }
    }

    private void readRowInfo() {
        int index = readRow();
        skip(4);
        int height = readUShort();
        skip(4);
        int flags = readUShort();
        int xf = readUShort();
        Row row = currentSheet.getOrCreateRow(index);
        // When bit 15 is set, the row takes the sheet's default height. Otherwise the low 15 bits
        // are its height.
        row.setHeight((height & 0x8000) != 0 ? currentSheet.getDefaultRowHeight() : height & 0x7FFF);
        row.setOutlineLevel(flags & 7);
        row.setCollapsed((flags & 0x10) != 0);
        row.setHidden((flags & 0x20) != 0);
        // The row's own format is used only when flag 0x80 is set. Its XF is the low 12 bits.
        if ((flags & 0x80) != 0) {
            row.setStyleIndex(mapXfIndex(xf & 0xFFF));
        }
        row.setTextFlags(xf & 0x7000);
    }

    private void readColumnInfo() {
        int first = readColumn();
        // Columns past 255 are cut off.
        int last = Math.min(readColumn(), 255);
        int width = readUShort();
        int xf = readUShort();
        int flags = readUShort();
        ColumnInfo info = new ColumnInfo(first, last, toPixels(width), mapXfIndex(xf));
        info.setOptions((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0,
                (flags & 0x1000) != 0, (flags >> 8) & 7);
        currentSheet.getColumnModel().add(info);
    }

    /** A width in 1/256 of the character width, in pixels. */
    private int toPixels(int width) {
        ColumnModel columns = currentSheet.getColumnModel();
        // For example, a width of 2560 with a character width of 7 px gives 70 px.
        return Math.round(width * columns.getCharWidth() / 256f);
    }

    private void readDefaultRowHeight() {
        int flags = readUShort();
        currentSheet.setDefaultRowHeight(readUShort());
        currentSheet.setZeroHeight((flags & 2) != 0);
    }

    private void readMergedCells() {
        RangeList ranges = readRanges();
        for (int i = 0; i < ranges.size(); i++) {
            currentSheet.getMergeTable().add(ranges.get(i));
        }
    }

    /** A count and the ranges after it, a Ref8U each, as MERGEDCELLS and CONDFMT hold them. */
    private RangeList readRanges() {
        RangeList ranges = new RangeList();
        // Each range takes 8 bytes, and reading stops when fewer are left than the count promises.
        for (int count = readUShort(); count > 0 && getRemaining() >= 8; count--) {
            int firstRow = readUShort(), lastRow = readUShort();
            int firstCol = readUShort(), lastCol = readUShort();
            ranges.add(new CellRange(firstRow, firstCol, lastRow, lastCol));
        }
        return ranges;
    }

    // ---------------------------------------------------------------- view and page settings

    private void readWindow2() {
        int flags = readUShort();
        int top = readUShort();
        int left = readUShort();
        currentSheet.setViewFlags(flags);
        currentSheet.setTopLeftCell(top, left);
        // A BIFF5 WINDOW2 ends after the top-left cell.
        if (legacy) {
            return;
        }
        currentSheet.setGridlineColorIndex(settings.convertColor(readUShort()));
        skip(2);
        if (getRemaining() >= 4) {
            // The zooms are present only in longer records, with the page-break zoom first. They
            // are stored as factors, so 85 gives 0.85.
            int pageBreakZoom = readUShort();
            int normalZoom = readUShort();
            currentSheet.setViewZooms(normalZoom / 100d, pageBreakZoom / 100d);
        }
    }

    private void readPane() {
        int x = readUShort();
        int y = readUShort();
        int top = readUShort();
        int left = readUShort();
        // PANE holds the horizontal split first, while setPanes takes the vertical one first.
        currentSheet.setPanes(y, x, top, left, readUByte());
    }

    /** SELECTION of the active pane: the active cell and the selected ranges. */
    private void readSelection() {
        // Only the selection of the active pane is kept.
        if (readUByte() != currentSheet.getActivePane()) {
            return;
        }
        // Java evaluates the arguments left to right, so the row is read before the column.
        currentSheet.getSheetSettings().setActiveCell(readUShort(), readUShort());
        skip(2);
        int count = readUShort();
        RangeList ranges = new RangeList();
        // Each range takes 6 bytes, with one-byte columns.
        for (int i = 0; i < count && getRemaining() >= 6; i++) {
            int firstRow = readUShort(), lastRow = readUShort();
            int firstCol = readUByte(), lastCol = readUByte();
            ranges.add(new CellRange(firstRow, firstCol, lastRow, lastCol));
        }
        if (ranges.size() > 0) {
            currentSheet.setSelection(ranges);
        }
    }

    private void readHeaderFooter(boolean header) {
        // An empty record gives an empty header or footer.
        String code = getRemaining() <= 0 ? "" : legacy ? readByteString() : readUnicodeString();
        if (header) {
            currentSheet.getPageSetup().setHeader(new HeaderFooter(code));
        } else {
            currentSheet.getPageSetup().setFooter(new HeaderFooter(code));
        }
    }

    private void readMargin(int type) {
        PageSetup page = currentSheet.getPageSetup();
        // Margins are stored in inches and kept in twips, so 0.75 gives 1080.
        double twips = readDouble() * 1440;
        // Each record sets one side and keeps the other three.
        page.setMargins(type == 0x26 ? twips : page.getLeftMargin(),
                type == 0x27 ? twips : page.getRightMargin(),
                type == 0x28 ? twips : page.getTopMargin(),
                type == 0x29 ? twips : page.getBottomMargin());
    }

    private void readSetup() {
        PageSetup page = currentSheet.getPageSetup();
        int paper = readUShort();
        int scale = readUShort();
        int firstPage = readUShort();
        int fitWidth = readUShort();
        int fitHeight = readUShort();
        int flags = readUShort();
        // When bit 2 is set, the paper size, scale, orientation and copies stay as they were.
        if ((flags & 4) == 0) {
            page.setPaperSize(paper);
            page.setScale(scale);
            page.setLandscape((flags & 2) == 0);
            // The copies field lies 20 bytes past the flags, after the two resolutions and the two
            // margins. It is peeked so that the margins can still be read below.
            page.setCopies(legacy ? 1 : peekShort(getPosition() + 20));
        }
        page.setOverThenDown((flags & 1) != 0);
        page.setBlackAndWhite((flags & 8) != 0);
        page.setDraft((flags & 0x10) != 0);
        if ((flags & 0x80) != 0) {
            page.setFirstPageNumber(firstPage);
        }
        page.setFitPages(fitWidth, fitHeight);
        if (getRemaining() >= 16) {
            skip(4);
            double header = readDouble() * 1440;
            double footer = readDouble() * 1440;
            page.setHeaderFooterMargins(header, footer);
        }
    }

    private void readPageBreaks(boolean rows) {
        int count = readUShort();
        // A BIFF5 break takes 2 bytes and a BIFF8 break takes 6.
        for (int i = 0; i < count && getRemaining() >= (legacy ? 2 : 6); i++) {
            // A BIFF5 break spans the whole sheet: columns 0 to 255 for a row break and rows 0 to
            // 65535 for a column break.
            PageBreak pageBreak = legacy ? new PageBreak(readUShort(), 0, rows ? 255 : 65535)
                    : new PageBreak(readUShort(), readUShort(), readUShort());
            (rows ? currentSheet.getRowBreaks() : currentSheet.getColumnBreaks()).add(pageBreak);
        }
    }

    /** WSBOOL: automatic page breaks, fit to page, outline symbols' places. */
    private void readSheetOptions() {
        int flags = readUShort();
        currentSheet.setAutoPageBreaks((flags & 1) != 0);
        currentSheet.getPageSetup().setFitToPage((flags & 0x100) != 0);
    }

    // ---------------------------------------------------------------- drawings and notes

    /** OBJ: the object type and id of the common-object subrecord (ftCmo) that starts the record. */
    private void readObject() {
        // Only an OBJ that starts with ftCmo (0x15) adds an id. The subrecord's length is skipped.
        if (readUShort() == 0x15) {
            skip(2);
            int objectType = readUShort();
            objectIds.add(readUShort());
            if (objectType == 0x19) {
                noteShapes.add(objectIds.get(objectIds.size() - 1));
            } else if (objectType == 0x14) {
                filterButtons.add(objectIds.get(objectIds.size() - 1));
            }
        }
    }

    /** TXO: the text of the last object, in the CONTINUE records after it, with its font runs. */
    private void readTextObject() {
        if (objectIds.isEmpty()) {
            return;
        }
        int options = readUShort();
        skip(8);
        int length = readUShort();
        int runBytes = readUShort();
        // The text starts after the 18 bytes of the TXO and the 4-byte header of the CONTINUE
        // record that follows it.
        setPosition(4 + 18);
        String text = length > 0 && getRemaining() > 0 ? readUnicodeString(length) : "";
        List<FormatRun> runs = new ArrayList<>();
        // Each run takes 8 bytes: its start, its font and 4 unused bytes. A run that starts at or
        // past the end of the text is dropped.
        for (int i = 0; i + 8 <= runBytes && getRemaining() >= 8; i += 8) {
            int start = readUShort();
            int font = readUShort();
            skip(4);
            if (start < text.length()) {
                runs.add(new FormatRun((short) start, (short) settings.getFontIndex(font)));
            }
        }
        if (runs.isEmpty() || runs.get(0).getStart() != 0) { // the text before the first run: font 0
            runs.add(0, new FormatRun((short) 0, (short) settings.getFontIndex(0)));
        }
        ClientTextbox box = new ClientTextbox(text, runs.toArray(new FormatRun[0]));
        // Bits 1 to 3 give the alignment: 2 is center, 3 is right, and any other value is left.
        int align = (options >> 1) & 7;
        box.setHorizontalAlignment(align == 2 ? ClientTextbox.ALIGN_CENTER
                : align == 3 ? ClientTextbox.ALIGN_RIGHT : ClientTextbox.ALIGN_LEFT);
        objectTexts.put(objectIds.get(objectIds.size() - 1), box);
    }

    /** NOTE: a comment on a cell; its text is the text of its object. */
    private void readNote() {
        int row = readRow();
        int col = readColumn();
        int flags = readUShort();
        int objectId = readUShort();
        String author = legacy ? "" : readUnicodeString();
        // The text comes from the TXO of the note's object, which must be read before the NOTE.
        // Otherwise the note is empty.
        ClientTextbox box = objectTexts.get(objectId);
        Comment note = new Comment(row, col, author, box != null ? box.getText() : "");
        note.setVisible((flags & 2) != 0);
        notes.add(note);
        noteObjects.add(objectId);
    }

    /** Builds the shapes of the sheet's drawing and puts its notes on it. */
    private void finishDrawing() {
        // Without a drawing the map stays empty, so no note or button finds a shape.
        Map<Integer, DrawingShape> shapes = new HashMap<>();
        if (drawing.size() > 0) {
            shapes = EscherShapeReader.readDrawing(drawing.toByteArray(), currentSheet, workbook,
                    objectIds, objectTexts, pictures, charts);
            shapeMap.putAll(shapes);
        }
        for (Integer id : noteShapes) {
            if (shapes.containsKey(id)) {
                shapes.get(id).setProperty(DrawingShape.USE_SHAPE_TYPE, Boolean.TRUE);
                shapes.get(id).setProperty(com.tf.cvcalc.doc.ShapeKeys.VML, Boolean.TRUE);
            }
        }
        AutoFilter filter = currentSheet.getAutoFilter();
        for (Integer id : filterButtons) {
            DrawingShape button = shapes.get(id);
            if (filter != null && button != null && button.getClientData() instanceof ShapeClientData) {
                // The column of a button is counted from the filter's first column. A button
                // outside the filter range keeps its client data.
                int column = ((ShapeClientData) button.getClientData()).getAnchor().getStartColumn()
                        - filter.getRange().getFirstColumn();
                if (column >= 0 && column < filter.getColumnCount()) {
                    button.setClientData(filter.getColumn(column));
                }
            }
        }
        for (int i = 0; i < notes.size(); i++) {
            DrawingShape shape = shapes.get(noteObjects.get(i));
            if (shape != null) {
                // The two values differ only in bit 1, which is set for a hidden note.
                shape.setProperty(DrawingShape.GROUP_SHAPE_FLAGS, notes.get(i).isVisible() ? 0x20000 : 0x20002);
            }
            notes.get(i).setShape(shape);
            currentSheet.getComments().add(notes.get(i));
        }
    }

    // ---------------------------------------------------------------- conditional formats, autofilter

    /** CONDFMT or CONDFMT12: the id and the ranges of the CF or CF12 records after it. */
    private void readConditionalRegion(boolean cf12) {
        // CONDFMT12 has 12 leading bytes that CONDFMT lacks.
        skip(cf12 ? 14 : 2);
        // The id is held from bit 1 up. The rule key restarts at 0 for each CONDFMT.
        setRuleIndex(readUShort() >> 1);
        ruleKey = 0;
        // The 8 bytes of the enclosing range are skipped, because the list of ranges follows.
        skip(8);
        conditionalRegion = readRanges();
    }

    /** CF: a rule of the last CONDFMT, into the sheet's rule table; it applies to the CONDFMT's ranges. */
    private void readConditionalRule() {
        new CellFormatUpdater(this, ruleTable, ruleIndex, ruleKey++).parse();
        // The rule that CellFormatUpdater has just added to the rules list is given the ranges of
        // the last CONDFMT.
        ruleRegions.put(rules.get(rules.size() - 1), conditionalRegion);
    }

    /** CF12: a rule of the last CONDFMT12, which applies to its ranges. */
    private void readConditionalFormat12() {
        List<ConditionalFormat> formats = ((CalcSheet) currentSheet).getConditionalFormats();
        int count = formats.size();
        // Without ranges, A1 is the base cell of the rule's relative references.
        CellRange first = conditionalRegion != null ? conditionalRegion.get(0) : new CellRange(0, 0, 0, 0);
        new ConditionalFormatRecord(this, workbook, first.getFirstRow(), first.getFirstColumn()).finish();
        // Only a format the record added is given the ranges, and it is the first one after the
        // earlier count.
        if (formats.size() > count && conditionalRegion != null) {
            formats.get(count).setRegion(conditionalRegion);
        }
    }

    /**
     * Adds the sheet's CF rules, as CFEX records left them, to its conditional formats: a rule
     * comparing the cell value (1) keeps its operator, a formula rule (2) has none.
     */
    private void finishConditionalFormats() {
        for (FormatRule rule : rules) {
            StyledRule styled = (StyledRule) rule;
            ExpressionFormat format = new ExpressionFormat(workbook);
            format.setRegion(ruleRegions.get(rule));
            format.setFormatIndex(styled.getFormatIndex());
            // A formula rule takes operator -1.
            format.setOperator(rule instanceof CellRule ? ((CellRule) rule).getOperator() : -1);
            format.setFormula1(styled.getRuleBlock());
            if (rule instanceof CellRule) {
                format.setFormula2(((CellRule) rule).getCompareValue());
            }
            ((CalcSheet) currentSheet).getConditionalFormats().add(format);
        }
    }

    /**
     * AUTOFILTERINFO: the sheet has an autofilter on the range of its "_FilterDatabase" name
     * (an area reference), with a filter column for each of its columns.
     */
    private void readAutoFilterInfo() {
        DefinedName name = definedNames.findInSheet("_FilterDatabase", currentSheet.getSheetIndex());
        byte[] tokens = name != null ? name.getFormula() : null;
        // The token after the 2-byte length gives the reference type, taken from its low 5 bits so
        // that its class bits do not matter. An Area3d reference has a 2-byte sheet index before
        // its cells, so its cells start at byte 5 rather than 3.
        int at = tokens == null || tokens.length < 11 ? -1 : (tokens[2] & 0x1F) == 0x1B ? 5
                : (tokens[2] & 0x1F) == 0x05 ? 3 : -1; // ptgArea3d, ptgArea
        if (at > 0 && tokens.length >= at + 8) {
            int[] v = new int[4];
            for (int i = 0; i < 4; i++) {
                v[i] = (tokens[at + 2 * i] & 0xFF) | (tokens[at + 2 * i + 1] & 0xFF) << 8;
            }
            // The fields are first row, last row, first column and last column. Only the low byte
            // of a column field is the column.
            currentSheet.setAutoFilter(new AutoFilter(new CellRange(v[0], v[2] & 0xFF, v[1], v[3] & 0xFF)));
        }
    }

    /**
     * AUTOFILTER: the filter of one column, a top-10 filter or up to two conditions (DOPER
     * structures of 10 bytes, the texts of the string ones after both).
     */
    private void readAutoFilter() {
        AutoFilter filter = currentSheet.getAutoFilter();
        int column = readUShort();
        int flags = readUShort();
        // A column outside the filter's range is ignored.
        if (filter == null || column >= filter.getColumnCount()) {
            return;
        }
        FilterColumn target = filter.getColumn(column);
        if ((flags & 0x10) != 0) {
            // The count of a top-10 filter is held from bit 7 up.
            target.setTop10Filter(new Top10Filter((flags & 0x20) != 0, (flags & 0x40) != 0, flags >>> 7));
            return;
        }
        FilterCondition[] conditions = new FilterCondition[2];
        int[] textLengths = new int[2];
        for (int i = 0; i < 2; i++) {
            int type = readUByte();
            byte operator = (byte) readUByte();
            int start = getPosition();
            // Types 0x0C and 0x0E mean blanks and non-blanks, 2 an RK number, 4 a double and 6 a
            // text. Any other type leaves no condition.
            FilterValue value = type == 0x0C ? FilterCondition.BLANK : type == 0x0E ? FilterCondition.NOT_BLANK
                    : type == 2 ? new FilterValue(toText(readRkValue()))
                    : type == 4 ? new FilterValue(toText(readDouble())) : null;
            if (type == 6) {
                skip(4);
                textLengths[i] = readUByte();
                value = new FilterValue("");
            }
            // Each condition takes 10 bytes, so the next one starts 8 bytes after its operator
            // whatever its type read.
            setPosition(start + 8);
            conditions[i] = value == null ? null : new FilterCondition(operator, value);
        }
        // The texts follow both conditions, in the order of their conditions.
        for (int i = 0; i < 2; i++) {
            if (textLengths[i] > 0) {
                conditions[i] = new FilterCondition(conditions[i].getOperator(),
                        new FilterValue(readUnicodeString(textLengths[i])));
            }
        }
        // Without a first condition the column keeps no filter.
        if (conditions[0] != null) {
            target.setConditions(conditions[0], conditions[1], (flags & 3) == 0, (flags & 4) != 0);
        }
    }

    private static String toText(double value) {
        // Whole numbers below 1e15 are written without a fraction: 5.0 gives "5", 2.5 gives "2.5"
        // and 1e20 gives "1.0E20".
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value)
                : Double.toString(value);
    }

    // ---------------------------------------------------------------- the hooks

    /** Makes the sheet of the index current; a sheet's BOF. */
    protected abstract void setSheetIndex(int index);

    /** FORMULA: reads the cell, then the next record (a STRING, SHRFMLA, ARRAY or any other). */
    protected abstract void readFormulaCell() throws Exception;

    /** STRING: the text result of the FORMULA record before it. */
    protected abstract void readStringCell();

    /** SHRFMLA: a shared formula; reads the next record. */
    protected abstract void readSharedFormula() throws Exception;

    /** TABLE: a what-if data table. */
    protected abstract void readDataTable() throws Exception;

    /** ARRAY: an array formula; reads the next record. */
    protected abstract void readArrayFormula() throws Exception;

    /** Creates the chart reader of the current sheet into {@link #chartFilter}. */
    protected abstract void createChartFilter();

    /** SXIDSTM: a pivot cache's source; reads its SXVS and source records. */
    protected abstract void readPivotViewStream();

    /** SXVIEW: a pivot table; reads its records up to SXEX. */
    protected abstract void readPivotTable();

    /** QSISXTAG: the query table tag of a pivot table. */
    protected abstract void readSxViewRecord();

    /** DBQUERYEXT: the external-data extension of a pivot cache. */
    protected abstract void readSxViewExtra();

    /** SXVIEWEX9: the Excel 2000 extension of the last pivot table. */
    protected abstract void readPivotFieldsRecord();

    /** SXADDL: a pivot table or cache extension record. */
    protected abstract void readPivotStreamRecord();

    /** Reads the pivot caches of the "_SX_DB_CUR" storage; after all sheets. */
    protected abstract void loadSxDatabases() throws Throwable;

    /** Starts the sheet of the index: the per-sheet state is dropped. */
    protected void startSheet(int sheet) throws Throwable {
        // The drawing, notes, objects and rules are gathered per sheet and read in readSheet, so
        // each sheet must start empty.
        shapeMap = new HashMap();
        chartFilter = null;
        rules.clear();
        ruleTable = new RuleTable();
        ruleRegions.clear();
        conditionalRegion = null;
        drawing.reset();
        objectIds.clear();
        objectTexts.clear();
        notes.clear();
        noteObjects.clear();
        noteShapes.clear();
        filterButtons.clear();
        charts.clear();
    }

    /** After all sheets, before the pivot caches are read. */
    protected void finishPivotRead() {
    }

    /** The last step of loading. */
    protected void finishLoading() {
        // WINDOW1 may name a tab past the sheets read. The first sheet is made active then.
        if (workbook.getActiveSheetIndex() >= workbook.getSheetCount()) {
            workbook.setActiveSheetIndex(0);
        }
    }

    // ---------------------------------------------------------------- RecordStream, RecordInput

    public Workbook getDocument() {
        return workbook;
    }

    public CalcDocument getRecordContext() {
        return currentSheet;
    }

    public FormulaParser getFormulaParser() {
        return formulaReader;
    }

    public FilterSettings getFilterSettings() {
        return settings;
    }

    public boolean isLegacyFormat() {
        return legacy;
    }

    public int readRow() {
        return readUShort();
    }

    public int readColumn() {
        return readUShort();
    }

    public VirtualPath readVirtualPath(int cch, int options) {
        return new VirtualPath(readString((options & 1) != 0, cch, true));
    }

    public ExternalBookName readBookName(int cch) {
        return new ExternalBookName(readByteString(cch));
    }

    public List<FormatRule> getRules() {
        return rules;
    }

    public void setRuleIndex(int index) {
        ruleIndex = index;
    }

    public void setRuleKey(int key) {
        ruleKey = key;
    }

    // ---------------------------------------------------------------- WorkbookSource

    public Workbook getWorkbook() {
        return workbook;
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
}
