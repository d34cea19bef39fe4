package com.tf.calc.doc.pivot;

/**
 * The options of a pivot table: the SXVIEW flags, the SXEX strings and flags, the SXVIEWEX9
 * flags and grand total caption, and the SXDVer10Info values. The setters carry the readers'
 * names and the getters the XLS writer's; each pair works on one record value.
 */
public class PivotTableInfo {

    private short viewFlags;
    /**
     * Defaults to true, so a table whose file never sets it counts as having its row and column
     * lines cached.
     */
    private boolean itemsCached = true;
    private int extraFlagsLow;
    private int extraFlagsHigh;
    private String errorString;
    private String nullString;
    private String tag;
    private String pageFieldStyle;
    private String tableStyle;
    private String vacateStyle;
    private int extendedFlags;
    /**
     * Starts at 1, the value kept until a file sets another.
     */
    private short autoFormatIndex = 1;
    private String grandTotalCaption;
    private byte macroVersion;
    private short version10Flags;

    /** Sets the SXVIEW flags (grand totals, autoformat parts). */
    public void setFlags(short flags) {
        viewFlags = flags;
    }

    public short getFlags() {
        return viewFlags;
    }

    /** Sets whether the file holds the row and column lines of the table. */
    public void setItemsCached(boolean cached) {
        itemsCached = cached;
    }

    /** Sets the low 16 bits of the SXEX flags. */
    public void setBlankDefault(int flags) {
        extraFlagsLow = flags;
    }

    /**
     * Answers the low 16 bits of the SXEX flags, as setBlankDefault stored them.
     */
    public int getRowFlags() {
        return extraFlagsLow;
    }

    /** Sets the high 16 bits of the SXEX flags. */
    public void setBlankLabel(int flags) {
        extraFlagsHigh = flags;
    }

    /**
     * Answers the high 16 bits of the SXEX flags, as setBlankLabel stored them.
     */
    public int getColumnFlags() {
        return extraFlagsHigh;
    }

    /** Sets the text shown for error values (SXEX stError). */
    public void setAutoFormatName(String s) {
        errorString = s;
    }

    /**
     * Answers the error text (SXEX stError) from setAutoFormatName; null until set.
     */
    public String getRowTitle() {
        return errorString;
    }

    /** Sets the text shown for empty cells (SXEX stDisplayNull). */
    public void setSecondaryName(String s) {
        nullString = s;
    }

    /**
     * Answers the empty-cell text (SXEX stDisplayNull) from setSecondaryName.
     */
    public String getColumnTitle() {
        return nullString;
    }

    /** Sets the tag of the table (SXEX stTag). */
    public void setItemCaption(String s) {
        tag = s;
    }

    /**
     * Answers the tag (SXEX stTag) from setItemCaption.
     */
    public String getDataTitle() {
        return tag;
    }

    /** Sets the style of the page fields (SXEX stPageFieldStyle). */
    public void setFirstExtraText(String s) {
        pageFieldStyle = s;
    }

    /**
     * Answers the page field style from setFirstExtraText.
     */
    public String getPageTitle() {
        return pageFieldStyle;
    }

    /** Sets the style of the table (SXEX stTableStyle). */
    public void setSecondExtraText(String s) {
        tableStyle = s;
    }

    /**
     * Answers the table style from setSecondExtraText.
     */
    public String getErrorValue() {
        return tableStyle;
    }

    /** Sets the style of cells the table leaves (SXEX stVacateStyle). */
    public void setThirdExtraText(String s) {
        vacateStyle = s;
    }

    /**
     * Answers the vacated-cell style from setThirdExtraText.
     */
    public String getEmptyValue() {
        return vacateStyle;
    }

    /** Sets the SXVIEWEX9 flags. */
    public void setExtendedFlags(int flags) {
        extendedFlags = flags;
    }

    /**
     * Answers the SXVIEWEX9 flags from setExtendedFlags.
     */
    public int getStatus() {
        return extendedFlags;
    }

    /** Sets the autoformat of the table (SXVIEWEX9 itblAutoFmt). */
    public void setAutoFormatIndex(short index) {
        autoFormatIndex = index;
    }

    /** Sets the caption of the grand totals (SXVIEWEX9). */
    public void setGrandTotalCaption(String caption) {
        grandTotalCaption = caption;
    }

    /**
     * Answers the grand total caption; null until setGrandTotalCaption.
     */
    public String getDataFieldName() {
        return grandTotalCaption;
    }

    /** Sets the version of the application that refreshed the table (SXDVer10Info). */
    public void setMacroVersion(byte version) {
        macroVersion = version;
    }

    /**
     * Answers the SXDVer10Info version from setMacroVersion.
     */
    public byte getFormatCode() {
        return macroVersion;
    }

    /** Sets the SXDVer10Info flags. */
    public void setVersion10Flags(short flags) {
        version10Flags = flags;
    }

    public short getVersion10Flags() {
        return version10Flags;
    }
}
