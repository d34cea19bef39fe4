package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.formula.FormulaConverter;

import java.util.List;

/**
 * Base of the worksheet and chartsheet parts: the sheet, the workbook part above it and the
 * sheet's part number.
 */
public abstract class SheetPartWriter extends RelationshipsPartWriter implements FormulaSource {

    /**
     * The sheet whose part this is.
     */
    protected CalcDocument sheet;

    /**
     * Workbook part that holds this sheet part
     */
    protected WorkbookPart parentWriter;

    /**
     * Index of this sheet part
     */
    protected int partIndex;

    protected transient int cachedValue;

    /**
     * @param fileName
     * @param sheet
     * @param parentWriter
     * @param sheetIndex
     */
    public SheetPartWriter(String fileName, CalcDocument sheet, WorkbookPart parentWriter,
            int sheetIndex) {
        super(fileName);

        this.sheet = sheet;
        this.parentWriter = parentWriter;
        // The sheet index becomes the part number in the file name.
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
                    // The group is added before its nested groups are collected.
                    parts.add((ShapeGroup) part);
                    ((ShapeGroup) part).collectChartParts(parts);
                }
            }
        }
    }

    public int getDrawingCount() {
        // The count comes from the workbook part, so all sheets share one count.
        return this.parentWriter.getDrawingCount();
    }

    public FormulaConverter getFormula() {
        // All sheets share the workbook part's formula converter.
        return this.parentWriter.getFormula();
    }
}
