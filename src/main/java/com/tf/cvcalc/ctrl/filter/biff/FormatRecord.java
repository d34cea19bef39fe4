package com.tf.cvcalc.ctrl.filter.biff;

import java.util.HashMap;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.cvcalc.base.format.FormatParseException;
import com.tf.cvcalc.base.format.NumberFormat;

/**
 * A record that specifies a user-defined number format in a workbook.
 */
public class FormatRecord extends StreamProcessor {

	private HashMap formats;

	/**
	 * Constructor
	 * 
	 * @param stream
	 * @param map
	 */
	public FormatRecord(RecordStream stream, HashMap map) {
		super(stream);
		this.formats = map;
	}

	/**
	 * Reads the record data and stores the number format by its index.
	 */
	@Override
	public void parse() {
		RecordStream stream = getStream();
		
		int idxFmt = stream.readShort();

		// The legacy layout uses a byte string. Otherwise a short length is read first and passed
		// to the string reader.
		String snumberFormat = stream.isLegacyFormat() ?
				stream.readByteString() :
				stream.readUnicodeString(stream.readShort());

        NumberFormat numFormat = new NumberFormat();
        // A format that fails to parse is logged and the NumberFormat is stored anyway, so the
        // index always gets an entry.
        try {
            numFormat.apply(snumberFormat, stream
                    .getDocument().getFormatTable().resolve(snumberFormat));
            DebugLog.log(
            		DebugCategory.CALC,
            		"index = " + idxFmt + 
            		" :: FormatRecord.parse() " + snumberFormat);
        } catch (FormatParseException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
        // Keys are the index as a decimal string, for example "164".
        formats.put(idxFmt + "", numFormat);
	}
}
