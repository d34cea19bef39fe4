/*
 * Reads a SpreadsheetML 2003 document through SAX events into the workbook the builder was made
 * with. startElement and endElement send each element, by its local name or else its qualified
 * name, to start and end. characters puts text into textBuffer while a cell's Data is collected,
 * and into text otherwise, so a leaf element's trimmed text reaches end. A Style is built from its
 * parent in start, changed by its child elements, and made a cell format in endStyle; later
 * ss:StyleID values find that format through styles, and an id not yet defined gives format 0.
 * Worksheet, Table, Row and Cell move a row/column cursor that places cells, merges and comments;
 * worksheet options gather the pane values that endSheet applies. endDocument calls onParseEnd,
 * which picks the active sheet.
 */
package com.tf.cvcalc.ctrl.filter.xml;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontRecord;
import com.tf.cvcalc.base.format.FormatParseException;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CalcShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.ClientTextbox;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.Comment;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.ShapeKeys;
import com.tf.cvcalc.doc.SheetObjects;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;
import com.tf.drawing.DrawingShape;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import static com.tf.cvcalc.base.format.FormatConstants.*;

/**
 * Reads a SpreadsheetML 2003 document into the workbook: styles become cell formats (with their
 * fonts and number formats), worksheets become sheets with their columns, rows, cells, merges,
 * comments and worksheet options. Cell values, formulas and names go to the hooks
 * ({@link #processCellData()}, {@link #beginFormulaCell}, {@link #parseNamedRange}, …), which
 * keep nothing here: a builder that loads only the layout guide (formats, sizes, merges, view)
 * uses them as they are, the workbook builder stores the values.
 */
public abstract class BookBuilder extends DefaultHandler {

    /** The SpreadsheetML and Excel namespaces. */
    static final String SS = "urn:schemas-microsoft-com:office:spreadsheet";
    static final String X = "urn:schemas-microsoft-com:office:excel";

    /** Cell data types, by the ss:Type of a Data element. */
    public static final byte NUMBER = 1, DATE_TIME = 2, BOOLEAN = 3, STRING = 4, ERROR = 5;

    protected Workbook book;
    /** True to read formats, sizes, merges and view only, no cell values. */
    protected final boolean loadLayoutGuideOnly;
    /** The sheet being read, or null outside a Worksheet. */
    protected CalcDocument currentSheet;
    /** The index of the sheet being read; -1 outside a Worksheet. */
    protected int currentSheetIndex = -1;
    /** The text of the Data element being read, while {@link #collectingText}. */
    protected StringBuffer textBuffer = new StringBuffer();
    /**
     * Set when a Data element starts and the cell's hook asked for data; cleared when that Data
     * ends. While it is set, startElement ignores nested elements and endElement ignores every end
     * tag but Data's, so the text of nested formatting goes into textBuffer.
     */
    protected boolean collectingText;
    /** The type of the Data element being read: {@link #NUMBER} … {@link #ERROR}. */
    protected byte dataType;
    /** The cell being read (0-based). */
    protected int cellRow;
    /**
     * cellRow and cellColumn are also where a Comment read after the cell is placed.
     */
    protected int cellColumn;
    /** The ss:ArrayRange of the cell: on an array formula's first cell its range, R1C1 relative to the cell. */
    protected String arrayRange;

    /**
     * Styles by ss:ID. A later Style with the same id replaces the entry, so lookups from then on
     * get its new format index.
     */
    private final Map<String, Style> styles = new HashMap<>();
    /**
     * The Style being read; null outside one, so formatting elements outside a Style change
     * nothing.
     */
    private Style style;
    private String styleId;
    /**
     * The 0-based row of the current Row; -1 before the first Row of a table, so a Row without
     * ss:Index becomes row 0.
     */
    private int row;
    /**
     * The last column taken in the current row; -1 at the row's start. A cell without ss:Index
     * goes to column + 1, and a merged cell moves this to its last merged column.
     */
    private int column;
    /**
     * ss:Span of the current Row: it covers rowSpan + 1 rows, and the end of the Row adds rowSpan
     * to row.
     */
    private int rowSpan;
    /**
     * The cell format from the current Row's ss:StyleID, or -1 when it has none, so its cells fall
     * back to the column's format.
     */
    private int rowStyle;
    /**
     * The column after the last Column element, where a Column without ss:Index starts.
     */
    private int nextColumn;
    /**
     * The text of the element being read outside Data. It is cleared at each element start, so a
     * container keeps only the text after its last child started.
     */
    private final StringBuilder text = new StringBuilder();
    private boolean inComment;
    private String commentAuthor;
    private boolean commentShown;
    /**
     * The ss:ActiveSheet value of the workbook options; -1 until it is read.
     */
    private int activeSheet = -1;
    /**
     * The index of the first sheet with a Selected option; -1 if none.
     */
    private int selectedSheet = -1;
    /**
     * The sheet's SplitHorizontal, SplitVertical, TopRowBottomPane, LeftColumnRightPane and
     * ActivePane, in that order, reset for each sheet with ActivePane 3.
     */
    private int[] panes;
    /**
     * Each Pane element's {Number, ActiveRow, ActiveCol}, keyed by Number; endSheet reads the
     * entry of the active pane.
     */
    private final Map<Integer, int[]> paneCells = new HashMap<>();
    /**
     * The values of the Pane element being read, in the same order as a paneCells entry.
     */
    private int[] pane = {3, 0, 0};
    /**
     * What beginFormulaCell returned for the current cell; a Data element is collected only while
     * it is true.
     */
    private boolean readData;

