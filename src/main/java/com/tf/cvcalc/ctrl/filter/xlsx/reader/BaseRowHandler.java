package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.Row;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the row element: makes its row the reader's current one (the row after the last when
 * it has no index) and sets the row's height (the sheet's default row height when it gives
 * none), format, hidden state and outline.
 */
public class BaseRowHandler extends ElementHandler {

    private final BaseSheetReader owner;

    public BaseRowHandler(BaseSheetReader owner) {
        this.owner = owner;
    }

    @Override
    public void startElement(String uri, Attributes attrs) throws SAXException {
        String r = attrs.getValue("r");
        // "r" is 1-based. Without it the row follows the last one, and since the reader's row
        // starts at -1, the first such row is 0.
        owner.row = r != null ? Integer.parseInt(r) - 1 : owner.row + 1;
        owner.currentCell.startRow();
        String ht = attrs.getValue("ht");
        // "ht" is in points and is stored in twips: 15 points gives 300.
        int height = ht == null ? owner.document.getDefaultRowHeight()
                : (int) Math.round(Double.parseDouble(ht) * 20);
        boolean sized = height != CalcDocument.DEFAULT_ROW_HEIGHT;
        String style = ReaderUtil.parseBoolean(attrs.getValue("customFormat")) ? attrs.getValue("s") : null;
        String level = attrs.getValue("outlineLevel");
        boolean hidden = ReaderUtil.parseBoolean(attrs.getValue("hidden"));
        boolean collapsed = ReaderUtil.parseBoolean(attrs.getValue("collapsed"));
        // A Row object is made only when the row differs from a plain row, so a row that only
        // holds cells gets none.
        if (sized || style != null || level != null || hidden || collapsed) {
            Row row = owner.document.getOrCreateRow(owner.row);
            if (sized) {
                row.setHeight(height);
            }
            // The row's own format counts only when customFormat is true.
            if (style != null) {
                row.setStyleIndex(owner.getWorkbookReader().getStyleIndex(Integer.parseInt(style)));
            }
            row.setOutlineLevel(level == null ? 0 : Integer.parseInt(level));
            row.setHidden(hidden);
            row.setCollapsed(collapsed);
        }
    }
}
