/*
 * Parses one external-book record and adds the resulting ExternalBook to the document's external
 * book list on every parse. The 16-bit value after the sheet count is peeked to decide whether the
 * record is a self reference, an add-in entry or an external file. Only an external file goes on
 * to read a virtual path and sheet names. getSupBook returns the book after parse, and toString
 * reports whichever case was found.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.VirtualPath;

/**
 * Registers one external book per record with the document.
 */
public class SupBookRecord extends StreamProcessor {
    private boolean isInternal;

    private boolean isAddIn;

    /**
     * sheet number
     */
    private int sheetCount = 0;

    private VirtualPath virtualPath;

    private String[] sheetNames;

    private ExternalBook supBook;

    public SupBookRecord(RecordStream stream) {
        super(stream);
    }

    public ExternalBook getSupBook() {
        return this.supBook;
    }

    @Override
    public void parse() {
        RecordStream stream = getStream();

        sheetCount = stream.readShort();
        supBook = new ExternalBook(stream.getDocument(), sheetCount);

        // Only peeked, so that for an external file the same two bytes are read again as the first
        // argument of readVirtualPath.
        int marker = stream.peekShort(stream.getPosition());

        // For a self reference or an add-in nothing more is read, and sheetNames and virtualPath
        // stay null.
        isInternal = (marker == 0x0401);
        isAddIn = (marker == 0x3A01);

        boolean isAnalysis = false;
        if (!isInternal && !isAddIn) {
            virtualPath = stream.readVirtualPath(stream.readShort(), stream.readByte());

            sheetNames = new String[sheetCount];

            // One length-prefixed Unicode name is read per counted sheet, so a count of 0 gives an
            // empty array.
            for (int i = 0; i < sheetCount; i++) {
                int length = stream.readShort();
                sheetNames[i] = stream.readUnicodeString(length);
            }

            String fileName = virtualPath.getFileName();
            // The name must be longer than 8 characters and start with "Analysis". So "Analysis"
            // alone does not match, while "AnalysisX" does.
            if (fileName != null && fileName.length() > 8 &&
                    fileName.substring(0, 8).equals("Analysis")) {
                isAnalysis = true;
            }
        }

        supBook.setSelfReference(isInternal);
        supBook.setAddIn(isAddIn);
        supBook.setAnalysisToolPak(isAnalysis);
        if (!isInternal && !isAddIn) {
            supBook.setSheetNames(sheetNames);
            supBook.setVirtualPath(virtualPath);
        }
        // Every parsed record adds a book, including self-reference and add-in records.
        stream.getDocument().getExternalBooks().add(supBook);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("[SUPBOOK]\n");

        if (isInternal) {
            buf.append("    Internal references").append('\n');
        }

        if (isAddIn) {
            buf.append("    Add-in functions").append('\n');
        }

        if (!isInternal && !isAddIn) {
            buf.append("    Ctabs = ").append(sheetCount).append('\n');
            if (virtualPath != null) {
                buf.append("    StVirtPath = ").append(virtualPath.toString()).append(
                        '\n');
            }

            if (sheetNames != null) {
                for (int i = 0; i < sheetNames.length; i++) {
                    buf.append("    ").append(sheetNames[i]).append('\n');
                }
            }
        }

        buf.append("[/SUPBOOK]\n");

        return buf.toString();
    }
}
