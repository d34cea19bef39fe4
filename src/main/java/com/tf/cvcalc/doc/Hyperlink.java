package com.tf.cvcalc.doc;

/**
 * A hyperlink on a cell range. Its option flags tell which parts it has, as a BIFF8 HLINK record
 * stores them (0x01 moniker, 0x08 location in the document, 0x14 display name, 0x80 target frame,
 * 0x100 moniker saved as a UNC path string); the setters keep the flags in step.
 */
public class Hyperlink {

    private static final int MONIKER = 0x01;
    private static final int LOCATION = 0x08;
    /**
     * Two bits, 0x04 and 0x10. hasDisplayName needs both, and setDisplayName sets both.
     */
    private static final int DISPLAY_NAME = 0x14;
    private static final int FRAME = 0x80;
    private static final int MONIKER_STRING = 0x100;

    private final CellRange range;
    /**
     * The setters only ever add bits here; none of them clears one.
     */
    private int flags;
    private String displayName;
    private String name;
    private boolean urlMoniker;
    private String url;
    private String filePath;
    private String location;
    private String tooltip;

    public Hyperlink(CellRange range, int flags) {
        this.range = range;
        this.flags = flags;
    }

    public CellRange getRange() {
        return range;
    }

    public boolean hasDisplayName() {
        return (flags & DISPLAY_NAME) == DISPLAY_NAME;
    }

    public boolean hasFrameName() {
        return (flags & FRAME) != 0;
    }

    /** True if the target is a moniker (URL or file) object. */
    public boolean hasMoniker() {
        return (flags & MONIKER) != 0;
    }

    /** True if the target is stored as a string (a UNC path). */
    public boolean isMonikerString() {
        return (flags & MONIKER_STRING) != 0;
    }

    public boolean hasLocation() {
        return (flags & LOCATION) != 0;
    }

    /** The text shown in the cell, or null. */
    public String getDisplay() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        flags |= DISPLAY_NAME;
    }

    /** Marks the link as opening in a target frame; the frame name is not kept. */
    public void setFrameName(String frameName) {
        flags |= FRAME;
    }

    /** The target as a UNC path string, or null. */
    public String getName() {
        return name;
    }

    public void setMonikerString(String name) {
        this.name = name;
        // A UNC path string is still a moniker, so the moniker bit is set with it.
        flags |= MONIKER_STRING | MONIKER;
    }

    /** Marks the moniker as a URL (true) or a file path (false). */
    public void setUrlMoniker(boolean urlMoniker) {
        this.urlMoniker = urlMoniker;
        flags |= MONIKER;
    }

    /** The URL target, or null. */
    public String getUrl() {
        // url stays stored after a file target is set, but it is reported only while the moniker
        // is a URL.
        return urlMoniker ? url : null;
    }

    public void setUrl(String url) {
        setUrlMoniker(true);
        this.url = url;
    }

    /** The file target, or null. */
    public String getAddress() {
        // Likewise, filePath is kept after setUrl but is hidden while the moniker is a URL.
        return urlMoniker ? null : filePath;
    }

    /** Sets a relative or absolute file target: upLevels times "..\" before the path. */
    public void setFilePath(int upLevels, String path) {
        setUrlMoniker(false);
        StringBuilder b = new StringBuilder();
        // An upLevels of 0 or less adds nothing. For example, 2 and "a.xls" give "..\..\a.xls".
        for (int i = 0; i < upLevels; i++) {
            b.append("..\\");
        }
        filePath = b.append(path).toString();
    }

    /** Sets the full file target in Unicode; it replaces the path set before. */
    public void setUnicodePath(String path) {
        setUrlMoniker(false);
        // The whole path replaces filePath, so any "..\" prefix from setFilePath is dropped.
        filePath = path;
    }

    /** The place in the document (a cell reference or name), or null. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
        flags |= LOCATION;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /** True if the link has a target: a URL, a file, a UNC path or a place in the document. */
    public boolean isValid() {
        // Only the target of the current moniker kind counts, so a URL set before a file path is
        // ignored. The display name and tooltip never count.
        return notEmpty(getUrl()) || notEmpty(getAddress()) || notEmpty(name) || notEmpty(location);
    }

    private static boolean notEmpty(String s) {
        // An empty string counts as no target.
        return s != null && s.length() > 0;
    }
}
