/*
 * Parses header code into three sections of items and writes the sections back as code. The parser
 * collects literal characters in a buffer and flushes them into the current section as one TEXT
 * item before each section switch and before each field or format item. getCode rebuilds the text
 * from each item's own code.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer: its left, centre and right sections, each a list of items. It reads
 * and writes the header code text of the files ("&amp;L…&amp;C…&amp;R…").
 */
public class HeaderFooter {

    /**
     * There are always three lists, indexed 0 left, 1 centre and 2 right, the same as the
     * positions in "LCR".
     */
    private final List<List<HeaderFooterItem>> sections = new ArrayList<>();

    /** An empty header or footer. */
    public HeaderFooter() {
        for (int i = 0; i < 3; i++) {
            sections.add(new ArrayList<>());
        }
    }

    /**
     * Parses header code. Text before any section switch belongs to the centre section, as in the
     * files; unknown codes are kept as text.
     */
    public HeaderFooter(String code) {
        this();
        // Parsing starts in the centre section (1), so "abc" with no switch becomes centre text.
        int section = 1;
        StringBuilder text = new StringBuilder();
        int n = code == null ? 0 : code.length();
        for (int i = 0; i < n; i++) {
            char c = code.charAt(i);
            // A '&' as the last character has no code letter after it and is kept as text, so "A&"
            // gives the text "A&".
            if (c != '&' || i + 1 >= n) {
                text.append(c);
                continue;
            }
            char k = code.charAt(++i);
            int lrc = "LCR".indexOf(k);
            // FIELDS is ordered by type, so index + 1 is the type: 'P' at 0 gives PAGE (1).
            int field = HeaderFooterItem.FIELDS.indexOf(k);
            HeaderFooterItem item = null;
            if (k == '&') {
                text.append('&');
            } else if (lrc >= 0) {
                // The flush comes before the switch, so pending text stays in the section where it
                // was typed.
                flush(section, text);
                section = lrc;
            } else if (field >= 0) {
                item = new HeaderFooterItem(field + 1, null);
            } else if (k == '"') {
                // The font text runs to the next quote, or to the end if none follows; i = end
                // lets the loop's i++ step past the closing quote.
                int end = code.indexOf('"', i + 1);
                end = end < 0 ? n : end;
                item = new HeaderFooterItem(HeaderFooterItem.FONT, code.substring(i + 1, end));
                i = end;
            } else if (Character.isDigit(k)) {
                // This scans the digits from k onward; "&12A" gives SIZE "12", and i = end - 1
                // resumes at 'A'.
                int end = i;
                while (end < n && Character.isDigit(code.charAt(end))) {
                    end++;
                }
                item = new HeaderFooterItem(HeaderFooterItem.SIZE, code.substring(i, end));
                i = end - 1;
            } else if (k == 'K' && i + 6 < n) {
                item = new HeaderFooterItem(HeaderFooterItem.COLOR, code.substring(i + 1, i + 7));
                i += 6;
            } else if ("BIUESXYOH".indexOf(k) >= 0) {
                item = new HeaderFooterItem(HeaderFooterItem.STYLE, String.valueOf(k));
            } else {
                text.append('&').append(k);
            }
            if (item != null) {
                flush(section, text);
                sections.get(section).add(item);
            }
        }
        // This stores any text left after the last code.
        flush(section, text);
    }

    private void flush(int section, StringBuilder text) {
        if (text.length() > 0) {
            sections.get(section).add(new HeaderFooterItem(HeaderFooterItem.TEXT, text.toString()));
            text.setLength(0);
        }
    }

    public HeaderFooterItem[] getLeft() {
        return sections.get(0).toArray(new HeaderFooterItem[0]);
    }

    public HeaderFooterItem[] getCenter() {
        return sections.get(1).toArray(new HeaderFooterItem[0]);
    }

    public HeaderFooterItem[] getRight() {
        return sections.get(2).toArray(new HeaderFooterItem[0]);
    }

    /** The header code of all sections; "" when empty. */
    public String getCode() {
        StringBuilder b = new StringBuilder();
        for (int s = 0; s < 3; s++) {
            // Empty sections write nothing, so a header with all sections empty gives "".
            if (!sections.get(s).isEmpty()) {
                b.append('&').append("LCR".charAt(s));
                for (HeaderFooterItem item : sections.get(s)) {
                    b.append(item.getCode());
                }
            }
        }
        return b.toString();
    }
}
