/*
 * Parses an external-name record for one external book, builds a DefinedName from it and stores it
 * according to the book's link kind. Add-in links store it in the document's add-in names and
 * macro links in the document's macro names. Ordinary links store it in the book's own defined
 * names, and stub links don't store it. When the ole or oleLink bit is clear, the record carries a
 * name string and a formula, parsed with the book's position in the document's external book list.
 * When either bit is set, a 4-byte index and a short name are read instead. When a name is stored
 * in the document, the formula parser is told the index it was stored at.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.ctrl.filter.Parser;
import com.tf.cvcalc.ctrl.formula.FormulaParser;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.ExternalBook;

/**
 * A record that specifies an external name that is used in a formula.
 */
public class ExternNameRecord extends StreamProcessor {

    private boolean builtin;
    private boolean wantAdvise;
    private boolean wantPict;
    private boolean ole;
    private boolean oleLink;
    private String externalName;

    private byte[] formulaBytes;

    private ExternalBook book;
    /**
     * Set only on the ole/oleLink path and returned by getFormulaText; stays null otherwise.
     */
    private String formulaText = null;

    /**
     * Constructor
     * 
     * @param stream
     * @param book
     */
    public ExternNameRecord(RecordStream stream, ExternalBook book) {
        super(stream);
        this.book = book;
    }

    public String getFormulaText() {
        return this.formulaText;
    }

    /**
     * Reads the record data and registers the name.
     */
    @Override
    public void parse() {
        RecordStream stream = getStream();
        int options = stream.readShort();

        // Bits 0 to 4 of the options give the five flags, which only toString reports. Example:
        // options 0x0009 sets builtin and ole.
        builtin = ((options & 0x0001) == 0x0001);
        wantAdvise = (((options & 0x0002) >> 1) == 0x0001);
        wantPict = (((options & 0x0004) >> 2) == 0x0001);
        ole = (((options & 0x0008) >> 3) == 0x0001);
        oleLink = (((options & 0x0010) >> 4) == 0x0001);

        int namebuiltInindex = 0;
        String sName = null;

        int sz = 0;

        boolean isAddIn = ole || oleLink;

        if(!isAddIn) {
            // sz becomes the name's index when the name is stored in the book's defined names.
            sz = stream.readShort();
            stream.skip(2); // Not Used
            externalName = stream.isLegacyFormat() ? stream.readByteString() : stream.readShortUnicodeString();
	
	        FormulaParser formulaParser = stream.getFormulaParser();
	        // The book index must be set before parse, since the parser reads it while parsing the
	        // formula.
	        formulaParser.setBookIndex(stream.getDocument().getExternalBooks().indexOf(book));
			formulaBytes = formulaParser.parse(stream.getData(), stream.getPosition(), stream.getRecordLength());
        } else {
            String pszAppName = Parser.byteToString(stream.readByte());
            String pszName = Parser.byteToString(stream.readByte());
            String pszGroup = Parser.byteToString(stream.readByte());
            String pszHelpFile = Parser.byteToString(stream.readByte());
            
            // Step back over the four bytes just read and read them as one int.
            stream.setPosition(stream.getPosition() - 4);
            namebuiltInindex = stream.readInt();
            
            // The four single-byte strings are joined in the reverse of the order they were read.
            formulaText = pszHelpFile + pszGroup + pszName + pszAppName;
            sName = stream.readShortUnicodeString();
            stream.readByte();
        }

        // On the ole/oleLink path, externalName and formulaBytes keep whatever value they already
        // had, which is null unless set earlier.
        DefinedName dname = new DefinedName(
        		externalName, formulaBytes, (short)options);
        if (isAddIn) {
        	dname.setBuiltinIndex(namebuiltInindex);
        	dname.setShortName(sName);
        }
        
        if (book.isNameLink()) {
        	int namedCellIndex = stream.getDocument()
            .getAddInNames().add(dname);
        	// The parser is told the new index only when the stream has one.
        	if (stream.getFormulaParser() != null) {
        		stream.getFormulaParser().setExternNameIndex(namedCellIndex);
        	}

        } else if (book.isMacroLink()) {

        	int macroIndex = stream.getDocument()
            .getMacroNames().add(dname);
        	if (stream.getFormulaParser() != null) {
        		stream.getFormulaParser().setMacroIndex(macroIndex);
        	}

        } else if (book.isStubLink()) {
        	// Do nothing.
        } else {
	        // Only this branch uses sz.
	        dname.setIndex(sz);
	        book.getDefinedNames().add(dname);
        }

    }

    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[EXTERNNAME]\n");
        strBuf.append("    Builtin = ").append(builtin).append('\n');
        strBuf.append("    WantAdvise = ").append(wantAdvise).append('\n');
        strBuf.append("    WantPict = ").append(wantPict).append('\n');
        strBuf.append("    Ole = ").append(ole).append('\n');
        strBuf.append("    OleLink = ").append(oleLink).append('\n');
        strBuf.append("    External Name = ").append(externalName).append('\n');
        strBuf.append("[/EXTERNNAME]\n");
        return strBuf.toString();
    }
}
