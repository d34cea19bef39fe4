package com.tf.calc.doc.pivot;

import com.tf.cvcalc.doc.DefinedName;

/**
 * A defined name as a pivot cache source (DCONNAME), resolved to the name once the names are
 * read.
 */
public class DefinedNameSource extends SourceReference {

    private String name;
    private String fileName;
    private DefinedName definedName;

    /**
     * BuiltinNameReference overrides this with BUILTIN_NAME.
     */
    public int getKind() {
        return NAME;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Sets the virtual path of the workbook or sheet the name belongs to, null for a global name of this workbook. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /** The sheet of a sheet-level name of this workbook, null for a global name. */
    public String getSheetName() {
        // Derived from fileName on every call, so it follows setFileName.
        return sheetOf(fileName);
    }

    /** Binds the reference to the name it names; null when no such name exists. */
    public void setDefinedName(DefinedName definedName) {
        // setName does not rebind; the name text and the bound name are set separately.
        this.definedName = definedName;
    }
}
