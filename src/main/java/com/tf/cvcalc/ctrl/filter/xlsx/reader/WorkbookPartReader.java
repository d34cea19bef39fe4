package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.DateUtil;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ColorIndexConverter;
import com.tf.cvcalc.doc.formula.FormulaContext;
import com.tf.cvcalc.doc.formula.FormulaException;
import com.tf.cvcalc.doc.formula.FormulaManager;

import org.w3c.dom.Element;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipFile;

/**
 * Reads the workbook part (xl/workbook.xml) and, through it, the whole workbook: the date
 * system, the theme colours, cell formats and shared strings, then the sheets with their
 * names and states, the defined names, the active tab, and one sheet reader per worksheet from
 * the {@link ReaderFactory}. It is the context of the sheet readers: it maps the file's cell
 * format and shared-string indexes to the workbook's and colours to palette indexes.
 */
public abstract class WorkbookPartReader extends PartReader implements ReaderContext {

    /** The colours of theme indexes 0-11 when the package has no theme (the Office theme). */
    private static final int[] DEFAULT_THEME = {0xFFFFFF, 0x000000, 0xEEECE1, 0x1F497D, 0x4F81BD,
        0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646, 0x0000FF, 0x800080};

    protected Workbook workbook;
    /** The formula service that parses the cells' and names' formulas; set by {@link #initFormulaManager()}. */
    protected FormulaManager formulaManager;
    private final ReaderFactory factory;
    private Map<String, Relationship> relationships = new HashMap<>();
    private final Map<String, CalcDocument> sheets = new HashMap<>();
    private int[] themeColors = DEFAULT_THEME;
    /**
     * Before the styles are read, every file cell format maps to the default format 0.
     */
    private int[] cellFormats = {0};
    private List<SharedString> pendingStrings;
    private int[] stringIndexes = {};

    /**
     * @param root the reader that started this one (the package reader)
     * @param workbookPath the path of the workbook part
     */
    public WorkbookPartReader(Workbook workbook, ReaderContext root, ZipFile source,
            String workbookPath) throws XlsxReadException {
        super(source, workbookPath);
        this.workbook = workbook;
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        initFormulaManager();
        factory = createReaderFactory();
    }

    /** Sets {@link #formulaManager}: A1 text, English function names, in the hook's context. */
    protected void initFormulaManager() {
        formulaManager = new FormulaManager(workbook, createFormulaContext(workbook), false, Locale.US);
    }

    /** The place of the formulas read; the sheet readers move it to their sheet. */
    protected FormulaContext createFormulaContext(Workbook workbook) {
        return new XlsxFormulaContext(workbook);
    }

    /** The factory of the sheet readers. */
    protected abstract ReaderFactory createReaderFactory();

    /**
     * The reader of a part of the workbook that the sheets depend on (styles, shared strings),
     * read before them; called with the part's path.
     * @param doc the sheet the part belongs to; null for the workbook's own parts
     */
    protected PartReader createDependencyReader(Workbook workbook, String path, CalcDocument doc)
            throws XlsxReadException {
        return createPartReader(workbook, path, doc);
    }

    /** The reader of a part by its relationship type: styles or shared strings; null for others. */
    protected PartReader createPartReader(Workbook workbook, String path, CalcDocument doc) {
        for (Relationship r : relationships.values()) {
            if (r.target.equals(path)) {
                return r.is("/styles") ? new StylesReader(this, source, path)
                        : r.is("/sharedStrings") ? new SharedStringsReader(this, source, path) : null;
            }
        }
        return null;
    }

