package com.tf.cvcalc.doc;

import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.formula.FormulaContext;
import com.tf.cvcalc.doc.util.Cell;

import java.util.TreeMap;

/**
 * A sheet of a workbook: its rows of cells, its name and its selection. Rows and columns are
 * 0-based.
 */
public abstract class CalcDocument implements Sheet, DrawingDocument {

    private final Workbook workbook;
    private final int sheetIndex;
    private String name;
    /**
     * Sorted by row index. getFirstRow, getLastRow and the row and cell iterators rely on row
     * order, and subMap relies on the keys being ordered. A row record may hold no cells.
     */
    private final TreeMap<Integer, Row> rows = new TreeMap<>();
    /**
     * Starts as the single cell at row 0, column 0.
     */
    private RangeList selection = new RangeList(new CellRange(0, 0, 0, 0));
    private ChartDataSet chartDataSet;

    protected CalcDocument(Workbook workbook, int sheetIndex) {
        this.workbook = workbook;
        this.sheetIndex = sheetIndex;
        // The default name counts from 1: sheet index 0 is named Sheet1.
        this.name = "Sheet" + (sheetIndex + 1);
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RangeList getSelection() {
        return selection;
    }

    public void setSelection(RangeList selection) {
        this.selection = selection;
    }

    // ---------------------------------------------------------------- sheet features

    /** The height of a row without a height of its own, in twips (12.75 points). */
    public static final int DEFAULT_ROW_HEIGHT = 255;

    /** View flags, as the BIFF8 WINDOW2 record keeps them. */
    public static final int SHOW_FORMULAS = 0x0001, SHOW_GRIDLINES = 0x0002, SHOW_HEADERS = 0x0004,
            FROZEN = 0x0008, SHOW_ZEROS = 0x0010, SHOW_OUTLINE = 0x0080, FROZEN_NO_SPLIT = 0x0100,
            SELECTED = 0x0200, PAGE_BREAK_PREVIEW = 0x0800;

    private int sheetType;
    private int visibility;
    /**
     * A new sheet shows gridlines, headers, zeros and outline symbols: 0x0002 | 0x0004 | 0x0010 |
     * 0x0080 = 0x0096. It is neither frozen nor selected.
     */
    private int viewFlags = SHOW_GRIDLINES | SHOW_HEADERS | SHOW_ZEROS | SHOW_OUTLINE;
    /**
     * Percent. This is kept apart from zoomNormal and zoomPageBreakPreview, which are fractions;
     * setting one does not change the others.
     */
    private int zoom = 100;
    private double zoomNormal;
    private double zoomPageBreakPreview;
    private int topRow;
    private int leftColumn;
    private int splitRow;
    private int splitColumn;
    private int topRowBottomPane;
    private int leftColumnRightPane;
    /**
     * 3 is the top-left pane.
     */
    private int activePane = 3;
    private int tabColorIndex = -1;
    private int gridlineColorIndex = FormatConstants.COLOR_AUTO_FOREGROUND;
    private boolean autoPageBreaks = true;
    private boolean zeroHeight;
    private boolean sheetProtected;
    /**
     * 255 twips at 20 twips per point is 12.75 points.
     */
    private int defaultRowHeight = DEFAULT_ROW_HEIGHT;
    private int defaultStyleId;
    private AutoFilter autoFilter;
    private final SheetSettings sheetSettings = new SheetSettings();
    private final PageSetup pageSetup = new PageSetup();
    private final PageBreakList rowBreaks = new PageBreakList();
    private final PageBreakList columnBreaks = new PageBreakList();
    private final OutlineSettings outlineSettings = new OutlineSettings();
    private final MergeTable mergeTable = new MergeTable();
    private final HyperlinkList hyperlinks = new HyperlinkList();
    private final SheetProtection protection = new SheetProtection();
    private final CommentSet comments = new CommentSet();
    private final ColumnModel columnModel = new ColumnModel();

    /** The kind of sheet: 0 worksheet, 1 macro sheet, 2 chart sheet. */
    public int getSheetType() {
        return sheetType;
    }

    public void setSheetType(int sheetType) {
        this.sheetType = sheetType;
    }

    /** 0 visible, 1 hidden, 2 very hidden (only a program can show it). */
    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public boolean isVisible() {
        return visibility == 0;
    }

    /** Sets a view flag ({@link #SHOW_FORMULAS}, …) on or off. */
    public void setViewFlag(int flag, boolean on) {
        // Only the given bits change: clearing SHOW_GRIDLINES from 0x0096 gives 0x0094.
        viewFlags = on ? viewFlags | flag : viewFlags & ~flag;
    }

    /** Sets all view flags, as a WINDOW2 record holds them. */
    public void setViewFlags(int viewFlags) {
        // Replaces every bit, including bits that have no constant here.
        this.viewFlags = viewFlags;
    }

    public boolean isShowFormulas() {
        return (viewFlags & SHOW_FORMULAS) != 0;
    }

    public boolean isShowGridlines() {
        return (viewFlags & SHOW_GRIDLINES) != 0;
    }

    public boolean isShowRowColHeaders() {
        return (viewFlags & SHOW_HEADERS) != 0;
    }

    public boolean isShowZeros() {
        return (viewFlags & SHOW_ZEROS) != 0;
    }

    public boolean isShowOutlineSymbols() {
        return (viewFlags & SHOW_OUTLINE) != 0;
    }

    public boolean isTabSelected() {
        return (viewFlags & SELECTED) != 0;
    }

    public boolean isPageBreakPreview() {
        return (viewFlags & PAGE_BREAK_PREVIEW) != 0;
    }

    /** True if panes are frozen at {@link #getSplitRow()} and {@link #getSplitColumn()}. */
    public boolean isFrozen() {
        return (viewFlags & FROZEN) != 0;
    }

    /** True if the panes are frozen and were not split before. */
    public boolean isFrozenNoSplit() {
        // FROZEN_NO_SPLIT counts only together with FROZEN. When the panes are unfrozen, both this
        // and isFrozenSplit are false.
        return isFrozen() && (viewFlags & FROZEN_NO_SPLIT) != 0;
    }

    /** True if the panes are frozen and stay split when unfrozen. */
    public boolean isFrozenSplit() {
        return isFrozen() && (viewFlags & FROZEN_NO_SPLIT) == 0;
    }

    /** True if the window is split, not frozen; the split position is then in twips. */
    public boolean isUsingPoints() {
        // The split values are read as twips only in this case. When frozen they are a row index
        // and a column index; with no freeze, 0 and 0 means no split.
        return !isFrozen() && (splitRow != 0 || splitColumn != 0);
    }

    /** The zoom in percent. */
    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /** The zoom of normal view as a fraction (0.75 for 75 %); 0 for the default. */
    public double getZoomNormal() {
        return zoomNormal;
    }

    /** The zoom of page break preview as a fraction; 0 for the default. */
    public double getZoomPageBreakPreview() {
        return zoomPageBreakPreview;
    }

    public void setViewZooms(double zoomNormal, double zoomPageBreakPreview) {
        this.zoomNormal = zoomNormal;
        this.zoomPageBreakPreview = zoomPageBreakPreview;
    }

    /** The first visible row (of the top-left pane). */
    public int getTopRow() {
        return topRow;
    }

    /** The first visible column (of the top-left pane). */
    public int getLeftColumn() {
        return leftColumn;
    }

    public void setTopLeftCell(int topRow, int leftColumn) {
        this.topRow = topRow;
        this.leftColumn = leftColumn;
    }

    /** The split: the first row below it when frozen, else its position in twips; 0 for none. */
    public int getSplitRow() {
        return splitRow;
    }

    /** The split: the first column right of it when frozen, else its position in twips. */
    public int getSplitColumn() {
        return splitColumn;
    }

    /** The first visible row of the bottom panes. */
    public int getTopRowBottomPane() {
        return topRowBottomPane;
    }

    /** The first visible column of the right panes. */
    public int getLeftColumnRightPane() {
        return leftColumnRightPane;
    }

    /** The active pane: 0 bottom right, 1 top right, 2 bottom left, 3 top left. */
    public int getActivePane() {
        return activePane;
    }

    /** Sets the panes, as a PANE record holds them. */
    public void setPanes(int splitRow, int splitColumn, int topRowBottomPane, int leftColumnRightPane,
            int activePane) {
        this.splitRow = splitRow;
        this.splitColumn = splitColumn;
        this.topRowBottomPane = topRowBottomPane;
        this.leftColumnRightPane = leftColumnRightPane;
        this.activePane = activePane;
    }

    /** The palette index of the tab colour; -1 for none. */
    public int getTabColorIndex() {
        return tabColorIndex;
    }

    public void setTabColorIndex(int tabColorIndex) {
        this.tabColorIndex = tabColorIndex;
    }

    /** The palette index of the gridlines; 56 for the automatic colour. */
    public int getGridlineColorIndex() {
        return gridlineColorIndex;
    }

    public void setGridlineColorIndex(int gridlineColorIndex) {
        this.gridlineColorIndex = gridlineColorIndex;
    }

    public boolean isAutoPageBreaks() {
        return autoPageBreaks;
    }

    public void setAutoPageBreaks(boolean autoPageBreaks) {
        this.autoPageBreaks = autoPageBreaks;
    }

    /** True if rows without a record of their own are hidden. */
    public boolean isZeroHeight() {
        return zeroHeight;
    }

    public void setZeroHeight(boolean zeroHeight) {
        this.zeroHeight = zeroHeight;
    }

    /** The active cell, the formula origin and the object and scenario protection. */
    public SheetSettings getSheetSettings() {
        return sheetSettings;
    }

    public PageSetup getPageSetup() {
        return pageSetup;
    }

    public PageBreakList getRowBreaks() {
        return rowBreaks;
    }

    public PageBreakList getColumnBreaks() {
        return columnBreaks;
    }

    /** The outline depth, worked out from the rows' and columns' outline levels. */
    public OutlineLevels getOutlineLevels() {
        int rowLevel = 0;
        for (Row r : rows.values()) {
            rowLevel = Math.max(rowLevel, r.getOutlineLevel());
        }
        int colLevel = 0;
        for (int i = 0; i < columnModel.size(); i++) {
            colLevel = Math.max(colLevel, columnModel.get(i).getOutlineLevel());
        }
        // Each depth counts the base level, so it is the highest level plus one, and 0 when
        // nothing is grouped: rows grouped to level 2 give 3. Every row record and column entry is
        // walked on each call.
        return new OutlineLevels(rowLevel > 0 ? rowLevel + 1 : 0, colLevel > 0 ? colLevel + 1 : 0);
    }

    public OutlineSettings getOutlineSettings() {
        return outlineSettings;
    }

    public MergeTable getMergeTable() {
        return mergeTable;
    }

    /** True if the cell lies in a merge but is not its first cell. */
    public boolean isMergedCovered(int row, int col) {
        // A negative index means the cell is in no merge.
        int i = mergeTable.getMergeIndex(row, col);
        if (i < 0) {
            return false;
        }
        MergeRange m = mergeTable.getMerge(i);
        // False for the merge's top-left cell; true for every other cell of its range.
        return m.getFirstRow() != row || m.getFirstColumn() != col;
    }

    public HyperlinkList getHyperlinks() {
        return hyperlinks;
    }

    /** The autofilter, or null. */
    public AutoFilter getAutoFilter() {
        return autoFilter;
    }

    public void setAutoFilter(AutoFilter autoFilter) {
        this.autoFilter = autoFilter;
    }

    public boolean isProtected() {
        return sheetProtected;
    }

    public void setProtected(boolean sheetProtected) {
        this.sheetProtected = sheetProtected;
    }

    /** The protection options, which apply while the sheet {@link #isProtected()}. */
    public SheetProtection getProtection() {
        return protection;
    }

    // ---------------------------------------------------------------- drawing

    private com.tf.drawing.DrawingContainer drawingContext;

    /** Sets the drawing that holds the sheet's shapes (see {@link SheetObjects}). */
    public void setDrawingContext(com.tf.drawing.DrawingContainer drawing) {
        drawingContext = drawing;
    }

    public com.tf.drawing.DrawingContainer getDrawingContext() {
        return drawingContext;
    }

    /** The shapes of the sheet, back to front; empty when it has no drawing. */
    public com.tf.drawing.IShapeList getShapes() {
        // Without a drawing, a new empty list is made on each call, and shapes added to it are not
        // kept by the sheet.
        return drawingContext == null ? new com.tf.drawing.ShapeList() : drawingContext.getShapeList();
    }

    /** The number of drawing objects (shapes, notes among them) on the sheet. */
    public int getDrawingObjectCount() {
        return getShapes().getShapeCount();
    }

    /** The drawing, which tells how its connectors are glued; null when the sheet has none. */
    public com.tf.drawing.DrawingContainer getConnectionManager() {
        // Returns the same object as getDrawingContext().
        return drawingContext;
    }

    public CommentSet getComments() {
        return comments;
    }

    public ColumnModel getColumnModel() {
        return columnModel;
    }

    /** The height of rows without a height of their own, in twips. */
    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public void setDefaultRowHeight(int defaultRowHeight) {
        this.defaultRowHeight = defaultRowHeight;
    }

    /** The style (cell format) index of cells, rows and columns without one of their own. */
    public int getDefaultStyleId() {
        return defaultStyleId;
    }

    public void setDefaultStyleId(int defaultStyleId) {
        this.defaultStyleId = defaultStyleId;
    }

    /** The last row index the file format allows (BIFF8). */
    public int getMaxRow() {
        // Indexes are 0-based, so this allows 65536 rows and 256 columns.
        return 65535;
    }

    /** The last column index the file format allows (BIFF8). */
    public int getMaxColumn() {
        return 255;
    }

    /** The row records with their indexes, in row order. */
    public RowInfoList getRowInfos() {
        return new RowInfoList(rows);
    }

    public RowIterator getRowIterator() {
        // Walks the live row map. Adding a row while iterating, as getOrCreateRow or setCell may
        // do, makes the TreeMap iterator throw ConcurrentModificationException on its next step.
        return new RowIterator(rows.entrySet().iterator());
    }

    /**
     * Walks the cells of the block whose value type is in the mask of {@link CellIterator} bits
     * (formula cells by their result).
     */
    public CellIterator getCellIterator(byte mask, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Both row bounds are inclusive; a firstRow above lastRow makes TreeMap.subMap throw
        // IllegalArgumentException.
        return new CellIterator(rows.subMap(firstRow, true, lastRow, true), mask, firstCol, lastCol);
    }

    /** The chart of a chart sheet, or null. */
    public ChartDataSet getChartDataSet() {
        return chartDataSet;
    }

    public void setChartDataSet(ChartDataSet chartDataSet) {
        this.chartDataSet = chartDataSet;
    }

    /** The window area of the sheet in pixels at 100 %, which a chart sheet's chart fills; 0 x 0 until a reader or view sets it. */
    private java.awt.Dimension visibleSize = new java.awt.Dimension();

    public java.awt.Dimension getVisibleSize() {
        return visibleSize;
    }

    public void setVisibleSize(java.awt.Dimension visibleSize) {
        this.visibleSize = visibleSize;
    }

    // ---------------------------------------------------------------- rows and extent

    public Row getRow(int row) {
        return rows.get(row);
    }

    /** The row record, created empty if there is none (for a row with a format but no cells). */
    public Row getOrCreateRow(int row) {
        // Unlike getRow, this never returns null, and a missing row is added to the sheet.
        return rows.computeIfAbsent(row, r -> new Row());
    }

    /** The first row that holds a cell; 0 for an empty sheet. */
    public int getFirstRow() {
        // Row records without cells, such as format-only rows, are skipped. The 0 for an empty
        // sheet is the same as a first cell in row 0, so use getLastRow() < 0 to test for
        // emptiness.
        for (java.util.Map.Entry<Integer, Row> e : rows.entrySet()) {
            if (e.getValue().getCellCount() > 0) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** The last row that holds a cell; -1 for an empty sheet. */
    public int getLastRow() {
        for (java.util.Map.Entry<Integer, Row> e : rows.descendingMap().entrySet()) {
            if (e.getValue().getCellCount() > 0) {
                return e.getKey();
            }
        }
        return -1;
    }

    public int getFirstColumn() {
        // Integer.MAX_VALUE as the last row takes in every row record.
        return getFirstColumnInRows(0, Integer.MAX_VALUE);
    }

    public int getLastColumn() {
        return getLastColumnInRows(0, Integer.MAX_VALUE);
    }

    /** The first column that holds a cell in the rows, inclusive; 0 if none does. */
    public int getFirstColumnInRows(int firstRow, int lastRow) {
        int first = Integer.MAX_VALUE;
        for (Row r : rows.subMap(firstRow, true, lastRow, true).values()) {
            if (r.getCellCount() > 0) {
                first = Math.min(first, r.getFirstColumn());
            }
        }
        // As with getFirstRow, 0 means either no cell or column 0.
        return first == Integer.MAX_VALUE ? 0 : first;
    }

    /** The last column that holds a cell in the rows, inclusive; -1 if none does. */
    public int getLastColumnInRows(int firstRow, int lastRow) {
        int last = -1;
        for (Row r : rows.subMap(firstRow, true, lastRow, true).values()) {
            last = Math.max(last, r.getLastColumn());
        }
        return last;
    }

    // ---------------------------------------------------------------- cells

    /** The cell at the place, or null. */
    public Cell getCell(int row, int col) {
        Row r = rows.get(row);
        // Looks the cell up without creating a row record.
        return r == null ? null : r.getCell(col);
    }

    /** Puts the cell at the place, replacing the one there. */
    public void setCell(int row, int col, Cell cell) {
        // Creates the row record when it is missing, so a cell can be set in a row that has none
        // yet.
        getOrCreateRow(row).setCell(col, cell);
    }

    public void setNumberCell(int row, int col, double value, int styleIndex) {
        setCell(row, col, Cell.number(value, styleIndex));
    }

    /** A string cell holding an index of the workbook's shared-string table. */
    public void setStringCell(int row, int col, int stringIndex, int styleIndex) {
        setCell(row, col, Cell.string(stringIndex, styleIndex));
    }

    public void setBooleanCell(int row, int col, boolean value, int styleIndex) {
        Cell c = new Cell(styleIndex);
        c.setBoolean(value);
        setCell(row, col, c);
    }

    public void setErrorCell(int row, int col, byte errorCode, int styleIndex) {
        Cell c = new Cell(styleIndex);
        c.setError(errorCode);
        setCell(row, col, c);
    }

    public void setBlankCell(int row, int col, int styleIndex) {
        // A blank keeps only its style; getCellChars gives null for it.
        setCell(row, col, new Cell(styleIndex));
    }

    /** The style (cell format) index of the cell; 0 for an empty place. */
    public int getStyleIndex(int row, int col) {
        Cell c = getCell(row, col);
        // An empty place and a cell with style 0 give the same answer.
        return c == null ? 0 : c.getStyleIndex();
    }

    /** Whether the cell holds a number (a formula: its result); false for an empty place. */
    public boolean isNumeric(int row, int col) {
        Cell c = getCell(row, col);
        return c != null && c.isNumeric();
    }

    public boolean isString(int row, int col) {
        Cell c = getCell(row, col);
        return c != null && c.isString();
    }

    public boolean isBoolean(int row, int col) {
        Cell c = getCell(row, col);
        return c != null && c.isBoolean();
    }

    public boolean isError(int row, int col) {
        Cell c = getCell(row, col);
        return c != null && c.isError();
    }

    /** The number of a numeric cell (see {@link #isNumeric(int, int)}). */
    public double getNumericValue(int row, int col) {
        // Only for a place that holds a cell: for an empty place getCell returns null and this
        // throws NullPointerException, so check isNumeric first.
        return getCell(row, col).getNumericValue();
    }

    /** The shared-string index of a string cell. */
    public int getStringIndex(int row, int col) {
        // Same precondition as getNumericValue: an empty place throws NullPointerException.
        return getCell(row, col).getStringIndex();
    }

    public boolean getBooleanValue(int row, int col) {
        // Same precondition as getNumericValue: an empty place throws NullPointerException.
        return getCell(row, col).getBooleanValue();
    }

    // ---------------------------------------------------------------- formulas

    private final ArrayFormulaManager arrayFormulas = new ArrayFormulaManager();
    private FormulaContext formulaContext;

    /**
     * A formula cell with the result a BIFF FORMULA record gives: a number's bits, or a boolean,
     * an error or an empty string typed in the low byte (see {@link CellValues}).
     * @param tokens the formula tokens in the model's BIFF8 form
     * @param flags the BIFF FORMULA option flags
     */
    public void setFormulaCell(int row, int col, byte[] tokens, long result, byte flags,
            int styleIndex) {
        // The cell gets this sheet, its own place and its result before it is stored. The same row
        // and col go to setCell, so the cell's place and its place in the map agree.
        FormulaCell cell = new FormulaCell(this, row, col, tokens, flags, styleIndex);
        cell.setResult(result);
        setCell(row, col, cell);
    }

    /** A formula cell with a string result. */
    public void setStringFormulaCell(int row, int col, byte[] tokens, String result, byte flags,
            int styleIndex) {
        FormulaCell cell = new FormulaCell(this, row, col, tokens, flags, styleIndex);
        cell.setResult(result);
        setCell(row, col, cell);
    }

    public boolean hasFormula(int row, int col) {
        Cell cell = getCell(row, col);
        return cell != null && cell.isFormula();
    }

    /**
     * The formula tokens of a formula cell; for an error cell the one-token formula of its
     * error constant; null for other cells.
     */
    public byte[] getFormulaTokens(int row, int col) {
        Cell cell = getCell(row, col);
        if (cell instanceof FormulaCell) {
            return ((FormulaCell) cell).getFormula();
        }
        // A new array on each call, so a caller may change it without touching the cell.
        return cell != null && cell.isError() ? new byte[] {2, 0, 0x1C, (byte) cell.getErrorCode()}
                : null;
    }

    /** The array formulas of the sheet. */
    public ArrayFormulaManager getArrayFormulas() {
        return arrayFormulas;
    }

    /** The place of the sheet's formulas. */
    public FormulaContext getFormulaContext() {
        // Made on first use and kept, so every later call returns the same context.
        if (formulaContext == null) {
            formulaContext = new FormulaContext(workbook, sheetIndex);
        }
        return formulaContext;
    }

    /** The cell format (XF) of the cell's style index; the default format for an empty place. */
    public com.tf.cvcalc.base.format.CellFormat getCellFormat(int row, int col) {
        Cell cell = getCell(row, col);
        // An empty place uses format 0.
        return workbook.getCellFormats().get(cell == null ? 0 : cell.getStyleIndex());
    }

    /**
     * The text the cell shows: a number in its number format, a string, TRUE or FALSE, an
     * error; for a formula, its cached result. Null for an empty place or a blank cell.
     */
    public char[] getCellChars(int row, int col) {
        Cell cell = getCell(row, col);
        if (cell == null) {
            return null;
        }
        String text;
        switch (cell.getType()) {
            case Cell.TYPE_NUMBER:
                // The number format comes from the cell's XF, and the book's date system is passed
                // along with the value.
                text = workbook.getFormatTable()
                        .getFormat(getCellFormat(row, col).getNumberFormatIndex())
                        .format(cell.getNumericValue(), workbook.getOptions().getDateSystem());
                break;
            case Cell.TYPE_STRING:
                // The text is looked up by index in the workbook's shared-string table.
                text = workbook.getString(cell.getStringIndex());
                break;
            case Cell.TYPE_BOOLEAN:
                // Fixed upper-case English words, whatever the number format.
                text = cell.getBooleanValue() ? "TRUE" : "FALSE";
                break;
            case Cell.TYPE_ERROR:
                text = ErrorCodes.toText(cell.getErrorCode());
                break;
            // Blank cells, and any type without a case here, show nothing.
            default:
                text = null;
        }
        // A new char array on each call.
        return text == null ? null : text.toCharArray();
    }
}
