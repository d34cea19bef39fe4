/*
 * Reads an external-sheet record in one of two layouts, chosen by whether the stream uses the
 * legacy format. The newer layout is a count of XTI triples copied into the document's extern
 * sheet table. The legacy layout holds one encoded book name. From it the code builds an
 * ExternalBook, splits off the sheet name and tries to load the external book to find that sheet.
 * The resulting reference index is stored in linkIndex, and getLink and getLinkIndex return the
 * results only after parse.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.doc.ExternSheetTable;
import com.tf.cvcalc.doc.ExternalBook;
import com.tf.cvcalc.doc.ExternalBookName;
import com.tf.cvcalc.doc.Xti;
import com.tf.cvcalc.doc.filter.ExternalBookLoader;

/**
 * A record that specifies a sequence of runs, each referencing an external
 * worksheet.
 */
public class ExternSheetRecord extends StreamProcessor {

    /**
     * Value passed in by the caller. In legacy add-in parsing, only the value 1 makes the sheet
     * name be looked up among this document's sheets.
     */
    private int sheetIndex;
	private int xtiCount = 0;
	private Xti[] xtis; 
	private ExternalBook link;
	private int linkIndex;

	/**
	 * Constructor
	 * 
	 * @param stream
	 * @param sheetIndex
	 */
	public ExternSheetRecord(RecordStream stream, int sheetIndex) {
		super(stream);
		this.sheetIndex = sheetIndex;
	}

	/**
	 * Reads an external link in the legacy format, otherwise the array of XTI.
	 */
	@Override
	public void parse() {
		RecordStream stream = getStream();
		
		if (stream.isLegacyFormat()) {
			readExternalLink(stream);
		} else {
			readXtis(stream);
		}
	}

	/**
	 * @param stream
	 */
	private void readXtis(RecordStream stream) {
		this.xtiCount = stream.readShort();
		this.xtis = new Xti[this.xtiCount];

		// The table is resized before filling, so set(i) can address each of the slots 0 to
		// count-1.
		stream.getDocument().getExternSheetTable().setSize(xtiCount);
		
		int sheetCount = 0;
		int firstSheetIndex = 0;
		int lastSheetIndex = 0;

		for (int i = 0; i < this.xtiCount; ++i) {
			// Each XTI is three shorts, six bytes in all.
			sheetCount = stream.readShort();
			firstSheetIndex = stream.readShort();
			lastSheetIndex = stream.readShort();

			this.xtis[i] = new Xti(sheetCount, firstSheetIndex,
					lastSheetIndex);
			stream.getDocument().getExternSheetTable().set(i, this.xtis[i]);
		}
	}
	
	/**
	 * Reads the encoded external book name and registers the link.
	 * 
	 * @param stream
	 */
	private void readExternalLink(RecordStream stream) {
		// Peeked without advancing, so the name reader below still reads these bytes.
		int typeExternName = stream.peekShort(stream.getPosition());
		//------------------------------------------------
		link = new ExternalBook(stream.getDocument());
		//------------------------------------------------
		boolean exSelf = (typeExternName == 14849);
		boolean exAddIn = (typeExternName == 1025);
		ExternalBookName name = stream.readBookName(stream.readByte());
		//------------------------------------------------
		String externalName= name.getText();
		String sName;
		
		// The name text is expected to start with a bracket. Example: "[Book1.xls]Sheet2" gives
		// the book name "Book1.xls" and the sheet name "Sheet2". Text without a closing bracket is
		// treated as an add-in, and all of it becomes the sheet name.
		int p = externalName.indexOf("]");
		if (p != -1) {
			name.setText(externalName.substring(1, externalName.lastIndexOf(']')));
			sName = externalName.substring(externalName.lastIndexOf(']') + 1);
		} else {
			exAddIn = true;
			sName = externalName;
		}
		
		boolean isAnalysis = false;
		// The check needs more than eight characters and uses the unsplit text, so the exact text
		// "Analysis" is not flagged.
		if (externalName != null && externalName.length() > 8) {
			if (externalName.substring(0, 8).equals("Analysis")) {
				isAnalysis = true;
			}
		}
		//------------------------------------------------
		link.setSelfReference(exSelf);
		link.setAddIn(exAddIn);
		link.setAnalysisToolPak(isAnalysis);
		
		int sheetIndex = 0;
		// Used as the fallback sheet position if the external book cannot be loaded.
		sheetIndex = link.indexOfSheet(sName);
		//------------------------------------------------
		ExternSheetTable externSheetRef = stream.getDocument().getExternSheetTable();
		if (!exAddIn) {
			link.setBookName(name);
			int first = -1;
			int last = -1;
			
			Object sheets = null;
			try {
				String[] sheetNames = 
					ExternalBookLoader.load(stream.getDocument().getLocation(), link).getSheetNames();
				link.setSheetNames(sheetNames);
				link.setSheetCount(sheetNames.length);
				
				// No break, so when names repeat the last match wins. If nothing matches, first
				// and last stay -1.
				for (int i = 0; i < sheetNames.length; i++) { // If have same name, first and last will be same. 
					if (sheetNames[i].equals(sName)) {
						first = i;
						last = i;
					}
				}
			} catch (Exception ex) {
				// Any failure to load falls back to the position computed from the link.
				first = sheetIndex;
				last = sheetIndex;
			}
			// linkIndex is the position of the new entry in the extern sheet table.
			linkIndex = 
				externSheetRef.add(
					stream.getDocument().getExternalBooks().indexOf(link), first, last);
		} else if (this.sheetIndex == 1) {
			String[] sheetNames = stream.getDocument().getSheetNames();
			// If no sheet of this document matches, the local sheetIndex keeps the value from
			// link.indexOfSheet.
			for (int i = 0; i < sheetNames.length; i++) {
				if (sheetNames[i].equals(sName)) {
					sheetIndex = i;
					break;
				}
			}
			//------------------------------------------------
			linkIndex = 
				stream.getDocument().getSheetRefIndex(sheetIndex, sheetIndex);
		}
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[EXTERNSHEET]\n");
		strBuf.append("    Count of XTI : ").append(this.xtiCount).append('\n');
		if (this.xtis != null) {
			for (int i = 0; i < this.xtis.length; ++i) {
				strBuf.append("    ").append(this.xtis[i].toString()).append(
						'\n');
			}
		}
		strBuf.append("[/EXTERNSHEET]\n");

		return strBuf.toString();
	}
	
	/**
	 * get External Book Link
	 * @return ExternalBook
	 */
	public ExternalBook getLink() {
		return link;
	}

	public int getLinkIndex() {
		return linkIndex;
	}	
}