    protected BookBuilder(Workbook book, boolean loadLayoutGuideOnly) {
        this.book = book;
        this.loadLayoutGuideOnly = loadLayoutGuideOnly;
    }

    /** Creates the sheet that the index-th Worksheet element is read into. */
    protected abstract Sheet createSheet(int sheetIndex);

    // ---------------------------------------------------------------- hooks

    /**
     * Called at a Cell, after its record is made with its cell format.
     * @param formula the ss:Formula text, or null
     * @return true if the cell's data is to be read
     */
    protected boolean beginFormulaCell(String formula, int sheetIndex, int row, int col) {
        // By default a cell's data is read unless the builder loads the layout only.
        return !loadLayoutGuideOnly;
    }

    /** Called at the end of a cell's Data element; this one drops the text. */
    protected void processCellData() throws SAXException {
        // Clearing the flag is needed: while it is set, startElement and endElement would skip
        // every later element.
        collectingText = false;
        textBuffer.setLength(0);
    }

    /** Called at the end of a Cell element. */
    protected void processCell() {
    }

    /** Called at a NamedCell element of a cell. */
    protected void checkNamedCell(Attributes atts) throws SAXException {
    }

    /** Called at a NamedRange element, in the workbook's or a worksheet's Names. */
    protected void parseNamedRange(Attributes atts) throws SAXException {
    }

    /** Called at the end of the document: makes the sheet it names the active one. */
    public void onParseEnd() throws SAXException {
        // ActiveSheet wins; without it the first Selected sheet, else sheet 0. Example: no
        // ActiveSheet and sheets 2 and 3 Selected gives selectedSheet 2, so sheet 2 becomes
        // active.
        int active = activeSheet >= 0 ? activeSheet : Math.max(selectedSheet, 0);
        // An index past the sheets read leaves the active sheet as it was; ActiveSheet 5 in a book
        // of 3 sheets changes nothing.
        if (active < book.getSheetCount()) {
            book.setActiveSheetIndex(active);
        }
    }

    public Workbook getBook() {
        return book;
    }

    // ---------------------------------------------------------------- SAX events

    public void characters(char[] ch, int start, int length) {
        // The text of one Data element may come in several calls, including the text of formatting
        // elements nested in it.
        if (collectingText) {
            textBuffer.append(ch, start, length);
        } else {
            text.append(ch, start, length);
        }
    }

