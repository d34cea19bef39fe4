/*
 * Serializes an autofilter's cell format as one length-prefixed block. After the flags are set up
 * from the format, a null or property-less format writes a zero length and two zero bytes.
 * Otherwise a 4-byte slot is reserved, then the header and each property block that has records
 * are written. Qualifying pattern, border and font-color properties are then gathered into a list
 * and written as counted extension records. At the end the slot is patched with the byte count of
 * everything after it; the stream and the record lists are inherited and shared with the
 * superclass helpers.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.format.BorderProperty;
import com.tf.cvcalc.base.format.FillProperty;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FormatProperty;
import com.tf.cvcalc.base.format.GradientFill;
import com.tf.cvcalc.base.format.GradientStop;
import com.tf.cvcalc.base.format.GradientStops;
import com.tf.cvcalc.base.format.ColorProperty;
import com.tf.cvcalc.base.util.ColorRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the formatting extension for an autofilter: a 4-byte length, the header and property
 * blocks chosen by the flags, then a counted list of extended properties.
 */
public class AutoFilterWriter extends XlsFormatWriter {
    /**
     * Constructs a new instance.
     */
    public AutoFilterWriter(XlsWriter stream) {
        super(stream);
    }

    /**
     * On the non-empty path the stream advances by 4 plus the patched length; on the empty path by
     * exactly six bytes.
     */
    @Override
    public void write(CellFormat af) throws IOException {
        initFlags(af);

        // The empty case writes a literal zero length with no later patching, followed by two zero
        // bytes.
        if (af == null || af.getPropertyCount() == 0) {
            stream.writeInt(0); // length
            stream.writeRepeatedByte(2, 0);
            return;
        }

        // reserve room for the length, patched once the body is written
        int offset1 = stream.pos;
        stream.pos += 4;
        int offset2 = stream.pos;

        computeFlags();      
        writeHeader();

        // Each block is written only when its record list is non-empty, so the order of these
        // checks fixes the order of blocks in the output.
        if (numberFormatRecords.size() > 0)  writeNumberFormat();
        if (fontRecords.size() > 0)          writeFont();
        if (alignmentRecords.size() > 0)     writeAlignment();
        if (borderRecords.size() > 0)    writeBorders();
        if (patternRecords.size() > 0)       writePattern();
        if (protectionRecords.size() > 0)writeProtection();
        
        

        // Collects the properties that become extension records: pattern entries first, then
        // borders, then at most one font color.
        List list = new ArrayList();

        if (patternRecords.size() > 0){
        	// Pattern types 1 and 2 are kept unless their value type is 1; types 3 and 4 are
        	// always kept; any other type is dropped.
        	for (FormatProperty align: (List<FormatProperty>) patternRecords){
				switch (align.getType()){
				case 1:
				case 2: 
					if (((ColorProperty) align).getValueType() != 1){
						list.add(align);
					}
					break;					
				case 3:
				case 4: 
					list.add(align);
					break;
				}
        	}
        }
        if (borderRecords.size() > 0){
        	// Each border whose value type is not 1 is kept, in list order.
        	for (BorderProperty border: (List<BorderProperty>) borderRecords){
				if (border.getValueType() != 1){
					list.add(border);
				}				
        	}
        }
        if (fontRecords.size() > 0){
        	for (FormatProperty format: (List<FormatProperty>) fontRecords){
        		// Only the first type-5 font property is examined; the loop breaks on it whether
        		// or not it was added.
        		if (format.getType() == 5){
        			if (((ColorProperty)format).getValueType() != 1){
        				list.add(format);
        			}
        			break;
        		}        		
        	}
        }

        // With nothing collected, no extension header or count is written and the block ends after
        // the property blocks.
        if (list.size() > 0) {
            stream.writeRepeatedByte(6, 0);
            stream.writeShort((short)list.stream().filter(e -> ((FormatProperty) e).getType() != 4).count()); // count; type 4 (stops) goes in type 3
            for (FormatProperty ext: (List<FormatProperty>) list){
                switch (ext.getType()){
                case 1:
					writeStringRecord((short)4, ((ColorProperty)ext).getColor());
					break;
                case 2:
					writeStringRecord((short)5, ((ColorProperty)ext).getColor());
					break;
                // A gradient fill takes its stops from the first type-4 entry in the list. The
                // declared size is 44 bytes for the kind int and five doubles, plus 20 per stop,
                // so 3 stops give 104.
                case 3: {
                    stream.writeShort((short)6);
                    GradientFill gradient = ((FillProperty)ext).getGradient();
                    GradientStops stops = null;
                    for (int j = 0; j < list.size(); j++) {
                        if (((FormatProperty) list.get(j)).getType() == 4) {
                            stops = (GradientStops) list.get(j);
                            break;
                        }
                    }
                    int size = 44;
                    if (stops != null) {
                        size += 20 * stops.getStopCount();
                    }
                    stream.writeShort((short)size);
                    stream.writeInt(gradient.isLinear() ? 0 : 1);
                    stream.writeDouble(gradient.getDegree());
                    stream.writeDouble(gradient.getFillToLeft());
                    stream.writeDouble(gradient.getFillToRight());
                    stream.writeDouble(gradient.getFillToTop());
                    stream.writeDouble(gradient.getFillToBottom());
                    // With no stops entry, or a stop count of zero, the record ends after the five
                    // doubles and no stop count is written.
                    if (stops != null && stops.getStopCount() > 0) {
                        stream.writeInt(stops.getStopCount());
                        for (int j = 0; j < stops.getStopCount(); j++) {
                            GradientStop stop = stops.getStop(j);
                            stream.writeRepeatedByte(2, 0);
                            stream.writeDouble(stop.getPosition());
                            ColorWriter.writeGradientColor(stream, stop.getColor());
                        }
                    }
                    break;
                }
                // Types 5 to 10 map to ids 13, 7, 8, 9, 10 and 11, each written as a color record
                // of declared size 16.
                case 5:
					writeStringRecord((short)13, ((ColorProperty)ext).getColor());
					break;
                case 6:
					writeStringRecord((short)7, ((ColorProperty)ext).getColor());
					break;
                case 7:
					writeStringRecord((short)8, ((ColorProperty)ext).getColor());
					break;
                case 8:
					writeStringRecord((short)9, ((ColorProperty)ext).getColor());
					break;
                case 9:
					writeStringRecord((short)10, ((ColorProperty)ext).getColor());
					break;
                case 10:
                	writeStringRecord((short)11, ((ColorProperty)ext).getColor());
					break;
                // Type 4 entries land here and write nothing, because their stops were already
                // written inside the type 3 record; the count written above leaves them out to
                // match.
                default:
                	break;
                }
            }
        }

        // The length leaves out the 4-byte slot itself: a body ending 120 bytes past offset2
        // stores 120 at offset1.
        int length = stream.pos - offset2;
        stream.writeIntAt(length, offset1);
    }

    /**
     * Writes the id and a fixed size of 16, then passes the color bytes to ColorWriter.writeColor.
     */
    private void writeStringRecord(short id, ColorRef color) {
        stream.writeShort(id);
        stream.writeShort((short)16);
        ColorWriter.writeColor(stream, color);
    }
}
