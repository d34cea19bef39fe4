/*
 * Reads one rule-format record and applies it to a FormatRule. The rule is looked up in the
 * RuleTable by index and sheet index, or else among the rules already collected on the stream,
 * such as those CellFormatUpdater adds. An external rule only records its index and key on the
 * stream. The target rule's setters run only after all its fields have been read.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.doc.CellRule;
import com.tf.cvcalc.doc.FilterCriterion;
import com.tf.cvcalc.doc.FormatRule;
import com.tf.cvcalc.doc.RuleConstants;
import com.tf.cvcalc.doc.RuleTable;
import com.tf.cvcalc.doc.StyledRule;

import java.util.List;

/**
 * This is the updater class of rule formats.
 */
public class RuleFormatUpdater extends StreamProcessor implements FormatConstants, RuleConstants {

	/** Rule format source */
	private RuleTable formatTarget;

	/**
	 * Contructor.
	 * 
	 * @param stream RecordStream of the binary format
	 * @param formatTarget format source
	 */
	public RuleFormatUpdater(RecordStream stream, RuleTable formatTarget) {
		super(stream);
		this.formatTarget = formatTarget;
	}

	/** Read a rule format record and apply it to its target rule */
	@Override
	public void parse() {
		RecordStream stream = getStream();

		// Both lengths are read only to move past them; their values are not used.
		@SuppressWarnings("unused")
		int cbPivotAddl = stream.readUShort();
		@SuppressWarnings("unused")
		int cbPivotQuery = stream.readUShort();
		stream.skip(8); //reserved
		
		//flags
		boolean isExternal = stream.readShort() == 1;
		
		//idx
		int idx = stream.readUShort();
		
		// An external rule returns before the sheet index is read. The stream keeps the index and
		// key only when the table holds that rule at sheet 0.
		if(isExternal) {
			// an external rule is only linked to the stream
			FormatRule external = this.formatTarget.getRule(idx, 0);
			if(external != null) {
				stream.setRuleIndex(idx);
				stream.setRuleKey(external.getKey());
			}
			return;
		}

		int sheetIdx = stream.readUShort();
		FormatRule target = this.formatTarget.getRule(
				idx, sheetIdx);
		if(target == null) {
			// fall back to the rules already read from the stream
			List<FormatRule> cells = stream.getRules();
			
			FormatRule newTarget = null;
			// Counting starts at -1 so that the first type-0 rule gets position 0. With rule types
			// 0, 1, 0 and a sheetIdx of 1, the third rule is chosen.
			int foundIndex = -1;
			for (FormatRule cell : cells) {
				if(cell.getType() == 0
						|| cell.getType() == 0) {
					foundIndex++;
				}
				
				if(foundIndex == sheetIdx) {
					newTarget = cell;
					break;
				}
			}
			// When no rule matches, the method returns and the rest of the record's bytes are left
			// unread.
			if(newTarget == null) return;
			else target = newTarget;
		}
		
	    int rgbDxfHeader = stream.readUByte();
	    int lowerLevel = stream.readUByte();
	    short ixfe = (short)stream.readUShort();
	    
	    int flagItbBrdr = stream.readUByte();
	    boolean isfAlcPrompt = (flagItbBrdr & 0x01) == 1;
	    boolean isfKeepDxfStruct = ((flagItbBrdr & 0x02) >> 1) == 1;
	    boolean isfDxfStruct = (stream.readUByte() & 0x01) == 1;
	    if(isfDxfStruct) {
	    	DifferentialFormat12Reader dxf;
	    	// A rule that has its own format supplies its pool format as the base for the
	    	// differential format.
	    	if(target.hasFormat()) {
				CellFormat baseCf = (CellFormat)stream.getDocument().getFormatPool().get(
						((StyledRule)target).getFormatIndex());
				dxf = new DifferentialFormat12Reader(stream, baseCf);
	    	} else {
	    		dxf = new DifferentialFormat12Reader(stream);
	    	}
	    	dxf.parse();
		}
	    
	    stream.readUByte();
	    
	    int[] params = new int[4];
	    for (int i = 0; i < params.length; i++) {
		    params[i] = stream.readShort();
		}

	    FilterCriterion criterion = RecordDataReaders.createCriterion(lowerLevel, params);

	    target.setAlcPrompt(isfAlcPrompt);
		target.setKeepDxfStruct(isfKeepDxfStruct);
		target.setXfIndex(ixfe);
		target.setLevel(lowerLevel);
		target.setCriterion(criterion);
		
		// The operator is the header value minus one, so a header of 3 stores 2.
		if(target.getType() == 0) {
			((CellRule)target).setOperator((byte)(rgbDxfHeader - 1));
		}
	}

}
