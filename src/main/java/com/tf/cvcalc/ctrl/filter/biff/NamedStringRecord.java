/*
 * Reads one string that may be stored in several chunks and shows it under the record name the
 * caller supplies. This lets one class serve many string record types in the collections.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tf.cvcalc.base.util.MapFormatter;

public class NamedStringRecord extends BiffRecord {

    private String recordName;
    protected String value;

    NamedStringRecord(PivotAddl parentEmbedded, String recordName) {
        super(parentEmbedded);
        this.recordName = recordName;
    }

    @Override
    public String getRecordName() {
        return recordName;
    }

    @Override
    public void read(RecordStream stream) {
        // cch is the total character count, and each chunk brings its own count cch1; the loop
        // stops once the total is used up. For example, cch 10 with chunks of 6 and 4 runs twice,
        // skipping 2 bytes before the first chunk and 6 before the second. A cch of zero or less
        // gives an empty string.
        int cch = stream.readInt();
        StringBuilder strBuilder = new StringBuilder();
        boolean doMore = false;

        while (cch > 0) {
            if (doMore) {
                stream.skip(4);//reserved 4
            }
            stream.skip(2);//reserved 2
            int cch1 = stream.readShort();
            strBuilder.append(stream.readUnicodeString(cch1));
            cch -= cch1;
            doMore = true;
        }
        value = strBuilder.toString();
    }

    @Override
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>(4);
        map.put("description", parent.getDescription());
        map.put(recordName, value);
        return MapFormatter.format(map);
    }
}
