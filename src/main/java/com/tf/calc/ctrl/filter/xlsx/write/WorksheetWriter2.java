package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.formula.FormulaConverter;

import java.util.List;

/**
 * WorksheetWriter2
 */
public abstract class WorksheetWriter2 extends RelationshipsPartWriter implements FormulaSource {

    protected CalcDocument sheet;

    /**
     * Worksheet model
     */
    protected WorkbookPart parentWriter;

    /**
     * Index of this Worksheet
     */
    protected int partIndex;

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

        this.sheet = workbook;
        this.parentWriter = sheetModel;
        this.partIndex = sheetIndex;
    }

    public String getFileName() {
        // The part name comes from the sheet index, e.g. index 3 gives "sheet3.xml".
        return "sheet" + this.partIndex + ".xml";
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

    public int getDrawingCount() {
        return this.parentWriter.getDrawingCount();
    }

    public FormulaConverter getFormula() {
        return this.parentWriter.getFormula();
    }
}
