package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.cvcalc.ctrl.filter.xlsx.reader.BaseRowHandler;
import com.tf.cvcalc.doc.FormulaList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Prunes the formula buffers at the start of each row so lookups only see formulas covering that
 * row.
 */
class RowHandler extends BaseRowHandler {
    
    /** An instance of the owner class. */
    final SheetReader owner;

    /**
     * Creates and initialize. 
     * 
     * @param owner The handler's owner.
     */
    RowHandler(SheetReader owner) {
        super(owner);
        
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement(String uri, Attributes attrs) throws SAXException {
        super.startElement(uri, attrs);

        // Runs after the base handler, so getRow() already returns the new row.
        filterCellsByRow(owner.getCellBuffer(), owner.getRow());

        filterCellsByRow(owner.getRowBuffer(), owner.getRow());
    }
    
    /**
     * Removes the formulas whose range does not cover the current row from the buffer.
     * 
     * @param buffer    The buffer including unnecessary formulas.
     * @param row       The current row index.
     */    
    private void filterCellsByRow(FormulaList buffer, int row) {
        for (int i = 0; i < buffer.size(); i++) {
            if (!buffer.get(i).getRange().containsRow(row)) {
                // The index is stepped back so the entry that moves into this slot is checked too.
                buffer.remove(i--);
            }
        }
    }
}
