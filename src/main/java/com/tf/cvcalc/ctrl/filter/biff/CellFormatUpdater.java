package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.doc.CellRule;
import com.tf.cvcalc.doc.DataRule;
import com.tf.cvcalc.doc.FormatRule;
import com.tf.cvcalc.doc.RuleConstants;
import com.tf.cvcalc.doc.RuleTable;

/**
 * This is the updater class of cell format.
 */
public class CellFormatUpdater extends StreamProcessor implements FormatConstants, RuleConstants {

	/** Cell format target */
	protected RuleTable formatTarget;
	protected int formatIndex;
	protected int sequence;
	protected int ruleId;

	/**
	 * Contructor.
	 * 
	 * @param stream RecordStream of the binary format
	 * @param formatTarget format target
	 */
	public CellFormatUpdater(RecordStream stream, RuleTable formatTarget,
			int ruleId, int formatIndex) {
		super(stream);
		this.formatTarget = formatTarget;
		this.formatIndex = formatIndex;
		this.ruleId = ruleId;
	}

	/** Read a rule with its format and add it to the format target */
	@Override
	public void parse() {
		RecordStream stream = getStream();
		
		// This first byte picks the rule kind: 1 gives a CellRule and 2 gives a DataRule. Any
		// other value gives null, and then readFormat fails on getType.
		int advOption = stream.readUByte();
		FormatRule cell = createTarget(advOption);
		readFormat(stream, cell);
		// The rule is added both to the table and to the stream's list, and RuleFormatUpdater
		// later searches that list by position.
		this.formatTarget.addRule(cell, true);
		stream.getRules().add(cell);
	}
	
	protected void readFormat(RecordStream stream, FormatRule cell) {
		// readFormat reads its own option byte again; this second byte is the operator source,
		// stored off by one.
		int advOption = stream.readUByte();
		int lenRule = stream.readUShort();
		int lenStyle = stream.readUShort();
		
		//format data
		DifferentialFormatReader formatReader = new DifferentialFormatReader(stream);
		formatReader.parse();
		CellFormat format = formatReader.getFormat();
		// The parsed format is added to the document's format pool, and the index it gets there
		// becomes the rule's format index.
		int csxf = stream.getDocument().getFormatPool().addFormat(format);

		//fmla, value
		byte[] ruleBlock = RecordDataReaders.readBytes(stream, lenRule);
		byte[] compareValue = RecordDataReaders.readBytes(stream, lenStyle);

		if(cell.getType() == 0) {
			CellRule cc = (CellRule)cell;
			cc.setFormatIndex(csxf);
			cc.setOperator((byte)(advOption - 1));
			cc.setRuleBlock(ruleBlock);
			cc.setCompareValue(compareValue);

			//Set formatting list order
			cc.setRuleId(this.ruleId);
		} else if(cell.getType() == 1) {
			DataRule dc = (DataRule)cell;
			dc.setFormatIndex(csxf);
			dc.setRuleBlock(ruleBlock);

			//Set data-bar list order
			dc.setRuleId(this.ruleId);
		}
	}
	
	protected FormatRule createTarget(int advOption) {
		FormatRule cell = null; 
		if(advOption == 1) {
			cell = new CellRule(this.formatIndex);
		} else if (advOption == 2) {
			cell = new DataRule(this.formatIndex);
		}
		return cell;
	}
}