    @Override
    public void read() throws XlsxReadException {
        Element book = readDocument(partPath);
        // Must be read before the dependency readers, which find their part type in these
        // relationships.
        relationships = readRelationships(partPath);
        if (ReaderUtil.parseBoolean(ReaderUtil.attr(ReaderUtil.child(book, "workbookPr"), "date1904"))) {
            workbook.getOptions().setDateSystem(DateUtil.DATE_1904);
        }
        Relationship theme = find(relationships, "/theme");
        // The theme comes before the styles because getColorIndex resolves theme colours from
        // themeColors.
        if (theme != null && exists(theme.target)) {
            readTheme(readDocument(theme.target));
        }
        // Styles come before shared strings: run fonts are built with toFont, which takes defaults
        // from font 0 and colours from the palette.
        for (String type : new String[] {"/styles", "/sharedStrings"}) {
            Relationship rel = find(relationships, type);
            PartReader reader = rel == null || !exists(rel.target) ? null
                    : createDependencyReader(workbook, rel.target, null);
            // A part type without a reader is skipped.
            if (reader != null) {
                reader.read();
            }
        }
        List<Relationship> parts = new ArrayList<>();
        for (Element e : ReaderUtil.children(ReaderUtil.child(book, "sheets"), "sheet")) {
            Relationship rel = relationships.get(e.getAttributeNS(REL_NS, "id"));
            // Each sheet element gets a sheet even without a readable part, so sheet positions
            // match the file's, such as localSheetId.
            CalcDocument sheet = workbook.addSheet(e.getAttribute("name"));
            String state = e.getAttribute("state");
            // getAttribute gives "" for a missing state, so the sheet is visible (0).
            sheet.setVisibility(state.equals("hidden") ? 1 : state.equals("veryHidden") ? 2 : 0);
            if (rel != null && exists(rel.target)) {
                sheet.setSheetType(rel.is("/xlMacrosheet") ? 1 : 0);
                sheets.put(rel.target, sheet);
                parts.add(rel);
            }
        }
        // Names are read after all sheets exist so that sheet references parse, and before the
        // sheet parts so that cell formulas can use them.
        readDefinedNames(ReaderUtil.children(ReaderUtil.child(book, "definedNames"), "definedName"));
        Element view = ReaderUtil.child(ReaderUtil.child(book, "bookViews"), "workbookView");
        if (view != null && workbook.getSheetCount() > 0) {
            String tab = ReaderUtil.attr(view, "activeTab");
            String first = ReaderUtil.attr(view, "firstSheet");
            // The active tab is clamped to the last sheet.
            workbook.setActiveSheetIndex(Math.min(tab == null ? 0 : Integer.parseInt(tab),
                    workbook.getSheetCount() - 1));
            workbook.setFirstVisibleTab(first == null ? 0 : Integer.parseInt(first));
        }
        // Sheet parts are read in file order, only those whose part was found.
        for (Relationship rel : parts) {
            if (rel.is("/worksheet") || rel.is("/xlMacrosheet")) {
                factory.createSheetReader(this, source, rel.target).read();
            } else if (rel.is("/chartsheet")) {
                factory.createDataReader(this, source, rel.target).read();
            }
        }
    }

    /**
     * Adds the names in file order as far as their formulas parse; a name whose formula uses a
     * name further on is tried again once that one is added. A formula that never parses leaves
     * its name without one.
     */
    private void readDefinedNames(List<Element> names) {
        boolean added = true;
        // Passes repeat while a pass adds a name, so a chain of forward references resolves one
        // name per pass at worst.
        while (added && !names.isEmpty()) {
            added = false;
            for (Iterator<Element> it = names.iterator(); it.hasNext();) {
                if (addName(it.next(), false)) {
                    it.remove();
                    added = true;
                }
            }
        }
        for (Element e : names) {
            // What is left never parsed and is added with null tokens.
            addName(e, true);
        }
    }

    private boolean addName(Element e, boolean withoutFormula) {
        String name = e.getAttribute("name");
        String local = ReaderUtil.attr(e, "localSheetId");
        int sheet = local == null ? -1 : Integer.parseInt(local);
        short flags = ReaderUtil.parseBoolean(ReaderUtil.attr(e, "hidden")) ? DefinedName.FLAG_HIDDEN : 0;
        // "_xlnm." is six characters; a built-in name is stored as its one-character code.
        int code = name.startsWith("_xlnm.") ? DefinedName.getBuiltInCode(name.substring(6)) : -1;
        if (code >= 0) {
            name = String.valueOf((char) code);
            flags |= DefinedName.FLAG_BUILTIN;
        }
        byte[] tokens = null;
        try {
            tokens = formulaManager.getParser().parse(e.getTextContent(), sheet, true);
        } catch (FormulaException ex) {
            if (!withoutFormula) {
                return false;
            }
            DebugLog.log(DebugCategory.CALC, "Name " + name + " kept without its formula", ex);
        }
        // sheet < 0 is a name of the whole workbook.
        workbook.getDefinedNames().add(name, tokens, sheet, flags, sheet < 0);
        return true;
    }

