/*
 * Parses a hyperlink record: the cell range and a 32-bit value build a Hyperlink. That object's
 * own queries then decide which optional strings follow and in which order: display name, frame
 * name, moniker, then location. Only when all of these are read is the link added to the hyperlink
 * list of the stream's record context. If any exception is thrown while reading them, the link is
 * not added, though getHyperlink still returns the partly filled object.
 */
package com.tf.cvcalc.ctrl.filter.biff;

public class HyperlinkRecord extends StreamProcessor {
    private com.tf.cvcalc.doc.Hyperlink hyperlink;

    public HyperlinkRecord(RecordStream stream) {
        super(stream);
    }

    public com.tf.cvcalc.doc.Hyperlink getHyperlink() {
        return this.hyperlink;
    }

    @Override
    public void parse() {
        RecordStream stream = getStream();

        int first_col = stream.readColumn();
        int last_col = stream.readColumn();
        int first_row = stream.readRow();
        int last_row = stream.readRow();
        com.tf.cvcalc.doc.CellRange refer = new com.tf.cvcalc.doc.CellRange(first_col, first_row, last_col, last_row);

        // Twenty bytes lie between the range and the 32-bit value given to the Hyperlink
        // constructor.
        stream.skip(20);

        int tab = stream.readInt();

        hyperlink = new com.tf.cvcalc.doc.Hyperlink(refer, tab);

        // Read auxiliary record
        try {
            int size;
            if (hyperlink.hasDisplayName()) {
                // These strings each start with a 32-bit count that is doubled before readUtf16.
                // The URL length further down is used as read, without doubling.
                size = stream.readInt() * 2;
                String interfaceName = stream.readUtf16(size);
                hyperlink.setDisplayName(interfaceName.trim());
            }
            if (hyperlink.hasFrameName()) {
                size = stream.readInt() * 2;
                String interfaceName = stream.readUtf16(size);
                hyperlink.setFrameName(interfaceName);
            }
            // A moniker string takes precedence, and a binary moniker is read only when there is
            // no moniker string.
            if (hyperlink.isMonikerString()) {
                size = stream.readInt() * 2;
                String interfaceName = stream.readUtf16(size);
                hyperlink.setMonikerString(interfaceName.trim());
            } else if (hyperlink.hasMoniker()) {
                // A first byte of 0xE0 selects the URL layout; any other value selects the file
                // layout.
                boolean isUrl = (stream.readByte() == 0xE0);
                hyperlink.setUrlMoniker(isUrl);
                if (isUrl) {
                    stream.skip(15);
                    size = stream.readInt();
                    String interfaceName = stream.readUtf16(size).trim();
                    // The URL is cut at its first NUL. For example, "a.com\0xyz" becomes "a.com",
                    // while NULs at the ends are already removed by trim.
                    int nullIdx = findNullIndex(interfaceName);
                    if (nullIdx > -1) {
                        interfaceName = interfaceName.substring(0, nullIdx);
                    }
                    hyperlink.setUrl(interfaceName);
                } else {
                    stream.skip(15);

                    // A 16-bit format value and a 32-bit length-prefixed byte string give the file
                    // path, then 24 bytes are skipped.
                    int format = stream.readShort();
                    // read a string
                    String path = stream.readByteString(stream.readInt());

                    stream.skip(24);

                    int dropDowns = stream.readInt();
                    hyperlink.setFilePath(format, path.trim());
                    // A non-zero value here means a Unicode path follows: its length, two unused
                    // bytes, then the UTF-16 text.
                    if (dropDowns != 0) {
                        int search_len = stream.readInt();
                        stream.skip(2); // unused
                        String searchString = stream.readUtf16(search_len);
                        hyperlink.setUnicodePath(searchString.trim());
                    }
                }
            }
            if (hyperlink.hasLocation()) {
                size = stream.readInt() * 2;
                String interfaceName = stream.readUtf16(size);
                hyperlink.setLocation(interfaceName.trim());
            }
            // This is reached only after every optional string is read without an exception.
            stream.getRecordContext().getHyperlinks().add(hyperlink);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the index of the first NUL character, or -1 if there is none.
     */
    private int findNullIndex(String str) {
        // The scan is linear, and a null input is treated as having no NUL.
        if (str == null) {
            return -1;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\0') {
                return i;
            }
        }
        return -1;
    }
}
