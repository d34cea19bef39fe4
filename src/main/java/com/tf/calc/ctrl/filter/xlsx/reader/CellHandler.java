package com.tf.calc.ctrl.filter.xlsx.reader;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.formula.ErrorCodes;
import com.tf.cvcalc.base.formula.ErrorNames;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.BaseCellHandler;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.CellElement;
import com.tf.cvcalc.ctrl.filter.xlsx.reader.ReaderUtil;
import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.RangeFormula;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.formula.ReferenceShifter;

import org.xml.sax.SAXException;

/**
 * A Cell handler class. This class implements handleText() method whereas its parent implements
 * other methods.
 */
class CellHandler extends BaseCellHandler {

    /** An instance of the owner class. */
    final SheetReader owner;

    /**
     * Create and initialize.      
     * 
     * @param owner
     */
    CellHandler(SheetReader owner) {
        super(owner);

        this.owner = owner;
    }

    /**
     * If the current cell is an array formula cell, this handler puts the array formula
     * instance to the workbook and adds it to the cell buffer. otherwise it will do nothing.
     * 
     * @param cell      The cell to read.
     * @param formula   A byte array of parsed formula.
     * 
     * @return true, if the given cell is array formula.
     */
    private boolean readArrayFormula(CellElement cell, byte[] formula) {
        String formulaType = cell.getFormulaType();
        if ((formula != null) && (formulaType != null) && (formulaType.equals("array"))) {
            try {
                CalcSheet doc = (CalcSheet)owner.getDocument();
                ArrayFormula arrayFormula
                    = new ArrayFormula(doc, cell.getFormulaRef().toRange(), formula, (byte) 0);

                doc.getArrayFormulas().add(arrayFormula);

                // After registering the array formula, the cell itself receives a reference to the
                // array rather than the parsed formula.
                formula = owner.getFormulaParser().createArrayReference(owner.getDocument().getWorkbook(), owner.getRow(), cell.getColumn());
                setCellValue(owner.getDocument(), cell, owner.getRow(), formula);

                // Kept in the cell buffer so later cells inside the array range can take their
                // value from its first cell.
                owner.getCellBuffer().add(arrayFormula);

                return true;
            } catch (final Exception ex) {
            	DebugLog.log(DebugCategory.CALC, ex.getMessage(), ex);
            	// On failure the caller falls back to storing the formula as a plain formula cell.
            	return false;
            }
        }
        return false;
    }

    /**
     * If the current cell is a formula value cell, this handler sets the formula value to the cell.
     * 
     * @param cell      The cell to read.
     * 
     * @return true, if the given cell is a formula value cell.
     */
    private boolean readFormulaValue(CellElement cell) {
        RangeFormula formulaCell
            = (RangeFormula)owner.getCellBuffer().find(owner.getRow(), cell.getColumn());
        if (formulaCell != null) {
            final FormulaCell eFormula
                = (FormulaCell)owner.getDocument().getCell(
                    formulaCell.getRange().getFirstRow(),
                    formulaCell.getRange().getFirstColumn());
            // The formula bytes are copied so that this cell does not share the array owned by the
            // anchor cell.
            byte[] value = new byte[eFormula.getFormula().length];
            System.arraycopy(eFormula.getFormula(), 0, value, 0, value.length);
            setCellValue(owner.getDocument(), cell, owner.getRow(), value);
            return true;
        }

        return false;
    }

    /**
     * If the current cell is a shared formula cell, this handler adds the shared formula
     * instance to the row buffer and sets the formula to the cell. otherwise it will do nothing.
     * 
     * @param cell      The cell to read.
     * @param formula   A byte array of parsed formula.
     * 
     * @return true, if the given cell is a shared formula.
     */
    private boolean readSharedFormula(CellElement cell, byte[] formula) {
        // check whether it is a shared formula and parse the given formula
        if ((formula != null) && cell.hasFormulaRef()) {
            String formulaType = cell.getFormulaType();
            if ((formulaType != null) && (formulaType.equals("shared"))) {
                SharedFormula eSharedFormula
                    = new SharedFormula(cell.getFormulaRef().toRange(), formula);

                setCellValue(owner.getDocument(), cell, owner.getRow(), formula);

                // Only the row buffer holds shared formulas; RowHandler drops them once a row lies
                // outside their range.
                owner.getRowBuffer().add(eSharedFormula);

                return true;
            }
        }
        return false;
    }