    /** The colours of the theme's colour scheme, by theme index (light 1 first, as cells use them). */
    private void readTheme(Element theme) {
        Element scheme = ReaderUtil.child(ReaderUtil.child(theme, "themeElements"), "clrScheme");
        String[] order = {"lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4",
            "accent5", "accent6", "hlink", "folHlink"};
        // Scheme entries that are missing keep the default theme colours.
        int[] colors = DEFAULT_THEME.clone();
        for (int i = 0; i < order.length; i++) {
            Element c = ReaderUtil.child(scheme, order[i]);
            Element rgb = ReaderUtil.child(c, "srgbClr");
            Element sys = ReaderUtil.child(c, "sysClr");
            // A system colour is taken from its lastClr value.
            String value = rgb != null ? ReaderUtil.attr(rgb, "val") : ReaderUtil.attr(sys, "lastClr");
            if (value != null) {
                colors[i] = Integer.parseInt(value, 16);
            }
        }
        themeColors = colors;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public WorkbookPartReader getWorkbookReader() {
        return this;
    }

    public FormulaManager getFormulaManager() {
        return formulaManager;
    }

    /** The sheet a sheet part is read into, or null. */
    public CalcDocument getSheet(String partPath) {
        return sheets.get(partPath);
    }

    /** The workbook's cell format index of a cell format (xf) index of the file. */
    public int getStyleIndex(int xf) {
        // An xf index out of range maps to the default format 0.
        return xf >= 0 && xf < cellFormats.length ? cellFormats[xf] : 0;
    }

    void setCellFormats(int[] cellFormats) {
        this.cellFormats = cellFormats;
    }

    void setSharedStrings(List<SharedString> strings) {
        pendingStrings = strings;
    }

    /** Adds the shared strings read from the package to the workbook's table, once. */
    public void flushSharedStrings() {
        // After the first call pendingStrings is null, so the strings are added to the workbook
        // only once.
        if (pendingStrings != null) {
            stringIndexes = new int[pendingStrings.size()];
            for (int i = 0; i < stringIndexes.length; i++) {
                SharedString s = pendingStrings.get(i);
                stringIndexes[i] = s.getRuns() == null ? workbook.addSharedString(s.getText())
                        : workbook.addSharedString(s);
            }
            pendingStrings = null;
        }
    }

    /** The workbook's shared-string index of a shared-string index of the file. */
    public int getSharedStringIndex(int index) {
        flushSharedStrings();
        // index must be below the number of strings read, and stays 0 if no shared-string part was
        // read.
        return stringIndexes[index];
    }

    /**
     * The palette index of a colour given by the attributes of a SpreadsheetML colour element
     * (rgb, indexed, theme with tint, auto): the palette colour nearest to it.
     * @param attr the element's attribute values by name, null where absent
     * @param automatic the index of the automatic colour, for auto, the system colours and none
     */
    public int getColorIndex(Function<String, String> attr, int automatic) {
        String rgb = attr.apply("rgb");
        String theme = attr.apply("theme");
        String indexed = attr.apply("indexed");
        int color;
        // rgb wins over theme, theme over indexed; an rgb shorter than six digits is ignored.
        if (rgb != null && rgb.length() >= 6) {
            color = Integer.parseInt(rgb.substring(rgb.length() - 6), 16);
        } else if (theme != null && Integer.parseInt(theme) < themeColors.length) {
            color = themeColors[Integer.parseInt(theme)];
        } else if (indexed != null && Integer.parseInt(indexed) < 64) {
            // Indexed colours map straight to the palette and take no tint; indexes 64 and above
            // give the automatic colour.
            return ColorIndexConverter.toModelIndex(Integer.parseInt(indexed));
        } else {
            return automatic;
        }
        String tint = attr.apply("tint");
        if (tint != null) {
            color = ReaderUtil.applyTint(color, Double.parseDouble(tint));
        }
        // The result is the nearest palette index, not the exact colour.
        return workbook.getPalette().findColorIndex(new Color(color));
    }
}
