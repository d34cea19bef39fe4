package com.tf.cvcalc.ctrl.filter.biff;

import java.util.ArrayList;
import java.util.List;

import com.tf.cvcalc.base.format.GradientFill;
import com.tf.cvcalc.base.format.NumberProperty;
import com.tf.cvcalc.base.format.BorderProperty;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.GradientStops;
import com.tf.cvcalc.base.format.FillProperty;
import com.tf.cvcalc.base.format.ColorProperty;
import com.tf.cvcalc.base.format.ShortProperty;

/**
 * Reads the format of a CF12 or CFEX rule: its length, the differential block and then the
 * extension properties (colours, gradient fill and the like) added to the same format.
 */
public class DifferentialFormat12Reader extends DifferentialFormatReader {

    /**
     * Constructor
     * 
     * @param stream
     */
    public DifferentialFormat12Reader(RecordStream stream) {
        super(stream);
    }

    public DifferentialFormat12Reader(RecordStream stream, CellFormat base) {
        super(stream);

        this.format = base;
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
            	ColorProperty cell = new ColorProperty((byte) 1,
            			RecordDataReaders.readFullColor(stream));
            	format.add(cell);
            	break;
            case 5:
            	ColorProperty formula = new ColorProperty((byte) 2,
            			RecordDataReaders.readFullColor(stream));
            	format.add(formula);
            	break;
            case 6:
                GradientFill fontBorderStyle = RecordDataReaders.readGradientFill(stream);
                format.add(new FillProperty(fontBorderStyle));

                int listCount = stream.readInt();
                if (listCount > 0) {
                    int recordEnd = stream.getRecordLength() + 4;
                    int remainingBytes = Math.max(recordEnd - stream.getPosition(), 0);
                    List list = new ArrayList(Math.min(listCount, remainingBytes));
                    for (int j = 0; j < listCount && stream.getPosition() < recordEnd; j++) {
                    	list.add(RecordDataReaders.readGradientStop(stream));
                    }
                    format.add(new GradientStops(list));
                }
                break;
            case 7:
            	BorderProperty cfborder = (BorderProperty) format.get((byte) 6); 
        		if (cfborder != null) {
        			BorderProperty border = 
	            		new BorderProperty((byte) 6, RecordDataReaders.readFullColor(stream), cfborder.getStyle());
	        		format.add(border);
        		}
            	break;
            case 8:
            	BorderProperty cfborderex = (BorderProperty) format.get((byte) 7); 
        		if (cfborderex != null) {
        			BorderProperty borderex = 
	            		new BorderProperty((byte) 7, RecordDataReaders.readFullColor(stream), cfborderex.getStyle());
	        		format.add(borderex);
        		}
            	break;
            case 9:
            	BorderProperty pattern = (BorderProperty) format.get((byte) 8); 
        		if (pattern != null) {
        			BorderProperty pattern2 = 
	            		new BorderProperty((byte) 8, RecordDataReaders.readFullColor(stream), pattern.getStyle());
	        		format.add(pattern2);
        		}
            	break;
            case 10:
            	BorderProperty align = (BorderProperty) format.get((byte) 9); 
        		if (align != null) {
        			BorderProperty align2 = 
	            		new BorderProperty((byte) 9, RecordDataReaders.readFullColor(stream), align.getStyle());
	        		format.add(align2);
        		}
            	break;
            case 11:
            	BorderProperty patternex = (BorderProperty) format.get((byte) 10); 
            	if (patternex == null) {
            		patternex = (BorderProperty) format.get((byte) 13);
            		if (patternex == null) {
            			patternex = (BorderProperty) format.get((byte) 14);
            		}
            	}
        		if (patternex != null) {
        			BorderProperty patternex2 = 
	            		new BorderProperty((byte) 10, RecordDataReaders.readFullColor(stream), patternex.getStyle());
	        		format.add(patternex2);
        		}
            	break;
            case 13:
            	ColorProperty patternValue = new ColorProperty((byte) 5,
            			RecordDataReaders.readFullColor(stream));
            	format.add(patternValue);
            	break;
            case 14:
            	NumberProperty patternProt = new NumberProperty((byte) 37, (byte) stream.readShort()); 
            	format.add(patternProt);
            	break;
            case 15:
            	ShortProperty patternproJ = new ShortProperty((byte) 18, (short) stream.readShort()); 
            	format.add(patternproJ);
            	break;
            default:
            	break;
            }
            
            int remaining = cbf - (stream.getPosition() - startPos);
            stream.skip(Math.max(remaining, 0));
        }
    }
}
