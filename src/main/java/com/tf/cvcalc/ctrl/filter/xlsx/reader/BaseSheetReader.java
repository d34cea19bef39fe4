package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.doc.CalcChartShape;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnModel;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.SheetData;
import com.tf.cvcalc.doc.SheetObjectContext;
import com.tf.cvcalc.doc.SheetObjects;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;
import com.tf.cvcalc.doc.formula.FormulaContext;
import com.tf.cvcalc.doc.formula.FormulaParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Reads a worksheet part into its sheet by SAX, each element handed to the handler registered
 * for its local name: rows and cells with their values and formulas (f, v, is, t), columns,
 * merged cells, hyperlinks, the sheet view with its panes and selection, the tab colour, and
 * the drawing, whose objects and charts come from the hooks {@link #createSheetObjects} and
 * {@link #createSheetData}. Nothing is read before {@link #read()}.
 */
public abstract class BaseSheetReader extends PartReader {

    /**
     * A name's position here is its pane index in the model, from bottomRight 0 to topLeft 3.
     */
    private static final String[] PANES = {"bottomRight", "topRight", "bottomLeft", "topLeft"};

    /** The handlers by local name; {@link #registerHandlers()} fills it. */
    protected Map<String, ElementHandler> handlers;
    /** The sheet being read. */
    protected CalcDocument document;
    /** The current row, 0-based. */
    protected int row = -1;
    /** The current cell. */
    protected CellElement currentCell;
    private final WorkbookPartReader book;
    private Map<String, Relationship> relationships;
    private StringBuilder inlineText;
    private boolean phonetic;
    private int views;

    /**
     * @param root the workbook reader
     * @param sheetPath the path of the worksheet part
     */
    protected BaseSheetReader(ReaderContext root, ZipFile source, String sheetPath)
            throws XlsxReadException {
        super(source, sheetPath);
        book = root.getWorkbookReader();
        document = book.getSheet(sheetPath);
        if (document == null) {
            throw new XlsxReadException("No sheet is read from " + sheetPath);
        }
        currentCell = new CellElement(book);
    }

    /** The drawing objects of the sheet, which register themselves with it. */
    protected abstract SheetObjects createSheetObjects(CalcDocument document, SheetObjectContext context);

    /** The chart object of a chart on the sheet. */
    protected abstract SheetData createSheetData(CalcDocument document);

    @Override
    public void read() throws XlsxReadException {
        handlers = new HashMap<>();
        registerHandlers();
        // Relationships are read before parsing, because the drawing and hyperlink handlers look
        // ids up in them.
        relationships = readRelationships(partPath);
        FormulaContext context = book.getFormulaManager().getContext();
        // The sheet index is set before parsing, so the formulas here resolve against this sheet.
        if (context instanceof XlsxFormulaContext) {
            ((XlsxFormulaContext) context).setSheetIndex(document.getSheetIndex());
        }
        parse(partPath, handlers);
    }

    /** The parser of the cells' formulas, in the sheet being read. */
    public FormulaParser getFormulaParser() {
        return book.getFormulaManager().getParser();
    }

    WorkbookPartReader getWorkbookReader() {
        return book;
    }

    /** Makes sure the shared strings are in the workbook's table before a cell refers to one. */
    protected void flushPending() {
        book.flushSharedStrings();
    }

    /** Registers the handlers of the elements this reader reads; a subclass may replace them. */
    protected void registerHandlers() {
        handlers.put("row", new BaseRowHandler(this));
        handlers.put("c", new BaseCellHandler(this));
        handlers.put("f", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                currentCell.startFormula(a);
            }

            public void handleText(String text) {
                currentCell.endFormula(text);
            }
        });
        handlers.put("v", new ElementHandler() {
            public void handleText(String text) {
                currentCell.setValue(text);
            }
        });
        // inlineText is non-null only inside an is element, so t elements elsewhere add nothing to
        // a cell's value.
        handlers.put("is", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                inlineText = new StringBuilder();
            }

            public void handleText(String text) {
                // At the end of is, all of its t texts have been collected.
                currentCell.setValue(inlineText.toString());
                inlineText = null;
            }
        });
        handlers.put("t", new ElementHandler() {
            public void handleText(String text) {
                if (inlineText != null && !phonetic) {
                    inlineText.append(text);
                }
            }
        });
        // Phonetic runs have their own t elements, which must stay out of the cell text. The flag
        // is cleared at the end of rPh.
        handlers.put("rPh", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                phonetic = true;
            }

            public void handleText(String text) {
                phonetic = false;
            }
        });
        handlers.put("sheetFormatPr", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                ColumnModel columns = document.getColumnModel();
                if (a.getValue("defaultColWidth") != null) {
                    // The width is given in characters and stored as characters times the
                    // character width.
                    columns.setDefaultWidth((int) Math.round(number(a, "defaultColWidth") * columns.getCharWidth()));
                }
                if (a.getValue("defaultRowHeight") != null) {
                    // Points are stored in twips: 15 gives 300.
                    document.setDefaultRowHeight((int) Math.round(number(a, "defaultRowHeight") * 20));
                }
                document.setZeroHeight(ReaderUtil.parseBoolean(a.getValue("zeroHeight")));
            }
        });
        handlers.put("col", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                ColumnModel columns = document.getColumnModel();
                int width = a.getValue("width") == null ? columns.getDefaultWidth()
                        : (int) Math.round(number(a, "width") * columns.getCharWidth());
                // min and max are 1-based and inclusive. An absent attribute counts as 0, so a col
                // with no style gets the workbook style index for 0.
                ColumnInfo info = new ColumnInfo((int) number(a, "min") - 1, (int) number(a, "max") - 1,
                        width, book.getStyleIndex((int) number(a, "style")));
                info.setOptions(ReaderUtil.parseBoolean(a.getValue("hidden")),
                        ReaderUtil.parseBoolean(a.getValue("customWidth")),
                        ReaderUtil.parseBoolean(a.getValue("bestFit")),
                        ReaderUtil.parseBoolean(a.getValue("collapsed")), (int) number(a, "outlineLevel"));
                columns.add(info);
            }
        });
        handlers.put("mergeCell", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                document.getMergeTable().add(ReaderUtil.parseRange(a.getValue("ref")));
            }
        });
        handlers.put("hyperlink", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                readHyperlink(a);
            }
        });
        handlers.put("sheetView", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                // Only the first sheetView is read. The count also ties pane and selection to that
                // view, since it stays 1 only until a second view begins.
                if (++views == 1) {
                    readSheetView(a);
                }
            }
        });
        handlers.put("pane", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                if (views == 1) {
                    readPane(a);
                }
            }
        });
        handlers.put("selection", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                // Only the active pane's selection is kept, which relies on pane coming before
                // selection within the view. A selection with no pane attribute counts as topLeft.
                if (views == 1 && pane(a.getValue("pane")) == document.getActivePane()) {
                    readSelection(a);
                }
            }
        });
        handlers.put("tabColor", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                document.setTabColorIndex(book.getColorIndex(a::getValue, -1));
            }
        });
        handlers.put("drawing", new ElementHandler() {
            public void startElement(String uri, Attributes a) throws SAXException {
                // A drawing whose relationship or part is missing is skipped rather than failing
                // the sheet.
                Relationship rel = relationships.get(a.getValue(REL_NS, "id"));
                if (rel != null && exists(rel.target)) {
                    try {
                        readDrawing(rel.target);
                    } catch (XlsxReadException e) {
                        // Handlers may only throw SAXException, so the read failure travels
                        // wrapped in one.
                        throw new SAXException(e);
                    }
                }
            }
        });
    }

    private void readSheetView(Attributes a) {
        // Absent attributes take the defaults given to flag: off for showFormulas and tabSelected,
        // on for the rest.
        document.setViewFlag(CalcDocument.SHOW_FORMULAS, flag(a, "showFormulas", false));
        document.setViewFlag(CalcDocument.SHOW_GRIDLINES, flag(a, "showGridLines", true));
        document.setViewFlag(CalcDocument.SHOW_HEADERS, flag(a, "showRowColHeaders", true));
        document.setViewFlag(CalcDocument.SHOW_ZEROS, flag(a, "showZeros", true));
        document.setViewFlag(CalcDocument.SHOW_OUTLINE, flag(a, "showOutlineSymbols", true));
        document.setViewFlag(CalcDocument.SELECTED, flag(a, "tabSelected", false));
        document.setViewFlag(CalcDocument.PAGE_BREAK_PREVIEW, "pageBreakPreview".equals(a.getValue("view")));
        if (a.getValue("zoomScale") != null) {
            document.setZoom((int) number(a, "zoomScale"));
        }
        // Percentages become factors, so 85 gives 0.85. An absent one gives 0.
        document.setViewZooms(number(a, "zoomScaleNormal") / 100, number(a, "zoomScaleSheetLayoutView") / 100);
        if (a.getValue("topLeftCell") != null) {
            int[] cell = ReaderUtil.parseCell(a.getValue("topLeftCell"));
            document.setTopLeftCell(cell[0], cell[1]);
        }
        // The gridline colour is kept only when the sheet does not use the default one and names a
        // colour id.
        if (!flag(a, "defaultGridColor", true) && a.getValue("colorId") != null) {
            document.setGridlineColorIndex(ColorIndexConverter.toModelIndex((int) number(a, "colorId")));
        }
    }

    /** A frozen split is kept as the first row and column below and right of it, else in twips. */
    private void readPane(Attributes a) {
        String state = a.getValue("state");
        boolean frozen = "frozen".equals(state) || "frozenSplit".equals(state);
        int[] cell = a.getValue("topLeftCell") == null ? new int[2] : ReaderUtil.parseCell(a.getValue("topLeftCell"));
        // The (int) cast drops any fraction of a split.
        int y = (int) number(a, "ySplit");
        int x = (int) number(a, "xSplit");
        // A frozen split counts rows and columns from the view's top-left cell, so it is made
        // absolute: top row 10 and ySplit 3 give 13. This needs the sheet view to be read first.
        document.setPanes(frozen && y > 0 ? document.getTopRow() + y : y,
                frozen && x > 0 ? document.getLeftColumn() + x : x, cell[0], cell[1], pane(a.getValue("activePane")));
        document.setViewFlag(CalcDocument.FROZEN, frozen);
        document.setViewFlag(CalcDocument.FROZEN_NO_SPLIT, "frozen".equals(state));
    }

    private void readSelection(Attributes a) {
        if (a.getValue("activeCell") != null) {
            int[] cell = ReaderUtil.parseCell(a.getValue("activeCell"));
            document.getSheetSettings().setActiveCell(cell[0], cell[1]);
        }
        String sqref = a.getValue("sqref");
        if (sqref != null && !sqref.isBlank()) {
            RangeList selection = new RangeList();
            // sqref lists ranges separated by whitespace, such as "A1 C3:D5".
            for (String ref : sqref.trim().split("\\s+")) {
                selection.add(ReaderUtil.parseRange(ref));
            }
            document.setSelection(selection);
        }
    }

    /** A link to a URL, a file (the relationship's target) or a place in the workbook. */
    private void readHyperlink(Attributes a) {
        Hyperlink link = new Hyperlink(ReaderUtil.parseRange(a.getValue("ref")), 0);
        Relationship rel = relationships.get(a.getValue(REL_NS, "id"));
        // A scheme needs at least two characters before the colon, so a target like "C:\a.xlsx"
        // counts as a file path.
        if (rel != null && rel.target.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
            link.setUrl(rel.target);
        } else if (rel != null) {
            link.setFilePath(0, rel.target);
        }
        if (a.getValue("location") != null) {
            link.setLocation(a.getValue("location"));
        }
        if (a.getValue("display") != null) {
            link.setDisplayName(a.getValue("display"));
        }
        link.setTooltip(a.getValue("tooltip"));
        document.getHyperlinks().add(link);
    }

    /**
     * The drawing part: the sheet gets its drawing objects, and each chart frame the chart object
     * from {@link #createSheetData}, placed as a chart shape by its anchor (offsets in EMU, 635 to
     * a twip) once it holds a chart (see {@link #isChart}). Pictures and other shapes are left to
     * the drawing reader.
     */
    private void readDrawing(String path) throws XlsxReadException {
        // Only the low 16 bits of a colour value pick the palette entry.
        SheetObjectContext colors = c -> new Color(book.getWorkbook().getPalette()
                .getColor(ColorIndexConverter.toModelIndex(c & 0xFFFF)));
        SheetObjects objects = createSheetObjects(document, colors);
        Map<String, Relationship> rels = readRelationships(path);
        // anchor holds "from" at 0-3 and "to" at 4-7, each as col, colOff, row and rowOff, and at
        // points to the part being read. The one-element arrays let the handlers below change
        // these values.
        int[] anchor = new int[8];
        int[] at = new int[1];
        String[] chart = new String[1];
        Map<String, ElementHandler> h = new HashMap<>();
        ElementHandler start = new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                // Each anchor starts clean, so values from the previous anchor never carry over
                // into it.
                Arrays.fill(anchor, 0);
                chart[0] = null;
            }

            // At the end of an anchor, its chart frame, if any, is placed: an offset of 6350 EMU
            // gives 10 twips.
            public void handleText(String text) {
                Relationship rel = chart[0] == null ? null : rels.get(chart[0]);
                // Only a relationship of the chart type gives a chart object.
                SheetData data = rel != null && rel.is("/chart") ? createSheetData(document) : null;
                if (isChart(data)) {
                    CalcChartShape shape = new CalcChartShape();
                    shape.setAnchor(new CellAnchor(anchor[0], anchor[1] / 635f, anchor[2], anchor[3] / 635f,
                            anchor[4], anchor[5] / 635f, anchor[6], anchor[7] / 635f));
                    shape.setChart((ChartDataSet) data);
                    objects.addShape(shape);
                }
            }
        };
        for (String name : new String[] {"twoCellAnchor", "oneCellAnchor", "absoluteAnchor"}) {
            h.put(name, start);
        }
        for (int i = 0; i < 2; i++) {
            int base = i * 4;
            h.put(i == 0 ? "from" : "to", new ElementHandler() {
                public void startElement(String uri, Attributes a) {
                    at[0] = base;
                }

                /** A one-cell anchor, which has no "to", ends where it starts. */
                public void handleText(String text) {
                    if (base == 0) {
                        // A later "to" element overwrites this copy with its own values.
                        System.arraycopy(anchor, 0, anchor, 4, 4);
                    }
                }
            });
        }
        String[] parts = {"col", "colOff", "row", "rowOff"};
        for (int i = 0; i < parts.length; i++) {
            int index = i;
            h.put(parts[i], new ElementHandler() {
                public void handleText(String text) {
                    anchor[at[0] + index] = (int) Long.parseLong(text.trim());
                }
            });
        }
        h.put("chart", new ElementHandler() {
            public void startElement(String uri, Attributes a) {
                // The chart frame's relationship id is looked up only when the anchor ends.
                chart[0] = a.getValue(REL_NS, "id");
            }
        });
        parse(path, h);
    }

    /**
     * Whether the chart object holds a chart (a chart group) and can be placed; one that the
     * chart part was not read into is left out, as the writers need a chart group.
     */
    static boolean isChart(SheetData data) {
        return data instanceof ChartDataSet && !((ChartDataSet) data).getChartKinds().isEmpty();
    }

    /** The model index of a pane name; the top-left pane (3) for none. */
    private static int pane(String name) {
        int i = Arrays.asList(PANES).indexOf(name);
        return i < 0 ? 3 : i;
    }

    private static boolean flag(Attributes a, String name, boolean absent) {
        return a.getValue(name) == null ? absent : ReaderUtil.parseBoolean(a.getValue(name));
    }

    private static double number(Attributes a, String name) {
        String v = a.getValue(name);
        // An absent attribute counts as 0.
        return v == null ? 0 : Double.parseDouble(v);
    }
}
