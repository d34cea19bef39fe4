package com.tf.cvcalc.ctrl.filter.xlsx.reader;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.doc.CalcDocument;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the cell element (c): at its start the cell's reference, format and type go to the
 * reader's {@link CellElement}; at its end, once its value and formula are known, the value
 * text goes to {@link #handleText}, once per cell. A cell without a formula is stored here;
 * a subclass stores formula cells.
 */
public class BaseCellHandler extends ElementHandler {

    private final BaseSheetReader owner;

    public BaseCellHandler(BaseSheetReader owner) {
        this.owner = owner;
    }

    @Override
    public void startElement(String uri, Attributes attrs) throws SAXException {
        owner.currentCell.startCell(attrs);
    }

    @Override
    public void endElement(String uri, String text) throws SAXException {
        // Runs after the cell's v, f and is children have been handled, so the value and the
        // formula are both known here.
        handleText(owner.currentCell.getText());
    }

    /**
     * Takes the value text of the cell and stores a cell without a formula: a number, string,
     * boolean or error, or a blank cell when there is no value.
     */
    @Override
    public void handleText(String text) throws SAXException {
        CellElement cell = owner.currentCell;
        cell.setValue(text);
        // A formula cell, even one with only a formula type, is stored by a subclass, not here.
        if (cell.getFormula() != null || cell.getFormulaType() != null) {
            return;
        }
        CalcDocument doc = owner.document;
        int row = owner.row;
        int col = cell.getColumn();
        String value = cell.getValue();
        String type = cell.getType();
        try {
            if (value == null) {
                doc.setBlankCell(row, col, cell.getStyle());
            } else if (type == null) {
                doc.setNumberCell(row, col, Double.parseDouble(value), cell.getStyle());
            } else if (type.equals("s")) {
                // The shared-string index has to be in the workbook's table already.
                owner.flushPending();
                doc.setStringCell(row, col, cell.getStringIndex(), cell.getStyle());
            } else if (type.equals("str")) {
                doc.setStringCell(row, col,
                        doc.getWorkbook().addSharedString(ReaderUtil.decodeString(value)), cell.getStyle());
            } else if (type.equals("b")) {
                doc.setBooleanCell(row, col, ReaderUtil.parseBoolean(value), cell.getStyle());
            } else if (type.equals("e")) {
                doc.setErrorCell(row, col, ErrorCodes.fromName(value), cell.getStyle());
            }
        } catch (NumberFormatException e) {
            DebugLog.debug(DebugCategory.CALC, "Cell value \"" + value + "\" left out: " + e.getMessage());
        }
    }
}