    public void endDocument() throws SAXException {
        // Subclasses that override onParseEnd run their work here, after the last element.
        onParseEnd();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Elements nested in Data or in a Comment are not dispatched, but their characters are
        // still appended.
        if (collectingText || inComment) {
            return; // html formatting inside Data, or the text of a comment
        }
        // Cleared so that the end of a leaf element sees only its own text.
        text.setLength(0);
        try {
            // A parser that is not namespace-aware reports an empty local name, so the qualified
            // name is used then.
            start(localName.isEmpty() ? qName : localName, atts);
        } catch (RuntimeException e) {
            // Runtime errors such as a NumberFormatException from a bad attribute become a
            // SAXException naming the element, which BaseFilterBuilder.load turns into a
            // FilterException.
            throw new SAXException("Invalid " + qName + ": " + e.getMessage(), e);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = localName.isEmpty() ? qName : localName;
        // Inside Data only its own end passes, and inside a Comment only the Comment's end, so
        // ends of nested formatting elements are skipped.
        if (collectingText && !name.equals("Data") || inComment && !name.equals("Comment")) {
            return;
        }
        try {
            // The trimmed value is what the options read; a Comment uses the untrimmed text
            // instead.
            end(name, text.toString().trim());
        } catch (RuntimeException e) {
            throw new SAXException("Invalid " + qName + ": " + e.getMessage(), e);
        }
    }

    private void start(String name, Attributes atts) throws SAXException {
        switch (name) {
            case "Style":
                styleId = ss(atts, "ID");
                String parent = ss(atts, "Parent");
                // The new style starts as a copy of its parent, which must be defined earlier,
                // else of the Default style, else of the workbook's format 0 and font 0. Copying
                // keeps later changes out of the style copied from.
                style = styles.containsKey(parent) ? styles.get(parent).copy()
                        : styles.containsKey("Default") ? styles.get("Default").copy()
                        : new Style(book.getCellFormats().get(0), book.getFontTable().get(0));
                break;
            case "Alignment":
            case "Borders":
            case "Border":
            case "Font":
            case "Interior":
            case "NumberFormat":
            case "Protection":
                // Formatting elements count only inside a Style.
                if (style != null) {
                    style.read(name, atts, book);
                }
                break;
            case "NamedRange":
                parseNamedRange(atts);
                break;
            case "Worksheet":
                startSheet(atts);
                break;
            case "Table":
                startTable(atts);
                break;
            case "Column":
                readColumn(atts);
                break;
            case "Row":
                startRow(atts);
                break;
            case "Cell":
                startCell(atts);
                break;
            case "Data":
                // Only when the cell's hook asked for data; otherwise the Data text goes into text
                // and is dropped.
                if (readData) {
                    // A Data element without ss:Type is read as a string.
                    dataType = dataType(ss(atts, "Type"));
                    textBuffer.setLength(0);
                    collectingText = true;
                }
                break;
            case "Comment":
                // From here until the Comment ends, nested elements are skipped and all their text
                // gathers in text, which startElement no longer clears.
                inComment = true;
                commentAuthor = ss(atts, "Author");
                // The comment is shown always only when ShowAlways is exactly "1".
                commentShown = "1".equals(ss(atts, "ShowAlways"));
                break;
            case "NamedCell":
                checkNamedCell(atts);
                break;
            case "Pane":
                // A fresh array for each Pane, because paneCells keeps the array of each Pane
                // already read.
                pane = new int[] {3, 0, 0};
                break;
            case "Layout":
            case "Header":
            case "Footer":
            case "PageMargins":
                // Page setup elements outside a Worksheet are ignored.
                if (currentSheet != null) {
                    readPageSetup(name, atts, currentSheet.getPageSetup());
                }
                break;
            default:
        }
    }

    /**
     * The note shape that shows a comment, as the other importers keep it in the sheet's drawing:
     * a text box beside the cell, in the VML part of the exported file.
     */
    private CalcShape createNote(Comment comment) {
        // The sheet's drawing context is used when it is a SheetObjects; otherwise a new
        // SheetObjects is made, whose colour lookup maps the low 16 bits of a colour through
        // ColorIndexConverter to a palette colour.
        SheetObjects objects = currentSheet.getDrawingContext() instanceof SheetObjects
                ? (SheetObjects) currentSheet.getDrawingContext()
                : new SheetObjects(currentSheet, c -> new Color(book.getPalette()
                        .getColor(ColorIndexConverter.toModelIndex(c & 0xFFFF))));
        CalcShape note = new CalcShape();
        // Shape ids run in blocks of 1024 per sheet, after the shapes already there. Example:
        // sheet index 0 holding 2 shapes gives 1024 * 1 + 2 + 1 = 1027.
        note.setShapeId(1024 * (currentSheetIndex + 1) + objects.getShapeList().getShapeCount() + 1);
        note.setShapeType(202);
        note.setProperty(DrawingShape.USE_SHAPE_TYPE, Boolean.TRUE);
        note.setProperty(ShapeKeys.VML, Boolean.TRUE);
        if (!comment.isVisible()) {
            // Only a comment that is not shown always gets these group shape flags.
            note.setProperty(DrawingShape.GROUP_SHAPE_FLAGS, 0x20002);
        }
        // The note starts one row above the comment's row, but never above row 0.
        int top = Math.max(0, comment.getRow() - 1);
        // The box spans from one to three columns right of the cell and four rows down. Example: a
        // comment at row 0, column 2 gives top 0, columns 3 to 5 and rows 0 to 4.
        note.setAnchor(new CellAnchor(comment.getColumn() + 1, 0, top, 0, comment.getColumn() + 3, 0, top + 4, 0));
        // A single format run at position 0 with font 0 covers the whole note text.
        note.setClientTextbox(new ClientTextbox(comment.getText(), new FormatRun[] {new FormatRun((short) 0, (short) 0)}));
        objects.addShape(note);
        return note;
    }

    private void end(String name, String value) throws SAXException {
        switch (name) {
            case "Style":
                endStyle();
                return;
            case "Data":
                if (collectingText) {
                    // Only a Data element that was collected reaches the hook.
                    processCellData();
                }
                return;
            case "Comment":
                inComment = false;
                if (currentSheet != null) {
                    // The comment belongs to the last cell read, with all the text gathered inside
                    // it, untrimmed.
                    Comment comment = new Comment(cellRow, cellColumn, commentAuthor, text.toString());
                    comment.setVisible(commentShown);
                    comment.setShape(createNote(comment));
                    currentSheet.getComments().add(comment);
                }
                return;
            case "Cell":
                processCell();
                // Cleared so that a Data element outside any cell is not read.
                readData = false;
                return;
            case "Row":
                // With startRow's + 1, the next Row without ss:Index lands after the span.
                // Example: a Row at row 4 with Span 2 covers rows 4 to 6, row becomes 6, and the
                // next Row is row 7.
                row += rowSpan;
                return;
            case "Worksheet":
                endSheet();
                return;
            case "ActiveSheet":
                // A value that is not an integer fails here and becomes a SAXException.
                activeSheet = Integer.parseInt(value);
                return;
            case "FirstVisibleSheet":
                book.setFirstVisibleTab(Integer.parseInt(value));
                return;
            default:
        }
        // Any other end tag inside a Worksheet is tried as a worksheet option; names readOption
        // does not know are ignored.
        if (currentSheet != null) {
            readOption(name, value);
        }
    }

    // ---------------------------------------------------------------- styles

    private void endStyle() {
        // A Style without ss:ID is not kept, so no StyleID can refer to it.
        if (style == null || styleId == null) {
            return;
        }
        styles.put(styleId, style);
        FontRecord font = style.toFont();
        // The Default style replaces font 0 and format 0, which are the fallbacks of style
        // lookups, new styles and cells without a style.
        if (styleId.equals("Default")) {
            book.getFontTable().set(0, font);
            style.index = 0;
            book.getCellFormats().set(0, style.toFormat(0));
        } else {
            // Its font is added first, so the format can point at that font's index; index keeps
            // the format's index for StyleID lookups.
            style.index = book.getCellFormats().addFormat(style.toFormat(book.getFontTable().add(font)));
        }
        // Cleared so formatting elements after the Style change nothing.
        style = null;
    }

    /** The cell format index of a style id; 0 for an unknown id. */
    private int styleIndex(String id) {
        Style s = styles.get(id);
        return s == null ? 0 : s.index;
    }

    // ---------------------------------------------------------------- sheets, tables, cells

    private void startSheet(Attributes atts) {
        // The new sheet's index is the count before it is added, so each Worksheet takes the next
        // index.
        currentSheetIndex = book.getSheetCount();
        // createSheet must return a CalcDocument; any other Sheet fails the cast, which
        // startElement reports as a SAXException.
        currentSheet = (CalcDocument) createSheet(currentSheetIndex);
        String name = ss(atts, "Name");
        if (name != null) {
            currentSheet.setName(name);
        }
        currentSheet.setProtected("1".equals(ss(atts, "Protected")));
        book.addSheet(currentSheet);
        // Each sheet starts its row and column cursors anew.
        row = -1;
        nextColumn = 0;
        // The split and pane values start at 0 with pane 3 active; the options of the sheet
        // overwrite them.
        panes = new int[] {0, 0, 0, 0, 3};
        paneCells.clear();
    }

    private void endSheet() {
        boolean frozen = currentSheet.isFrozen();
        // a split that is not frozen is given in points, the model holds twips
        int scale = frozen ? 1 : 20;
        currentSheet.setPanes(panes[0] * scale, panes[1] * scale, panes[2], panes[3], panes[4]);
        // The Pane whose Number equals ActivePane gives the active cell and a single-cell
        // selection; with no such Pane both stay as they were.
        int[] cell = paneCells.get(panes[4]);
        if (cell != null) {
            currentSheet.getSheetSettings().setActiveCell(cell[1], cell[2]);
            currentSheet.setSelection(new RangeList(new CellRange(cell[1], cell[2], cell[1], cell[2])));
        }
        // Cleared so that options after the Worksheet are not applied to it.
        currentSheet = null;
        currentSheetIndex = -1;
    }

    private void startTable(Attributes atts) {
        String width = ss(atts, "DefaultColumnWidth");
        if (width != null) {
            // Example: a default width of 54 points becomes 72 pixels.
            currentSheet.getColumnModel().setDefaultWidth(toPixels(width));
        }
        String height = ss(atts, "DefaultRowHeight");
        if (height != null) {
            // Example: a default height of 15 points becomes 300 twips.
            currentSheet.setDefaultRowHeight(toTwips(height));
        }
        String id = ss(atts, "StyleID");
        if (id != null) {
            // The table's style is the last fallback for columns and cells without one.
            currentSheet.setDefaultStyleId(styleIndex(id));
        }
        row = -1;
        nextColumn = 0;
    }

    private void readColumn(Attributes atts) {
        String index = ss(atts, "Index");
        // ss:Index is 1-based; a Column without it follows the one before.
        int start = index != null ? Integer.parseInt(index) - 1 : nextColumn;
        String span = ss(atts, "Span");
        // ss:Span counts the extra columns. Example: Index 3 and Span 2 give columns 2 to 4, and
        // nextColumn becomes 5.
        int last = start + (span != null ? Integer.parseInt(span) : 0);
        String width = ss(atts, "Width");
        String id = ss(atts, "StyleID");
        ColumnInfo info = new ColumnInfo(start, last,
                width != null ? toPixels(width) : currentSheet.getColumnModel().getDefaultWidth(),
                id != null ? styleIndex(id) : currentSheet.getDefaultStyleId());
        // The first two options are ss:Hidden being "1" and whether ss:Width was given.
        info.setOptions("1".equals(ss(atts, "Hidden")), width != null, false, false, 0);
        currentSheet.getColumnModel().add(info);
        nextColumn = last + 1;
    }

    private void startRow(Attributes atts) {
        String index = ss(atts, "Index");
        // ss:Index is 1-based; without it the row follows the previous one.
        row = index != null ? Integer.parseInt(index) - 1 : row + 1;
        // Reset so the first cell without ss:Index goes to column 0.
        column = -1;
        String span = ss(atts, "Span");
        rowSpan = span != null ? Integer.parseInt(span) : 0;
        String height = ss(atts, "Height");
        String id = ss(atts, "StyleID");
        boolean hidden = "1".equals(ss(atts, "Hidden"));
        rowStyle = id != null ? styleIndex(id) : -1;
        // every row is made here, so that one without ss:Height has the table's default height
        for (int r = row; r <= row + rowSpan; r++) {
            Row record = currentSheet.getOrCreateRow(r);
            record.setHeight(height != null ? toTwips(height) : currentSheet.getDefaultRowHeight());
            // Only rows of a Row with ss:StyleID get a style index; the others keep the one
            // getOrCreateRow gave them.
            if (id != null) {
                record.setStyleIndex(rowStyle);
            }
            record.setHidden(hidden);
        }
    }

    private void startCell(Attributes atts) throws SAXException {
        String index = ss(atts, "Index");
        cellRow = row;
        // Example: a cell at column 2 merged across 1 column leaves column 3, so the next cell
        // without ss:Index goes to column 4.
        cellColumn = index != null ? Integer.parseInt(index) - 1 : column + 1;
        String id = ss(atts, "StyleID");
        ColumnInfo info = currentSheet.getColumnModel().getColumn(cellColumn);
        // The cell's format comes from its own StyleID, else the row's style, else the column's,
        // else the table's default.
        int xf = id != null ? styleIndex(id) : rowStyle >= 0 ? rowStyle
                : info != null ? info.getStyleIndex() : currentSheet.getDefaultStyleId();
        // Every cell gets a blank record with its format, so a cell without Data keeps its style;
        // hooks that read values store over it.
        currentSheet.setBlankCell(cellRow, cellColumn, xf);
        String across = ss(atts, "MergeAcross");
        String down = ss(atts, "MergeDown");
        // MergeAcross and MergeDown count the extra columns and rows. Example: MergeAcross 2 at
        // column 1 gives last column 3.
        int lastColumn = cellColumn + (across != null ? Integer.parseInt(across) : 0);
        int lastRow = cellRow + (down != null ? Integer.parseInt(down) : 0);
        currentSheet.getMergeTable().add(new CellRange(cellRow, cellColumn, lastRow, lastColumn));
        // The next cell without ss:Index goes past the merged columns.
        column = lastColumn;
        arrayRange = ss(atts, "ArrayRange");
        // The hook runs after the blank cell exists, and its answer decides whether this cell's
        // Data is read.
        readData = beginFormulaCell(ss(atts, "Formula"), currentSheetIndex, cellRow, cellColumn);
    }

    private static byte dataType(String type) {
        // A missing Type, or any name not listed, is read as a string.
        switch (type == null ? "" : type) {
            case "Number":
                return NUMBER;
            case "DateTime":
                return DATE_TIME;
            case "Boolean":
                return BOOLEAN;
            case "Error":
                return ERROR;
            default:
                return STRING;
        }
    }

    // ---------------------------------------------------------------- worksheet options

    private void readPageSetup(String name, Attributes atts, PageSetup setup) {
        switch (name) {
            case "Layout":
                // Only Orientation "Landscape" gives landscape; any other value or none gives
                // portrait.
                setup.setLandscape("Landscape".equals(x(atts, "Orientation")));
                setup.setHorizontallyCentered("1".equals(x(atts, "CenterHorizontal")));
                setup.setVerticallyCentered("1".equals(x(atts, "CenterVertical")));
                break;
            case "Header":
            case "Footer":
                boolean header = name.equals("Header");
                String margin = x(atts, "Margin");
                if (margin != null) {
                    // Example: a margin of 0.3 inches becomes 432 twips.
                    double twips = inchesToTwips(margin);
                    // Both margins are set at once, so the one not given is kept from the setup.
                    setup.setHeaderFooterMargins(header ? twips : setup.getHeaderMargin(),
                            header ? setup.getFooterMargin() : twips);
                }
                String code = x(atts, "Data");
                if (code != null) {
                    if (header) {
                        setup.setHeader(new HeaderFooter(code));
                    } else {
                        setup.setFooter(new HeaderFooter(code));
                    }
                }
                break;
            default: // PageMargins
                String left = x(atts, "Left");
                String right = x(atts, "Right");
                String top = x(atts, "Top");
                String bottom = x(atts, "Bottom");
                // A side not given keeps its margin; Left 0.75 becomes 1080 twips.
                setup.setMargins(left != null ? inchesToTwips(left) : setup.getLeftMargin(),
                        right != null ? inchesToTwips(right) : setup.getRightMargin(),
                        top != null ? inchesToTwips(top) : setup.getTopMargin(),
                        bottom != null ? inchesToTwips(bottom) : setup.getBottomMargin());
        }
    }

    private void readOption(String name, String value) {
        CalcDocument sheet = currentSheet;
        PageSetup setup = sheet.getPageSetup();
        switch (name) {
            case "Selected":
                // Every Selected sheet gets the flag, but only the first is remembered for
                // onParseEnd.
                sheet.setViewFlag(CalcDocument.SELECTED, true);
                if (selectedSheet < 0) {
                    selectedSheet = currentSheetIndex;
                }
                break;
            case "Visible":
                // SheetVeryHidden gives 2, SheetHidden 1, and any other value 0.
                sheet.setVisibility(value.equals("SheetVeryHidden") ? 2 : value.equals("SheetHidden") ? 1 : 0);
                break;
            case "FreezePanes":
                sheet.setViewFlag(CalcDocument.FROZEN, true);
                break;
            case "FrozenNoSplit":
                sheet.setViewFlag(CalcDocument.FROZEN_NO_SPLIT, true);
                break;
            case "SplitHorizontal":
                // Splits may have fractions and are truncated; endSheet scales them to twips when
                // the panes are not frozen.
                panes[0] = (int) Double.parseDouble(value);
                break;
            case "SplitVertical":
                panes[1] = (int) Double.parseDouble(value);
                break;
            case "TopRowBottomPane":
                panes[2] = Integer.parseInt(value);
                break;
            case "LeftColumnRightPane":
                panes[3] = Integer.parseInt(value);
                break;
            case "ActivePane":
                panes[4] = Integer.parseInt(value);
                break;
            case "Number":
                // Number, ActiveRow and ActiveCol are the children of the current Pane; its end
                // stores them.
                pane[0] = Integer.parseInt(value);
                break;
            case "ActiveRow":
                pane[1] = Integer.parseInt(value);
                break;
            case "ActiveCol":
                pane[2] = Integer.parseInt(value);
                break;
            case "Pane":
                // A later Pane with the same Number replaces the earlier one; a Pane without
                // Number is stored under 3.
                paneCells.put(pane[0], pane);
                break;
            case "TopRowVisible":
                // Only the top row changes; the left column is kept, and LeftColumnVisible does
                // the reverse.
                sheet.setTopLeftCell(Integer.parseInt(value), sheet.getLeftColumn());
                break;
            case "LeftColumnVisible":
                sheet.setTopLeftCell(sheet.getTopRow(), Integer.parseInt(value));
                break;
            case "Zoom":
                sheet.setZoom(Integer.parseInt(value));
                break;
            case "FitToPage":
                setup.setFitToPage(true);
                break;
            case "FitWidth":
                // setFitPages sets both counts, so the other one is kept from the setup.
                setup.setFitPages(Integer.parseInt(value), setup.getFitHeight());
                break;
            case "FitHeight":
                setup.setFitPages(setup.getFitWidth(), Integer.parseInt(value));
                break;
            case "PaperSizeIndex":
                setup.setPaperSize(Integer.parseInt(value));
                break;
            case "Scale":
                setup.setScale(Integer.parseInt(value));
                break;
            case "Gridlines":
                setup.setPrintGridLines(true);
                break;
            case "BlackAndWhite":
                setup.setBlackAndWhite(true);
                break;
            case "DraftQuality":
                setup.setDraft(true);
                break;
            case "RowColHeadings":
                setup.setPrintHeadings(true);
                break;
            case "LeftToRight":
                setup.setOverThenDown(true);
                break;
            case "DoNotDisplayGridlines":
                sheet.setViewFlag(CalcDocument.SHOW_GRIDLINES, false);
                break;
            case "DisplayFormulas":
                sheet.setViewFlag(CalcDocument.SHOW_FORMULAS, true);
                break;
            case "DoNotDisplayZeros":
                sheet.setViewFlag(CalcDocument.SHOW_ZEROS, false);
                break;
            case "DoNotDisplayHeadings":
                sheet.setViewFlag(CalcDocument.SHOW_HEADERS, false);
                break;
            case "DoNotDisplayOutline":
                sheet.setViewFlag(CalcDocument.SHOW_OUTLINE, false);
                break;
            case "GridlineColorIndex":
                sheet.setGridlineColorIndex(Integer.parseInt(value));
                break;
            case "ProtectObjects":
                // Only "True", in any case, turns protection on; any other value turns it off.
                sheet.getSheetSettings().setObjectProtection(value.equalsIgnoreCase("True") ? 1 : 0);
                break;
            case "ProtectScenarios":
                sheet.getSheetSettings().setScenarioProtection(value.equalsIgnoreCase("True") ? 1 : 0);
                break;
            default:
        }
    }

    // ---------------------------------------------------------------- values

    /** An attribute of the spreadsheet namespace, whatever its prefix. */
    static String ss(Attributes atts, String name) {
        String v = atts.getValue(SS, name);
        // A parser that is not namespace-aware reports the attribute by qualified name, so the
        // "ss" prefix is tried too.
        return v != null ? v : atts.getValue("ss:" + name);
    }

    /** An attribute of the Excel namespace. */
    static String x(Attributes atts, String name) {
        String v = atts.getValue(X, name);
        return v != null ? v : atts.getValue("x:" + name);
    }

    /** Points to pixels (96 per inch). */
    private static int toPixels(String points) {
        // Points are 72 per inch, so pixels are points times 4/3. Example: 48 points give 64
        // pixels.
        return (int) Math.round(Double.parseDouble(points) * 4 / 3);
    }

    /** Points to twips. */
    private static int toTwips(String points) {
        // 20 twips per point. Example: 12.75 points give 255 twips.
        return (int) Math.round(Double.parseDouble(points) * 20);
    }

    private static double inchesToTwips(String inches) {
        // 1440 twips per inch.
        return Double.parseDouble(inches) * 1440;
    }

    /** A palette index for "#RRGGBB": the nearest palette colour; the automatic colour for none. */
    static byte colorIndex(Workbook book, String color, byte automatic) {
        // A colour that is not "#" hex text, or none, gives the automatic colour.
        if (color == null || !color.startsWith("#")) {
            return automatic;
        }
        // The hex digits after "#" form an RGB value, e.g. "#FF0000" gives 0xFF0000, which the
        // palette matches to an index.
        return (byte) book.getPalette().findColorIndex(new Color(Integer.parseInt(color.substring(1), 16)));
    }

    /**
     * The values of a Style element, which starts from its parent's (or the default style's) and
     * is changed by its child elements.
     */
    private static final class Style implements Cloneable {

        /**
         * The order of the edges is the order of borderStyles and borderColors.
         */
        private static final String[] EDGES = {"Top", "Bottom", "Left", "Right", "Diagonal"};
        /**
         * A pattern's index in this array is the model's fill pattern code; null marks codes with
         * no name.
         */
        private static final String[] PATTERNS = {"None", "Solid", null, "Gray50", "ThinReverseDiagStripe",
            "ThinVertStripe", null, null, null, "ThinHorzCross", "Gray0625", null, "ThinDiagStripe",
            "ThinHorzStripe", null, null, null, null, "Gray125", "Gray75", "ReverseDiagStripe", null, null,
            null, null, "DiagCross", "Gray25", null, "DiagStripe", null, null, null, null, null,
            "ThinDiagCross", null, null, "VertStripe", null, null, "ThickDiagCross", null, null, null, null,
            "HorzStripe"};
        /**
         * Excel's named number formats and the format codes they stand for.
         */
        private static final Map<String, String> NAMED_FORMATS = new HashMap<>();

        static {
            String[] named = {"General Number", "General", "General Date", "m/d/yyyy h:mm", "Short Date",
                "m/d/yyyy", "Medium Date", "d-mmm-yy", "Long Date", "dddd, mmmm d, yyyy", "Short Time", "h:mm",
                "Medium Time", "h:mm AM/PM", "Long Time", "h:mm:ss AM/PM", "Fixed", "0.00", "Standard",
                "#,##0.00", "Percent", "0.00%", "Scientific", "0.00E+00", "Currency",
                "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)"};
            // The array holds name and code in pairs.
            for (int i = 0; i < named.length; i += 2) {
                NAMED_FORMATS.put(named[i], named[i + 1]);
            }
        }

        /**
         * The cell format index given in endStyle; a copy carries its parent's index until its own
         * Style ends.
         */
        int index;
        short numberFormat;
        int horizontal;
        int vertical;
        int readingOrder;
        boolean wrap;
        byte indent;
        short rotation;
        boolean shrink;
        byte[] borderStyles;
        byte[] borderColors;
        byte diagonalFlags;
        byte background;
        byte pattern;
        byte patternColor;
        boolean locked;
        boolean hidden;
        String fontName;
        int fontHeight;
        boolean bold;
        boolean italic;
        boolean strikeout;
        byte underline;
        byte fontColor;
        byte script;

        /**
         * A style starts from a cell format and its font record.
         */
        Style(CellFormat f, FontRecord font) {
            numberFormat = f.getNumberFormatIndex();
            horizontal = f.getHorizontalAlignment();
            vertical = f.getVerticalAlignment();
            readingOrder = f.getTextDirection();
            wrap = f.isWrapText();
            indent = (byte) f.getIndent();
            rotation = (short) f.getRotation();
            shrink = f.isShrinkToFit();
            borderStyles = new byte[] {f.getTopBorder(), f.getBottomBorder(), f.getLeftBorder(),
                f.getRightBorder(), f.getDiagonalBorder()};
            borderColors = new byte[] {f.getTopBorderColor(), f.getBottomBorderColor(), f.getLeftBorderColor(),
                f.getRightBorderColor(), f.getDiagonalBorderColor()};
            diagonalFlags = f.getDiagonalDirection();
            background = f.getPatternBackgroundColor();
            pattern = f.getFillPattern();
            patternColor = f.getPatternColor();
            locked = f.isLocked();
            hidden = f.isHidden();
            fontName = font.getName();
            fontHeight = font.getHeight();
            bold = font.isBold();
            italic = font.isItalic();
            strikeout = font.isStrikeout();
            underline = font.getUnderline();
            fontColor = font.getColorIndex();
            script = font.getScript();
        }

        /**
         * clone copies fields one by one, so the border arrays are copied too; otherwise a child
         * style's Border would change its parent's borders.
         */
        Style copy() {
            try {
                Style s = (Style) clone();
                s.borderStyles = borderStyles.clone();
                s.borderColors = borderColors.clone();
                return s;
            } catch (CloneNotSupportedException e) {
                // Style implements Cloneable, so this cannot be reached.
                throw new IllegalStateException(e);
            }
        }

        FontRecord toFont() {
            // Bold picks the bold or normal weight constant; the last two font bytes are always 0.
            return new FontRecord(fontName, fontHeight, bold ? FontRecord.WEIGHT_BOLD : FontRecord.WEIGHT_NORMAL,
                    italic, strikeout, underline, fontColor, script, (byte) 0, (byte) 0);
        }

        CellFormat toFormat(int fontIndex) {
            return new CellFormat(numberFormat, (short) fontIndex, horizontal, vertical, wrap, indent, rotation,
                    shrink, false, borderStyles[0], borderColors[0], borderStyles[1], borderColors[1],
                    borderStyles[2], borderColors[2], borderStyles[3], borderColors[3], borderStyles[4],
                    borderColors[4], diagonalFlags, background, pattern, patternColor, locked, hidden, false,
                    readingOrder);
        }

        void read(String element, Attributes atts, Workbook book) throws SAXException {
            switch (element) {
                case "Alignment":
                    // An Alignment element replaces all alignment values of the parent; a missing
                    // Horizontal gives general.
                    horizontal = horizontal(ss(atts, "Horizontal"));
                    String v = ss(atts, "Vertical");
                    // A missing Vertical gives centre alignment, not bottom.
                    vertical = v == null ? V_CENTER : vertical(v);
                    String order = ss(atts, "ReadingOrder");
                    readingOrder = "RightToLeft".equals(order) ? READING_RTL
                            : "LeftToRight".equals(order) ? READING_LTR : 0;
                    wrap = "1".equals(ss(atts, "WrapText"));
                    shrink = "1".equals(ss(atts, "ShrinkToFit"));
                    String n = ss(atts, "Indent");
                    indent = n == null ? 0 : Byte.parseByte(n);
                    n = ss(atts, "Rotate");
                    // VerticalText "1" wins over Rotate; a fractional Rotate is truncated.
                    rotation = "1".equals(ss(atts, "VerticalText")) ? ROTATION_STACKED
                            : n == null ? 0 : (short) Double.parseDouble(n);
                    break;
                case "Borders":
                    // Borders clears the borders taken from the parent, and its Border children
                    // then set each edge; a Border without it changes a copy of the parent's
                    // borders.
                    borderStyles = new byte[5];
                    borderColors = new byte[] {COLOR_AUTO_FOREGROUND, COLOR_AUTO_FOREGROUND,
                        COLOR_AUTO_FOREGROUND, COLOR_AUTO_FOREGROUND, COLOR_AUTO_FOREGROUND};
                    diagonalFlags = 0;
                    break;
                case "Border":
                    String position = ss(atts, "Position");
                    // DiagonalLeft and DiagonalRight both use index 4; diagonalFlags tells them
                    // apart. A missing or unknown Position fails.
                    int edge = position == null ? -1 : position.startsWith("Diagonal") ? 4
                            : java.util.Arrays.asList(EDGES).indexOf(position);
                    if (edge < 0) {
                        throw new SAXException("Invalid Border@ss:Position");
                    }
                    borderStyles[edge] = lineStyle(ss(atts, "LineStyle"), ss(atts, "Weight"));
                    borderColors[edge] = colorIndex(book, ss(atts, "Color"), COLOR_AUTO_FOREGROUND);
                    if (edge == 4) {
                        // DiagonalLeft sets the down flag and any other diagonal the up flag; two
                        // diagonal Border elements set both.
                        diagonalFlags |= position.equals("DiagonalLeft") ? DIAG_DOWN : DIAG_UP;
                    }
                    break;
                case "Font":
                    // Font keeps the inherited name and size when they are missing, but colour,
                    // bold, italic, strikeout, underline and script fall back to their defaults.
                    fontName = ss(atts, "FontName") != null ? ss(atts, "FontName") : fontName;
                    String size = ss(atts, "Size");
                    // Points to twentieths of a point, e.g. size 11 gives 220.
                    fontHeight = size != null ? (int) Math.round(Double.parseDouble(size) * 20) : fontHeight;
                    fontColor = colorIndex(book, ss(atts, "Color"), COLOR_AUTO_FOREGROUND);
                    bold = "1".equals(ss(atts, "Bold"));
                    italic = "1".equals(ss(atts, "Italic"));
                    strikeout = "1".equals(ss(atts, "StrikeThrough"));
                    underline = underline(ss(atts, "Underline"));
                    String align = ss(atts, "VerticalAlign");
                    script = "Superscript".equals(align) ? SCRIPT_SUPER : "Subscript".equals(align) ? SCRIPT_SUB
                            : SCRIPT_NONE;
                    break;
                case "Interior":
                    String name = ss(atts, "Pattern");
                    // An unknown pattern name gives index -1, which becomes 0.
                    pattern = (byte) (name == null ? 0 : Math.max(0, java.util.Arrays.asList(PATTERNS).indexOf(name)));
                    String color = ss(atts, "Color");
                    // For a solid fill Color is the pattern colour and the background is
                    // automatic; other patterns take Color as background and PatternColor as
                    // pattern colour. With no pattern the colours are kept.
                    if (pattern == PATTERN_SOLID) {
                        patternColor = colorIndex(book, color, COLOR_AUTO_FOREGROUND);
                        background = COLOR_AUTO_BACKGROUND;
                    } else if (pattern != PATTERN_NONE) {
                        background = colorIndex(book, color, COLOR_AUTO_BACKGROUND);
                        patternColor = colorIndex(book, ss(atts, "PatternColor"), COLOR_AUTO_FOREGROUND);
                    }
                    break;
                case "NumberFormat":
                    numberFormat = numberFormat(book, ss(atts, "Format"));
                    break;
                default: // Protection
                    // Cells are locked unless Protected is "0".
                    locked = !"0".equals(ss(atts, "Protected"));
                    hidden = "1".equals(ss(atts, "HideFormula"));
            }
        }

        private static short numberFormat(Workbook book, String format) {
            if (format == null) {
                return 0;
            }
            try {
                // A named format is turned into its code, any other text is used as the code
                // itself, and the format table's index for it is kept.
                return (short) book.getFormatTable().add(NAMED_FORMATS.getOrDefault(format, format));
            } catch (FormatParseException e) {
                return 0; // a code the model cannot show, such as Yes/No, shows as General
            }
        }

        private static int horizontal(String name) {
            switch (name == null ? "" : name) {
                case "Left":
                    return H_LEFT;
                case "Center":
                    return H_CENTER;
                case "Right":
                    return H_RIGHT;
                case "Fill":
                    return H_FILL;
                case "Justify":
                    return H_JUSTIFY;
                case "CenterAcrossSelection":
                    return H_CENTER_ACROSS;
                case "Distributed":
                case "JustifyDistributed":
                    return H_DISTRIBUTED;
                default:
                    return H_GENERAL;
            }
        }

        private static int vertical(String name) {
            switch (name) {
                case "Top":
                    return V_TOP;
                case "Center":
                    return V_CENTER;
                case "Justify":
                    return V_JUSTIFY;
                case "Distributed":
                case "JustifyDistributed":
                    return V_DISTRIBUTED;
                default:
                    return V_BOTTOM;
            }
        }

        /** The model's border style of a line style and weight (0 hairline, 1 thin, 2 medium, 3 thick). */
        private static byte lineStyle(String line, String weight) {
            // The weight is truncated and defaults to 0, so a Continuous line without Weight is a
            // hairline; Continuous weight 2 gives medium and Dash weight 2 medium dashed.
            int w = weight == null ? 0 : (int) Double.parseDouble(weight);
            switch (line == null ? "None" : line) {
                case "Continuous":
                    return w <= 0 ? BORDER_HAIR : w == 1 ? BORDER_THIN : w == 2 ? BORDER_MEDIUM : BORDER_THICK;
                case "Dot":
                    return BORDER_DOTTED;
                case "Dash":
                    return w >= 2 ? BORDER_MEDIUM_DASHED : BORDER_DASHED;
                case "DashDot":
                    return w >= 2 ? BORDER_MEDIUM_DASH_DOT : BORDER_DASH_DOT;
                case "DashDotDot":
                    return w >= 2 ? BORDER_MEDIUM_DASH_DOT_DOT : BORDER_DASH_DOT_DOT;
                case "SlantDashDot":
                    return BORDER_SLANTED_DASH_DOT;
                case "Double":
                    return BORDER_DOUBLE;
                default:
                    return BORDER_NONE;
            }
        }

        private static byte underline(String name) {
            switch (name == null ? "" : name) {
                case "Single":
                    return UNDERLINE_SINGLE;
                case "Double":
                    return UNDERLINE_DOUBLE;
                case "SingleAccounting":
                    return UNDERLINE_SINGLE_ACCOUNTING;
                case "DoubleAccounting":
                    return UNDERLINE_DOUBLE_ACCOUNTING;
                default:
                    return UNDERLINE_NONE;
            }
        }
    }
}
