package com.tf.cvcalc.ctrl.filter.biff;

import java.util.ArrayList;
import java.util.List;

import com.tf.cvcalc.base.format.BorderStyle;
import com.tf.cvcalc.base.format.ByteFormatProperty;
import com.tf.cvcalc.base.format.ExtendedFormatProperty;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.ListFormatProperty;
import com.tf.cvcalc.base.format.StyleFormatProperty;
import com.tf.cvcalc.base.format.ValueFormatProperty;

/**
 * A record that specifies a conditional format range.
 */
public class ConditionalFormatRecord2 extends PivotFormatReader {

    /**
     * Constructor
     * 
     * @param stream
     */
    public ConditionalFormatRecord2(RecordStream stream) {
        super(stream);
    }

    public ConditionalFormatRecord2(RecordStream stream, CellFormat patternGroup) {
        super(stream);

        this.format = patternGroup;
    }

    /**
     * Reads the record data and adds the format properties to the group.
     */
    @Override
    public void parse() {
    	RecordStream stream = getStream();
        
        int availBytes = stream.readInt();
        if (availBytes == 0) {
            format = null;
            stream.skip(2);
            return;
        }
        
        int startPos = stream.getPosition();
        super.parse();
        
        availBytes -= stream.getPosition() - startPos;

        if (availBytes <= 0) {
        	return;
        }

        stream.skip(6);
        int count = stream.readShort();

        for (int i = 0; i < count; i++) {
        	startPos = stream.getPosition();
            int dvType = stream.readShort();
            int cbf = stream.readShort();
            
            switch(dvType) {
            case 4:
            	ValueFormatProperty cell = new ValueFormatProperty((byte) 1,
            			RecordDataReaders.readRange(stream));
            	format.add(cell);
            	break;
            case 5:
            	ValueFormatProperty formula = new ValueFormatProperty((byte) 2,
            			RecordDataReaders.readRange(stream));
            	format.add(formula);
            	break;
            case 6:
                BorderStyle fontBorderStyle = RecordDataReaders.readBorderStyle(stream);
                format.add(new StyleFormatProperty((byte) 3, fontBorderStyle));

                int listCount = stream.readInt();
                if (listCount > 0) {
                    int recordEnd = stream.getRecordLength() + 4;
                    int remainingBytes = Math.max(recordEnd - stream.getPosition(), 0);
                    List list = new ArrayList(Math.min(listCount, remainingBytes));
                    for (int j = 0; j < listCount && stream.getPosition() < recordEnd; j++) {
                    	list.add(RecordDataReaders.readTextStyle(stream));
                    }
                    format.add(new ListFormatProperty((byte) 4, list));
                }
                break;
            case 7:
            	ExtendedFormatProperty cfborder = (ExtendedFormatProperty) format.get((byte) 6); 
        		if (cfborder != null) {
        			ExtendedFormatProperty border = 
	            		new ExtendedFormatProperty((byte) 6, RecordDataReaders.readRange(stream), cfborder.getExtension());
	        		format.add(border);
        		}
            	break;
            case 8:
            	ExtendedFormatProperty cfborderex = (ExtendedFormatProperty) format.get((byte) 7); 
        		if (cfborderex != null) {
        			ExtendedFormatProperty borderex = 
	            		new ExtendedFormatProperty((byte) 7, RecordDataReaders.readRange(stream), cfborderex.getExtension());
	        		format.add(borderex);
        		}
            	break;
            case 9:
            	ExtendedFormatProperty pattern = (ExtendedFormatProperty) format.get((byte) 8); 
        		if (pattern != null) {
        			ExtendedFormatProperty pattern2 = 
	            		new ExtendedFormatProperty((byte) 8, RecordDataReaders.readRange(stream), pattern.getExtension());
	        		format.add(pattern2);
        		}
            	break;
            case 10:
            	ExtendedFormatProperty align = (ExtendedFormatProperty) format.get((byte) 9); 
        		if (align != null) {
        			ExtendedFormatProperty align2 = 
	            		new ExtendedFormatProperty((byte) 9, RecordDataReaders.readRange(stream), align.getExtension());
	        		format.add(align2);
        		}
            	break;
            case 11:
            	ExtendedFormatProperty patternex = (ExtendedFormatProperty) format.get((byte) 10); 
            	if (patternex == null) {
            		patternex = (ExtendedFormatProperty) format.get((byte) 13);
            		if (patternex == null) {
            			patternex = (ExtendedFormatProperty) format.get((byte) 14);
            		}
            	}
        		if (patternex != null) {
        			ExtendedFormatProperty patternex2 = 
	            		new ExtendedFormatProperty((byte) 10, RecordDataReaders.readRange(stream), patternex.getExtension());
	        		format.add(patternex2);
        		}
            	break;
            case 13:
            	ValueFormatProperty patternValue = new ValueFormatProperty((byte) 5,
            			RecordDataReaders.readRange(stream));
            	format.add(patternValue);
            	break;
            case 14:
            	ByteFormatProperty patternProt = new ByteFormatProperty((byte) 37, (byte) stream.readShort()); 
            	format.add(patternProt);
            	break;
            case 15:
            	ByteFormatProperty patternproJ = new ByteFormatProperty((byte) 18, (byte) stream.readShort()); 
            	format.add(patternproJ);
            	break;
            default:
            	break;
            }
            
            int remaining = cbf - (stream.getPosition() - startPos);
        }
    }
}
