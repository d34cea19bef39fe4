package com.tf.cvcalc.doc;

/**
 * A conditional format of a sheet (a BIFF8 CF12 rule): the ranges it applies to, its priority,
 * template, formulas and the differential format (an index of the workbook's style table) it
 * applies. The subclasses add what each kind keeps; {@link #getType()} tells the kind.
 */
public abstract class ConditionalFormat {

    public static final int EXPRESSION = 0;
    public static final int DATA_BAR = 1;
    public static final int COLOR_SCALE = 2;
    public static final int ICON_SET = 3;
    public static final int FILTER = 4;

    protected final Workbook workbook;
    /**
     * Null until setRegion is called.
     */
    private RangeList region;
    private boolean stopIfTrue;
    private boolean inCellDialog;
    private int template;
    private FilterCriterion templateParams;
    /**
     * Stored as given; nothing here orders the formats by it.
     */
    private short priority;
    /**
     * -1 until a format is set, meaning no differential format.
     */
    private int formatIndex = -1;
    /**
     * The formulas are token arrays, kept as given, and null when unset.
     */
    private byte[] formula1;
    private byte[] formula2;
    private byte[] formula3;

    protected ConditionalFormat(Workbook workbook) {
        this.workbook = workbook;
    }

    /** One of {@link #EXPRESSION}, {@link #DATA_BAR}, … */
    public abstract int getType();

    /** The ranges the format applies to. */
    public RangeList getRegion() {
        return region;
    }

    /** Sets the ranges the format applies to. */
    public void setRegion(RangeList region) {
        this.region = region;
    }

    public boolean isStopIfTrue() {
        return stopIfTrue;
    }

    public boolean isInCellDialog() {
        return inCellDialog;
    }

    public int getTemplate() {
        return template;
    }

    public short getPriority() {
        return priority;
    }

    /** Sets whether lower-priority formats are skipped when this one applies. */
    public void setStopIfTrueFlag(boolean stopIfTrue) {
        this.stopIfTrue = stopIfTrue;
    }

    public void setInCellDialog(boolean inCellDialog) {
        this.inCellDialog = inCellDialog;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public void setTemplateParams(FilterCriterion templateParams) {
        this.templateParams = templateParams;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    /** The differential format applied, an index of the workbook's format pool; -1 for none. */
    public int getFormatIndex() {
        return formatIndex;
    }

    /** Sets the differential format applied, an index of the format pool; -1 for none. */
    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    /** The first formula (the model's tokens), or null. */
    public byte[] getFormula1() {
        return formula1;
    }

    /** The second formula, or null. */
    public byte[] getFormula2() {
        return formula2;
    }

    /** The third formula (the rule's active formula), or null. */
    public byte[] getFormula3() {
        return formula3;
    }

    public void setFormula1(byte[] formula1) {
        this.formula1 = formula1;
    }

    public void setFormula2(byte[] formula2) {
        this.formula2 = formula2;
    }

    public void setFormula3(byte[] formula3) {
        this.formula3 = formula3;
    }
}
