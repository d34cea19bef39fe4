package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.HeaderFooter;

/**
 * The header or footer of a sheet's page setup as header code ("&amp;L…&amp;C…&amp;R…"), as the
 * XLSX writers write it into oddHeader and oddFooter.
 */
public class HeaderFooterFormatter {

    private final CalcDocument sheet;
    private final int which;
    private final boolean escape;

    /**
     * @param which 0 for the header, 1 for the footer
     * @param escape whether the text is XML-escaped
     */
    public HeaderFooterFormatter(CalcDocument sheet, int which, boolean escape) {
        this.sheet = sheet;
        this.which = which;
        this.escape = escape;
    }

    /** The header code, or null when the header (footer) is empty. */
    public String getText() {
        // Any value of which other than 1 selects the header.
        final HeaderFooter hf = which == 1 ? sheet.getPageSetup().getFooter() : sheet.getPageSetup().getHeader();
        // A missing header or footer counts as empty, so both give null.
        final String code = hf == null ? "" : hf.getCode();
        if (code.isEmpty()) {
            return null;
        }
        // With escape false the code comes back exactly as stored.
        return escape ? XmlUtils.escape(code) : code;
    }
}
