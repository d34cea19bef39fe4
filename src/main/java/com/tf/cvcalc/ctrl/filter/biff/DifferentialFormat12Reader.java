/*
 * Reads a length-prefixed differential format and then a list of typed extension entries, adding
 * each result to the CellFormat held in the inherited format field. parse reads a 32-bit byte
 * count first. A count of zero clears the format. Otherwise the base reader parses the
 * differential block, and the bytes it used are subtracted from the count. Any bytes left hold a
 * counted list of entries, each with a type and a size, turned into colour, gradient,
 * border-colour, font-scheme or indent properties. After each entry the stream is moved to the end
 * of that entry's declared size, so unknown or partly read entries never shift later reads.
 */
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

    /**
     * Presets the inherited format field to base before any parse, so the properties read later
     * are added to that format.
     */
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
        
        // The count covers the differential block and the extension entries together.
        int availBytes = stream.readInt();
        if (availBytes == 0) {
            format = null;
            // Even an empty format is followed by two bytes, which are consumed so the stream ends
            // up after this structure.
            stream.skip(2);
            return;
        }
        
        int startPos = stream.getPosition();
        super.parse();
        
        // Example: a count of 40 with 30 bytes used by the base parse leaves 10 bytes for
        // extensions; zero or less means there are none.
        availBytes -= stream.getPosition() - startPos;

        if (availBytes <= 0) {
        	return;
        }

        // Six bytes before the entry count are not used.
        stream.skip(6);
        int count = stream.readShort();

        for (int i = 0; i < count; i++) {
        	startPos = stream.getPosition();
            // startPos is taken before the type and size shorts, so cbf counts the whole entry
            // including its 4-byte header.
            int dvType = stream.readShort();
            int cbf = stream.readShort();
            
            switch(dvType) {
            case 4:
            	ColorProperty foreColor = new ColorProperty(PATTERN_COLOR,
            			RecordDataReaders.readFullColor(stream));
            	format.add(foreColor);
            	break;
            case 5:
            	ColorProperty backColor = new ColorProperty(PATTERN_BACKGROUND,
            			RecordDataReaders.readFullColor(stream));
            	format.add(backColor);
            	break;
            case 6:
                GradientFill gradient = RecordDataReaders.readGradientFill(stream);
                format.add(new FillProperty(gradient));

                // A counted list of gradient stops follows the gradient fill inside the same
                // entry.
                int listCount = stream.readInt();
                if (listCount > 0) {
                    // Positions include the 4-byte record header, hence the +4. The initial
                    // capacity is capped by the bytes left, and the loop also stops at the record
                    // end. Example: a count of 1,000,000 with 50 bytes left allocates room for 50
                    // and stops reading at the end.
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
            	// A border colour is applied only if that side already has a border, whose style
            	// is kept. If there is none, the colour is not read, and the skip after the switch
            	// consumes its bytes.
            	BorderProperty top = (BorderProperty) format.get(BORDER_TOP); 
        		if (top != null) {
        			BorderProperty topColor = 
	            		new BorderProperty(BORDER_TOP, RecordDataReaders.readFullColor(stream), top.getStyle());
	        		format.add(topColor);
        		}
            	break;
            case 8:
            	BorderProperty bottom = (BorderProperty) format.get(BORDER_BOTTOM); 
        		if (bottom != null) {
        			BorderProperty bottomColor = 
	            		new BorderProperty(BORDER_BOTTOM, RecordDataReaders.readFullColor(stream), bottom.getStyle());
	        		format.add(bottomColor);
        		}
            	break;
            case 9:
            	BorderProperty left = (BorderProperty) format.get(BORDER_LEFT); 
        		if (left != null) {
        			BorderProperty leftColor = 
	            		new BorderProperty(BORDER_LEFT, RecordDataReaders.readFullColor(stream), left.getStyle());
	        		format.add(leftColor);
        		}
            	break;
            case 10:
            	BorderProperty right = (BorderProperty) format.get(BORDER_RIGHT); 
        		if (right != null) {
        			BorderProperty rightColor = 
	            		new BorderProperty(BORDER_RIGHT, RecordDataReaders.readFullColor(stream), right.getStyle());
	        		format.add(rightColor);
        		}
            	break;
            case 11:
            	BorderProperty diagonal = (BorderProperty) format.get(BORDER_DIAGONAL); 
            	// The diagonal style is taken from the general diagonal border, then from the up
            	// diagonal, then from the down diagonal. The result is always stored as
            	// BORDER_DIAGONAL.
            	if (diagonal == null) {
            		diagonal = (BorderProperty) format.get(DIAGONAL_UP);
            		if (diagonal == null) {
            			diagonal = (BorderProperty) format.get(DIAGONAL_DOWN);
            		}
            	}
        		if (diagonal != null) {
        			BorderProperty diagonalColor = 
	            		new BorderProperty(BORDER_DIAGONAL, RecordDataReaders.readFullColor(stream), diagonal.getStyle());
	        		format.add(diagonalColor);
        		}
            	break;
            case 13:
            	ColorProperty textColor = new ColorProperty(FONT_COLOR,
            			RecordDataReaders.readFullColor(stream));
            	format.add(textColor);
            	break;
            case 14:
            	// The scheme is read as a short but stored narrowed to a byte.
            	NumberProperty fontScheme = new NumberProperty(FONT_SCHEME, (byte) stream.readShort()); 
            	format.add(fontScheme);
            	break;
            case 15:
            	ShortProperty indent = new ShortProperty(INDENT, (short) stream.readShort()); 
            	format.add(indent);
            	break;
            // Unknown types read nothing, so their whole body is skipped below.
            default:
            	break;
            }
            
            // Math.max prevents a negative skip when an entry's reader consumed more than cbf.
            // Example: cbf 12 with 12 bytes read skips 0.
            int remaining = cbf - (stream.getPosition() - startPos);
            stream.skip(Math.max(remaining, 0));
        }
    }
}
