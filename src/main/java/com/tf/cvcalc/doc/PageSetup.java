package com.tf.cvcalc.doc;

/**
 * The page setup and print options of a sheet. Margins are in twips (1/1440 inch); the defaults
 * are those of a new BIFF8 sheet (0.75 inch left and right, 1 inch top and bottom, 0.5 inch header
 * and footer).
 */
public class PageSetup {

    /** How the printout is scaled: by a percentage or to fit a number of pages. */
    public static final class ScaleMode {
        /**
         * The values getScaleMode returns.
         */
        public static final int PERCENT = 0;
        public static final int FIT = 1;

        private ScaleMode() {
        }

        /** The default mode, scaling by percentage. */
        public static int getValue() {
            // This constant is only the default, not the mode of any sheet; getScaleMode gives
            // that.
            return PERCENT;
        }
    }

    /**
     * Defaults are paper code 1, 100 percent scale, a fit of 1 by 1 page, numbering from 1, and
     * one copy.
     */
    private int paperSize = 1;
    private int scale = 100;
    private boolean landscape;
    private boolean blackAndWhite;
    private boolean draft;
    private boolean overThenDown;
    /**
     * setFitPages does not switch fitToPage on, and getScaleMode reads only fitToPage, never these
     * counts.
     */
    private int fitWidth = 1;
    private int fitHeight = 1;
    private boolean fitToPage;
    private int firstPageNumber = 1;
    private int copies = 1;
    private int errorPrintMode;
    private int commentPrintMode;
    private boolean printGridLines;
    private boolean printHeadings;
    private boolean horizontallyCentered;
    private boolean verticallyCentered;
    private boolean metric;
    /**
     * 1080 twips is 0.75 inch, 1440 is 1 inch and 720 is 0.5 inch. Doubles keep fractional twips.
     */
    private double leftMargin = 1080;
    private double rightMargin = 1080;
    private double topMargin = 1440;
    private double bottomMargin = 1440;
    private double headerMargin = 720;
    private double footerMargin = 720;
    /**
     * Each PageSetup starts with its own new header and footer objects, not shared ones.
     */
    private HeaderFooter header = new HeaderFooter();
    private HeaderFooter footer = new HeaderFooter();

    /** The paper size code of the files (1 Letter, 9 A4, …). */
    public int getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    /** The print scale in percent. */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** {@link ScaleMode#FIT} when the printout is fitted to pages, else {@link ScaleMode#PERCENT}. */
    public int getScaleMode() {
        // scale stays stored while fitting, so clearing fitToPage brings back percentage scaling
        // at the old value.
        return fitToPage ? ScaleMode.FIT : ScaleMode.PERCENT;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isBlackAndWhite() {
        return blackAndWhite;
    }

    public void setBlackAndWhite(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    /** True to number pages across, then down. */
    public boolean isOverThenDown() {
        return overThenDown;
    }

    public void setOverThenDown(boolean overThenDown) {
        this.overThenDown = overThenDown;
    }

    /** The number of pages wide to fit to; 0 for any. */
    public int getFitWidth() {
        return fitWidth;
    }

    /** The number of pages tall to fit to; 0 for any. */
    public int getFitHeight() {
        return fitHeight;
    }

    public void setFitPages(int fitWidth, int fitHeight) {
        this.fitWidth = fitWidth;
        this.fitHeight = fitHeight;
    }

    public boolean isFitToPage() {
        return fitToPage;
    }

    public void setFitToPage(boolean fitToPage) {
        this.fitToPage = fitToPage;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    /** How error values print: 0 as shown, 1024 blank, 2048 dashes, 3072 #N/A. */
    public int getErrorPrintMode() {
        // The codes are already shifted: 1024 is 1 << 10 and 2048 is 1 << 11, so 3072 sets both
        // bits.
        return errorPrintMode;
    }

    public void setErrorPrintMode(int errorPrintMode) {
        this.errorPrintMode = errorPrintMode;
    }

    /** How comments print: 0 not, 4096 as displayed, 8192 at the end. */
    public int getCommentPrintMode() {
        // 4096 is 1 << 12 and 8192 is 1 << 13, one bit for each mode.
        return commentPrintMode;
    }

    public void setCommentPrintMode(int commentPrintMode) {
        this.commentPrintMode = commentPrintMode;
    }

    public boolean isPrintGridLines() {
        return printGridLines;
    }

    public void setPrintGridLines(boolean printGridLines) {
        this.printGridLines = printGridLines;
    }

    /** True to print the row and column headings. */
    public boolean isPrintHeadings() {
        return printHeadings;
    }

    public void setPrintHeadings(boolean printHeadings) {
        this.printHeadings = printHeadings;
    }

    public boolean isHorizontallyCentered() {
        return horizontallyCentered;
    }

    public void setHorizontallyCentered(boolean horizontallyCentered) {
        this.horizontallyCentered = horizontallyCentered;
    }

    public boolean isVerticallyCentered() {
        return verticallyCentered;
    }

    public void setVerticallyCentered(boolean verticallyCentered) {
        this.verticallyCentered = verticallyCentered;
    }

    /** True when margins are shown in metric units. */
    public boolean isMetric() {
        return metric;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public double getHeaderMargin() {
        return headerMargin;
    }

    public double getFooterMargin() {
        return footerMargin;
    }

    /** Sets the page margins, in twips. */
    public void setMargins(double left, double right, double top, double bottom) {
        // A 2 cm margin is 2 / 2.54 * 1440, about 1134 twips.
        leftMargin = left;
        rightMargin = right;
        topMargin = top;
        bottomMargin = bottom;
    }

    /** Sets the header and footer margins, in twips. */
    public void setHeaderFooterMargins(double header, double footer) {
        headerMargin = header;
        footerMargin = footer;
    }

    /** The page header; never null. */
    public HeaderFooter getHeader() {
        return header;
    }

    public void setHeader(HeaderFooter header) {
        this.header = header;
    }

    /** The page footer; never null. */
    public HeaderFooter getFooter() {
        return footer;
    }

    public void setFooter(HeaderFooter footer) {
        this.footer = footer;
    }
}
