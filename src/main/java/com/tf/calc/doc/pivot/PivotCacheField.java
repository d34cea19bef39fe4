package com.tf.calc.doc.pivot;

/**
 * An external data source of a pivot cache (SXEXT): its flags and the five string lists of the
 * record (connection string, command text and the rest, each split in pieces of at most 255
 * characters), and the field and record counts of the cache.
 */
public class PivotCacheField extends PivotSource {

    private short flags;
    /**
     * One slot per string list of the record, in record order. A slot stays null until its setter
     * runs, and the getters return the array as it was set.
     */
    private final String[][] strings = new String[5][];
    private int fieldCount;
    private int recordCount;

    public int getType() {
        return EXTERNAL;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public short getFlags() {
        return flags;
    }

    public void setFirstStrings(String[] s) {
        strings[0] = s;
    }

    public String[] getPrimaryStrings() {
        return strings[0];
    }

    public void setSecondStrings(String[] s) {
        strings[1] = s;
    }

    public String[] getSecondaryStrings() {
        return strings[1];
    }

    public void setThirdStrings(String[] s) {
        strings[2] = s;
    }

    public String[] getTertiaryStrings() {
        return strings[2];
    }

    public void setFourthStrings(String[] s) {
        strings[3] = s;
    }

    public String[] getQuaternaryStrings() {
        return strings[3];
    }

    public void setFifthStrings(String[] s) {
        strings[4] = s;
    }

    public String[] getQuinaryStrings() {
        return strings[4];
    }

    public void setFieldCount(int count) {
        fieldCount = count;
    }

    public void setRecordCount(int count) {
        recordCount = count;
    }

    /**
     * The data source type of a DBQUERYEXT record, from the start of the connection string:
     * 1 ODBC, 3 web query, 4 OLE DB, 5 text file; 0 when the string names none of these.
     */
    public int getId() {
        String[] s = strings[0];
        // A missing list, an empty list or a null first piece counts as an empty string and gives
        // 0. Only the first piece is read, so the prefix must fall within it. Upper-casing lets
        // "odbc;" match as well as "ODBC;".
        String c = s == null || s.length == 0 || s[0] == null ? "" : s[0].toUpperCase();
        return c.startsWith("ODBC;") ? 1 : c.startsWith("URL;") ? 3 : c.startsWith("OLEDB;") ? 4
                : c.startsWith("TEXT;") ? 5 : 0;
    }
}
