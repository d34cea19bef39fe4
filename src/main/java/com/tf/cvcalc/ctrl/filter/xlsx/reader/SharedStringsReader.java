package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.ctrl.filter.xlsx.exception.XlsxReadException;
import com.tf.cvcalc.doc.SharedString;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipFile;

/**
 * Reads the shared-string part: each string item (si) with its text, and for rich text the
 * runs with their fonts, which are added to the workbook's font table (a run without
 * properties after others goes back to the default font). Phonetic runs (rPh)
 * are left out. The strings go to the workbook reader, which adds them to the workbook when a
 * sheet first needs them.
 */
final class SharedStringsReader extends PartReader {

    /** The children of a run's properties (rPr), which describe its font. */
    private static final String[] RUN_PROPERTIES = {"b", "i", "strike", "u", "sz", "color",
        "rFont", "family", "charset", "vertAlign"};

    private final WorkbookPartReader owner;
    private final List<SharedString> strings = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private final List<FormatRun> runs = new ArrayList<>();
    /**
     * Null while the current run has no properties (rPr); set anew by each rPr.
     */
    private Map<String, Function<String, String>> runFont;
    /**
     * True inside a phonetic run, so its text is not added to the string.
     */
    private boolean phonetic;

    SharedStringsReader(WorkbookPartReader owner, ZipFile source, String path) {
        super(source, path);
        this.owner = owner;
    }

    @Override
    public void read() throws XlsxReadException {
        Map<String, ElementHandler> handlers = new HashMap<>();
        handlers.put("si", new ElementHandler() {
            public void startElement(String uri, Attributes attrs) {
                // Each string item starts with empty text and no runs.
                text.setLength(0);
                runs.clear();
            }

            public void endElement(String uri, String t) {
                // An item without runs becomes a plain string.
                strings.add(runs.isEmpty() ? new SharedString(text.toString())
                        : new SharedString(text.toString(), runs.toArray(new FormatRun[0])));
            }
        });
        handlers.put("t", new ElementHandler() {
            public void handleText(String t) {
                if (!phonetic) {
                    text.append(ReaderUtil.decodeString(t));
                }
            }
        });
        handlers.put("rPh", new ElementHandler() {
            public void startElement(String uri, Attributes attrs) {
                phonetic = true;
            }

            public void endElement(String uri, String t) {
                phonetic = false;
            }
        });
        handlers.put("r", new ElementHandler() {
            private int start;

            public void startElement(String uri, Attributes attrs) {
                runFont = null;
                // The offset where this run's text begins.
                start = text.length();
            }

            public void endElement(String uri, String t) {
                // A run without properties after formatted ones gets font 0, the default; a
                // leading unformatted run needs no entry, because text before the first run
                // already has the default font.
                if (runFont == null && !runs.isEmpty()) {
                    runs.add(new FormatRun((short) start, (short) 0));
                }
            }
        });
        handlers.put("rPr", new ElementHandler() {
            public void startElement(String uri, Attributes attrs) {
                runFont = new HashMap<>();
            }

            public void endElement(String uri, String t) {
                int font = owner.getWorkbook().getFontTable().add(StylesReader.toFont(owner, runFont));
                // rPr precedes the run's text, so the current length here is the offset where the
                // run's text begins.
                runs.add(new FormatRun((short) text.length(), (short) font));
            }
        });
        for (String name : RUN_PROPERTIES) {
            handlers.put(name, new ElementHandler() {
                public void startElement(String uri, Attributes attrs) {
                    // Font properties count only inside a run's properties.
                    if (runFont != null) {
                        Map<String, String> values = new HashMap<>();
                        for (int i = 0; i < attrs.getLength(); i++) {
                            // The values are copied because a SAX parser may reuse its Attributes
                            // object once startElement returns.
                            values.put(attrs.getLocalName(i), attrs.getValue(i));
                        }
                        runFont.put(name, values::get);
                    }
                }
            });
        }
        parse(partPath, handlers);
        // The strings are only handed over; the workbook reader adds them to the workbook later.
        owner.setSharedStrings(strings);
    }
}
