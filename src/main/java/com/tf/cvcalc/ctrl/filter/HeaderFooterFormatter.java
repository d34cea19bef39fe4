package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.ctrl.filter.xml.XmlUtils;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.HeaderFooter;

/**
 * The header or footer of a sheet's page setup as header code ("&amp;L…&amp;C…&amp;R…"), as the
 * XLSX writers write it into oddHeader and oddFooter.
 */
public class HeaderFooterFormatter {

    /** Which of the two: the header. */
    public static final int HEADER = 0;

    /** Which of the two: the footer. */
    public static final int FOOTER = 1;

    private final CalcDocument sheet;
    private final int which;
    private final boolean escape;

    /**
     * @param which {@link #HEADER} or {@link #FOOTER}
     * @param escape whether the text is XML-escaped
     */
    public HeaderFooterFormatter(CalcDocument sheet, int which, boolean escape) {
        this.sheet = sheet;
        this.which = which;
        this.escape = escape;
    }

    /** The header code, or null when the header (footer) is empty. */
    public String getText() {
        final HeaderFooter hf = which == FOOTER ? sheet.getPageSetup().getFooter() : sheet.getPageSetup().getHeader();
        final String code = hf == null ? "" : hf.getCode();
        if (code.isEmpty()) {
            return null;
        }
        return escape ? XmlUtils.escape(code) : code;
    }
}
