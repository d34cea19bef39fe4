package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.DateUtil;

/**
 * The workbook's calculation and view options and its date system. The defaults are those of
 * a new workbook: automatic calculation, recalculated before saving, full precision, no
 * iteration (100 steps, 0.001 change when on), A1 references, the 1900 date system, scroll
 * bars and sheet tabs shown.
 */
public class BookOptions {

    /** Calculation modes: manual, automatic, automatic except data tables. */
    public static final int CALC_MANUAL = 0;
    public static final int CALC_AUTO = 1;
    public static final int CALC_AUTO_NO_TABLES = 2;

    private int calcMode = CALC_AUTO;
    private boolean calcOnSave = true;
    private boolean fullPrecision = true;
    /**
     * Off by default; iterateCount and iterateDelta matter only while it is on.
     */
    private boolean iterate;
    /**
     * A new workbook allows at most 100 steps and stops once values change by less than 0.001.
     */
    private int iterateCount = 100;
    private double iterateDelta = 0.001;
    private boolean r1c1;
    /**
     * setDateSystem stores any int; only DateUtil.DATE_1904 makes isDate1904() true.
     */
    private int dateSystem = DateUtil.DATE_1900;
    private boolean showHorizontalScroll = true;
    private boolean showVerticalScroll = true;
    private boolean showSheetTabs = true;
    private boolean readOnlyRecommended;

    public int getCalcMode() {
        return calcMode;
    }

    public boolean isCalcOnSave() {
        return calcOnSave;
    }

    public boolean isFullPrecision() {
        return fullPrecision;
    }

    public boolean isIterate() {
        return iterate;
    }

    public int getIterateCount() {
        return iterateCount;
    }

    public double getIterateDelta() {
        return iterateDelta;
    }

    public boolean isR1C1() {
        return r1c1;
    }

    /** {@link DateUtil#DATE_1900} or {@link DateUtil#DATE_1904}. */
    public int getDateSystem() {
        return dateSystem;
    }

    public void setDateSystem(int dateSystem) {
        this.dateSystem = dateSystem;
    }

    public boolean isDate1904() {
        // Any value other than DATE_1904 counts as not 1904, and that includes the 1900 default.
        return dateSystem == DateUtil.DATE_1904;
    }

    public boolean isShowHorizontalScroll() {
        return showHorizontalScroll;
    }

    public boolean isShowVerticalScroll() {
        return showVerticalScroll;
    }

    public boolean isShowSheetTabs() {
        return showSheetTabs;
    }

    /** Whether opening the file read-only is recommended (false for a new workbook). */
    public boolean isReadOnlyRecommended() {
        return readOnlyRecommended;
    }
}
