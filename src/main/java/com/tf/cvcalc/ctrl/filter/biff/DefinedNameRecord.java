package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.formula.PtgTypes;

/**
 * DEFINEDNAME record
 */
public class DefinedNameRecord extends StreamProcessor {

    /** bit flags, grbit */
    private int flags;

    /** Shortcut key for command macro */
    private int chKey = 0;
    /** Number of characters in name */
    private int nameLength = 0;
    /** Length of the formula data */
    private int formulaLength = 0;
    /** Sheet index */
    private int sheetIndex = 0;
    /** Sheet table index */
    private int tabIndex = 0;
    /** Length of custom menu text */
    private int customMenuLength = 0;
    /** Length of description text */
    private int descriptionLength = 0;
    /** Length of help topic text */
    private int helpTopicLength = 0;
    /** Length of status bar text */
    private int statusTextLength = 0;

    /** The name */
    private String name;
    /** The formula */
    private byte[] formula;

    // temporary 
    private byte[] rawFormula;
    private int rgceOffset;
    private int rgceStart;
    private int skipBytes;
    private int rgceLength;

    public DefinedNameRecord(RecordStream stream) {
        super(stream);
    }

    @Override
    public void parse() {
        RecordStream stream = getStream();

        flags = stream.readShort();
        chKey = stream.readByte();
        nameLength = stream.readByte();
        formulaLength = stream.readShort();
        sheetIndex = stream.readShort();
        tabIndex = stream.readShort();

        // The larger of the two indexes is kept, so a nonzero itab overrides ixals; the kept value
        // is 1-based and 0 means global.
        if (tabIndex > sheetIndex) {
            sheetIndex = tabIndex;
        }

        customMenuLength = stream.readByte();
        descriptionLength = stream.readByte();
        helpTopicLength = stream.readByte();
        statusTextLength = stream.readByte();

        // A stream already at its end is read with readUtf16 instead of readUnicodeString.
        if (stream.isAtEnd()) {
            name = stream.readUtf16(nameLength);
        } else {
            name = stream.readUnicodeString(nameLength);
        }

        //    Read the formula
        if (formulaLength > 0) {
            // Get an array of bytes
            byte[] buf = stream.getData();
            // Copy the bytes
            rawFormula = new byte[buf.length];
            System.arraycopy(buf, 0, rawFormula, 0, buf.length);

            rgceOffset = stream.getPosition(); // stream offset

            // The formula data ends where the four optional texts begin, so their lengths are
            // subtracted from the record end.
            rgceStart = stream.getRecordEnd() - customMenuLength
                    - descriptionLength - helpTopicLength - statusTextLength;
            // The tokens start at the position: cce bytes, none skipped.
            rgceLength = formulaLength;
            skipBytes = 0;
        }
    }

    /**
     * Converts the raw formula and registers the name with the stream.
     */
    public void resolveFormula() {
        RecordStream stream = getStream();
        if (formulaLength > 0) {
            formula = stream.getFormulaParser().convert(rawFormula, rgceOffset,
                    rgceStart, rgceLength, skipBytes);
        }

        ExternalBook ep = null;

        // Only formulas longer than 4 bytes are checked, because bytes 2 to 4 are read below.
        if (formula != null && formula.length > 4) {
            if (PtgTypes.isRef3d(formula[2]) ||
                    PtgTypes.isArea3d(formula[2]) ||
                    PtgTypes.isRefErr3d(formula[2]) ||
                    PtgTypes.isAreaErr3d(formula[2])) {
                // Combines the two bytes little-endian, each unsigned.
                int wbIndex = (formula[3] & 0xFF) + ((formula[4] & 0xFF) << 8);  // One-Based

                try {
                    ep = stream.getDocument().getExternalBooks().getBook(wbIndex);
                } catch (java.lang.ArrayIndexOutOfBoundsException aidbe) {
                    // OK.. foreign.
                    ep = null;  // External Reference
                }
            }
        }
        // symbol은 sheetIndex 1-based
        boolean isGlobalSymbol = (sheetIndex == 0);
        stream.addDefinedName(name, formula, sheetIndex - 1, (short) flags,
                isGlobalSymbol);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("[NAME]\n");
        buf.append("    Name = ").append(name).append('\n');
        buf.append("    grbit = ").append(flags).append('\n');
        buf.append("    chKey = ").append(chKey).append('\n');
        buf.append("    cch = ").append(nameLength).append('\n');
        buf.append("    cce = ").append(formulaLength).append('\n');
        buf.append("    ixals = ").append(sheetIndex).append('\n');
        buf.append("    itab = ").append(tabIndex).append('\n');
        buf.append("    cchCustMenu = ").append(customMenuLength).append(
                '\n');
        buf.append("    cchDescription = ").append(descriptionLength).append(
                '\n');
        buf.append("    cchHelptopic = ").append(helpTopicLength).append(
                '\n');
        buf.append("    cchStatustext = ").append(statusTextLength).append(
                '\n');
        buf.append("    rgch = ").append(name).append('\n');
        buf.append("    rgce = ").append(formula).append('\n');

        buf.append("[/NAME]\n");

        return buf.toString();
    }

}
