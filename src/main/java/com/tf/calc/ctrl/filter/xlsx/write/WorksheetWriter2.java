package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.formula.FormulaConverter;

import java.util.List;

/**
 * WorksheetWriter2
 */
public abstract class WorksheetWriter2 extends RelationshipsPartWriter implements FormulaSource {

    protected CalcDocument workbook;

    /**
     * Worksheet model
     */
    protected WorkbookPart sheetModel;

    /**
     * Index of this Worksheet
     */
    protected int sheetIndex;

    protected transient int cachedValue;

    /**
     * @param fileName
     * @param workbook
     * @param sheetModel
     * @param sheetIndex
     */
    public WorksheetWriter2(String fileName, CalcDocument workbook, WorkbookPart sheetModel,
            int sheetIndex) {
        super(fileName);

        this.workbook = workbook;
        this.sheetModel = sheetModel;
        this.sheetIndex = sheetIndex;
    }

    public String getPartName() {
        // The part name comes from the sheet index, e.g. index 3 gives "sheet3.xml".
        return "sheet" + this.sheetIndex + ".xml";
    }

    /**
     * 하위 파트 중 ShapeGroup을 재귀적으로 모은다.
     */
    @SuppressWarnings("unchecked")
    public void collectChartParts(List parts) {
        // Only ShapeGroup parts are collected, in preorder: each group comes before its nested
        // groups. Other parts are not descended into.
        if (this.parts != null) {
            for (XlsxPart part : (List<XlsxPart>) this.parts) {
                if (part instanceof ShapeGroup) {
                    parts.add((ShapeGroup) part);
                    ((ShapeGroup) part).collectChartParts(parts);
                }
            }
        }
    }

    public int getRowCount() {
        return this.sheetModel.countDrawingItems();
    }

    public FormulaConverter getFormula() {
        return this.sheetModel.getFormula();
    }
}