    /**
     * If the current cell uses a shared formula, this handler sets the shared formula,
     * shifted to the position of the cell, to the cell.
     * 
     * @param cell      The cell to read.
     * 
     * @return true, if the given cell has a shared formula.
     */
    private boolean readSharedFormulaCell(CellElement cell) {
        // check whether it is a shared formula cell
        String formulaType = cell.getFormulaType();
        if (formulaType != null && formulaType.equals("shared")) {
            SharedFormula eSharedFormula
                = (SharedFormula)owner.getRowBuffer().find(owner.getRow(), cell.getColumn());
            if (eSharedFormula != null) {
                byte[] value = eSharedFormula.getTokens();

                // copies processed formula
                byte[] fmlaValue = new byte[value.length];
                // The copy is shifted, so the stored shared formula keeps references relative to
                // its first cell.
                System.arraycopy(value, 0, fmlaValue, 0, value.length);

                // make reference value array
                int baseRow = eSharedFormula.getRange().getFirstRow();
                int baseCol = eSharedFormula.getRange().getFirstColumn();

                // Shifts by the offset from the range's first cell; for a base at row 2, column 1
                // and a cell at row 5, column 3, the shift is 2 columns and 3 rows.
                ReferenceShifter.shift(owner.getDocument().getWorkbook(), fmlaValue, baseRow, baseCol, cell.getColumn() - baseCol, owner.getRow() - baseRow, false);

                setCellValue(owner.getDocument(), cell, owner.getRow(), fmlaValue);
            } else {
                // No shared formula is buffered (its first cell's formula did not parse): the
                // cell keeps its cached value.
                setCellValue(owner.getDocument(), cell, owner.getRow(), null);
            }
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleText(String text) throws SAXException {
        // Text inside a formula element is not passed on as a cell value.
        if (!owner.getCurrentCell().isInFormula()) {
            super.handleText(text);
        }

        byte[] formulaValue = null;
        if (owner.getCurrentCell().getFormula() != null) {
            try {
            	if (owner.getCurrentCell().getFormulaType() != null && owner.getCurrentCell().getFormulaType().equals("array")) {
            		formulaValue = owner.getFormulaParser().parseArray(owner.getCurrentCell().getFormula(), true);
            	} else {
            		formulaValue = owner.getFormulaParser().parse(owner.getCurrentCell().getFormula(), true);
            	}
            } catch (Exception ex) {
                // A parse failure leaves formulaValue null, so the cell is stored by its cached
                // value without a formula.
                DebugLog.log(DebugCategory.CALC, ex.getMessage(), ex);
            }

            // A shared formula is checked before an array formula; a cell handled by either is not
            // set again below.
            if (readSharedFormula(owner.getCurrentCell(), formulaValue)) {
                return;
            }
            if (readArrayFormula(owner.getCurrentCell(), formulaValue)) {
                return;
            }
            setCellValue(owner.getDocument(), owner.getCurrentCell(), owner.getRow(), formulaValue);
        } else {
            if (readSharedFormulaCell(owner.getCurrentCell())) {
                return;
            }
            // Without a formula of its own, the cell may still lie inside a buffered array range.
            readFormulaValue(owner.getCurrentCell());
        }
    }

    /**
     * Sets the given value to the cell.
     * 
     * @param doc       The workbook.
     * @param cell      An instance of {@link CellElement}.
     * @param row       The row index.
     * @param fmlaValue A buffer of the formula.
     */
    private void setCellValue(CalcDocument doc, CellElement cell, int row, byte[] fmlaValue) {
        // if the cell has no type, it means the cell has blank or number value.
        if (cell.getType() == null) {
            if (cell.getValue() == null && fmlaValue == null) {
                doc.setBlankCell(row, cell.getColumn(), cell.getStyle());
            } else if (cell.getValue() == null) {
                // A formula without a cached value has an empty result.
                doc.setFormulaCell(row, cell.getColumn(), fmlaValue, 0xFFFF000000000003L, (byte) 0, cell.getStyle());
            } else {
                // A cell with no type but a value is numeric; a non-numeric value makes
                // parseDouble throw.
                double value = Double.parseDouble(cell.getValue());
                if (fmlaValue == null) {
                    doc.setNumberCell(row, cell.getColumn(), value, cell.getStyle());
                } else {
                    // A formula's cached number is stored as its raw IEEE bit pattern.
                    doc.setFormulaCell(row, cell.getColumn(), fmlaValue, Double.doubleToRawLongBits(value), (byte) 0, cell.getStyle());
                }
            }
        } else if (cell.getType().equals("s")) {
            if (fmlaValue != null) {
                doc.setStringFormulaCell(row, cell.getColumn(), fmlaValue, cell.getValue(), (byte) 0, cell.getStyle());
            } else if (cell.getValue() != null) {
                // Pending strings are flushed first so the string index refers to an entry already
                // in the table.
                owner.flushPendingStrings();
                doc.setStringCell(row, cell.getColumn(), cell.getStringIndex(), cell.getStyle());
            }
        } else if (cell.getType().equals("b")) {
            if (fmlaValue != null) {
                // encoded boolean results of the formula
                long longValue;
                // A boolean result of 1 maps to one encoded value; any other number maps to the
                // other.
                if (Double.parseDouble(cell.getValue()) == 1) {
                    longValue = -281474976645119L;
                } else {
                    longValue = -281474976710655L;
                }
                
                doc.setFormulaCell(row, cell.getColumn(), fmlaValue, longValue, (byte) 0, cell.getStyle());
            } else {
                boolean value = ReaderUtil.parseBoolean(cell.getValue());
                doc.setBooleanCell(row, cell.getColumn(), value, cell.getStyle());
            }
        } else if (cell.getType().equals("e")) {
            if (fmlaValue != null) {
                // encoded error results of the formula
                long longValue;
                if (cell.getValue().equals(ErrorNames.valueError())) {
                    longValue = -281474975727614L;
                } else if (cell.getValue().equals(ErrorNames.divZeroError())) {
                    longValue = -281474976251902L;
                } else if (cell.getValue().equals(ErrorNames.naError())) {
                    longValue = -281474973958142L;
                } else if (cell.getValue().equals(ErrorNames.nameError())) {
                    longValue = -281474974810110L;
                } else if (cell.getValue().equals(ErrorNames.nullError())) {
                    longValue = -281474976710654L;
                } else if (cell.getValue().equals(ErrorNames.numError())) {
                    longValue = -281474974351358L;
                } else {
                    // An error name not matched above falls through to this final encoded value.
                    longValue = -281474975203326L;
                }
                doc.setFormulaCell(row, cell.getColumn(), fmlaValue, longValue, (byte) 0, cell.getStyle());
            } else {
                byte value = ErrorCodes.fromName(cell.getValue());
                doc.setErrorCell(row, cell.getColumn(), value, cell.getStyle());
            }
        } else if (cell.getType().equals("str")) {
            if (fmlaValue != null) {
                String str = ReaderUtil.decodeString(cell.getValue());
                doc.setStringFormulaCell(row, cell.getColumn(), fmlaValue, str, (byte) 0, cell.getStyle());
            } else {
                // An inline string without a formula is added to the workbook's shared strings and
                // stored by index.
                int sstIdx = doc.getWorkbook().addSharedString(cell.getValue());
                doc.setStringCell(row, cell.getColumn(), sstIdx, cell.getStyle());
            }
        }
    }
}
