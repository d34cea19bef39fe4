/*
 * Serializes one CellFormat as XLS format record data into an XlsWriter. write first sorts the
 * format's properties by type into six list fields. It then computes a header flag word in which
 * each present property clears its own bit and each non-empty list sets a part bit (25 to 30). The
 * header goes out first, followed by the number format, font, alignment, border, pattern and
 * protection parts, each only when its list is non-empty and always in that order. The lists and
 * flags are fields reused across calls, so each write replaces the state of the one before.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.format.BorderProperty;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.CellFormatWriter;
import com.tf.cvcalc.base.format.ColorProperty;
import com.tf.cvcalc.base.format.FormatProperty;
import com.tf.cvcalc.base.format.NumberProperty;
import com.tf.cvcalc.base.format.ShortProperty;
import com.tf.cvcalc.base.format.StringProperty;
import com.tf.cvcalc.base.util.ColorRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * XlsFormatWriter writes the properties of a format as XLS format record data.
 */
public class XlsFormatWriter implements CellFormatWriter {

    /** stream that receives all format record data **/
    protected XlsWriter stream;

    /** properties of type 38 and 41 **/
    protected List numberFormatRecords;

    /** properties of type 5 and 24-37 **/
    protected List fontRecords;

    /** properties of type 15-23 and 42 **/
    protected List alignmentRecords;

    /** properties of type 6-14 **/
    protected List borderRecords;

    /** properties of type 0-4 **/
    protected List patternRecords;

    /** properties of type 43 and 44 **/
    protected List protectionRecords;

    /** header flags **/
    private int flags;

    /** extra header flags **/
    private int extraFlags;

    /**
     * constructor for XlsFormatWriter.
     */
    public XlsFormatWriter(XlsWriter stream) {
        // Every write call appends its output to this same stream. The six lists below are created
        // once and emptied by distributeRecords at the start of each non-null write.
        this.stream = stream;

        numberFormatRecords = new ArrayList();
        fontRecords = new ArrayList();
        alignmentRecords = new ArrayList();
        borderRecords = new ArrayList();
        patternRecords = new ArrayList();
        protectionRecords = new ArrayList();
    }

    /**
     * Writes a 6-byte header, then the parts whose lists are non-empty. Values pass through
     * stream.getConverter(), and each property is cast to the subclass its type implies, so a
     * mismatched property throws ClassCastException.
     */
    public void write(CellFormat f) throws IOException {
    	// initFlags must run before the null check, because it resets flags and extraFlags, which
    	// gives even a null format a fresh header.
    	initFlags(f);

        // For null, the header is the initial 0x003FFFFF and 0x8002, six bytes with no parts. The
        // lists keep their earlier contents but are not read.
        if (f == null) {
        	 // write empty header
            writeHeader();
            return;
        }

        // computeFlags reads the lists that initFlags filled, so it must come after initFlags and
        // before writeHeader.
        computeFlags();

        // write header
        writeHeader();

        // write number format part
        if (numberFormatRecords.size() > 0) {
            // The parts follow the header in the same order as their part bits, from 25 for number
            // format up to 30 for protection.
            writeNumberFormat();
        }

        // write font part
        if (fontRecords.size() > 0) {
            writeFont();
        }

        // write alignment part
        if (alignmentRecords.size() > 0) {
            writeAlignment();
        }

        // write border part
        if (borderRecords.size() > 0) {
            writeBorders();
        }

        // write pattern part
        if (patternRecords.size() > 0) {
            writePattern();
        }

        // write protection part
        if (protectionRecords.size() > 0) {
            writeProtection();
        }
    }

    /**
     * Writes the protection flags.
     */
    protected void writeProtection() {
        // Type 43 with value 1 sets bit 0 and type 44 with value 1 sets bit 1. Any other value
        // leaves the bit clear, so both set gives 3.
        int protection = 0;
        for (int i = 0; i < protectionRecords.size(); i++) {
            switch (((FormatProperty) protectionRecords.get(i)).getType()) {
            case 43:
                if (((NumberProperty) protectionRecords.get(i)).getValue() == 1)
                    protection |= 1;
                break;
            case 44:
                if (((NumberProperty) protectionRecords.get(i)).getValue() == 1)
                    protection |= 2;
                break;
            }
        }
        // Written as a short, so this part is always two bytes.
        stream.writeShort((short) protection);
    }

    /**
     * Writes the pattern (bits 10-15) and its two colors (bits 16-22 and 23-29).
     */
    protected void writePattern() {
        int flag = 0;
        for (int i = 0; i < patternRecords.size(); i++) {
            int type = ((FormatProperty) patternRecords.get(i)).getType();
            switch (type) {
            case 0: {
                NumberProperty alignH = (NumberProperty) patternRecords.get(i);
                // Masking to six bits keeps a large mapped value from spilling into the color
                // bits. A mapped pattern of 1 gives 0x400.
                flag |= ((stream.getConverter().mapFillPattern(alignH.getValue())) & 0x3F) << 10;
            }
                break;
            case 1: {
                ColorProperty color = (ColorProperty) patternRecords.get(i);
                // Only a color of type 1 is mapped to an index; any other color type leaves these
                // seven bits zero.
                if (color.getColor().getType() == 1)
                    flag |= (stream.getConverter().mapColorIndex(color.getColor().getValue()) & 0x7F) << 16;
            }
                break;
            case 2: {
                ColorProperty color = (ColorProperty) patternRecords.get(i);
                if (color.getColor().getType() == 1)
                    flag |= (stream.getConverter().mapColorIndex(color.getColor().getValue()) & 0x7F) << 23;
            }
                break;
            }
        }
        // Types 3 and 4 reach this list but have no case above, so they add nothing to the written
        // int.
        stream.writeInt(flag);
    }

    /**
     * Writes the border styles and colors as two ints.
     */
    protected void writeBorders() {
        // Styles are masked to four bits and colors to seven. leftRightFlag takes the type 8 style
        // in bits 0-3, type 9 in 4-7, type 6 in 8-11 and type 7 in 12-15, and the colors of 8 and
        // 9 in bits 16-22 and 23-29.
        int topBottomFlag = 0;
        // topBottomFlag takes the colors of types 6 and 7 in bits 0-6 and 7-13, the type 10 color
        // in bits 14-20 and the type 10 style in bits 21-24.
        int leftRightFlag = 0;
        for (int i = 0; i < borderRecords.size(); i++) {
            int flag = ((FormatProperty) borderRecords.get(i)).getType();
            switch (flag) {
            case 6:
                leftRightFlag |= (stream.getConverter().mapBorderStyle(((BorderProperty) borderRecords.get(i)).getStyle()) & 0xF) << 8;
                // color is declared in this case and reused by the later cases, since all cases
                // share the scope of the switch block.
                BorderProperty color = (BorderProperty) borderRecords.get(i);
                if (color.getColor().getType() == 1)
                    topBottomFlag |= (stream.getConverter().mapColorIndex(color.getColor().getValue())) & 0x7F;
                break;
            case 7:
                leftRightFlag |= (stream.getConverter().mapBorderStyle(((BorderProperty) borderRecords.get(i)).getStyle()) & 0xF) << 12;
                color = (BorderProperty) borderRecords.get(i);
                if (color.getColor().getType() == 1)
                    topBottomFlag |= (stream.getConverter().mapColorIndex(color.getColor().getValue()) & 0x7F) << 7;
                break;
            case 8:
                leftRightFlag |= (stream.getConverter().mapBorderStyle(((BorderProperty) borderRecords.get(i)).getStyle())) & 0xF;
                color = (BorderProperty) borderRecords.get(i);
                if (color.getColor().getType() == 1)
                    leftRightFlag |= (stream.getConverter().mapColorIndex(color.getColor().getValue()) & 0x7F) << 16;
                break;
            case 9:
                leftRightFlag |= (stream.getConverter().mapBorderStyle(((BorderProperty) borderRecords.get(i)).getStyle()) & 0xF) << 4;
                color = (BorderProperty) borderRecords.get(i);
                if (color.getColor().getType() == 1)
                    leftRightFlag |= (stream.getConverter().mapColorIndex(color.getColor().getValue()) & 0x7F) << 23;
                break;
            case 10:
                topBottomFlag |= (stream.getConverter().mapBorderStyle(((BorderProperty) borderRecords.get(i)).getStyle()) & 0xF) << 21;
                color = (BorderProperty) borderRecords.get(i);
                if (color.getColor().getType() == 1)
                    topBottomFlag |= (stream.getConverter().mapColorIndex(color.getColor().getValue()) & 0x7F) << 14;
                break;
            // Types 11, 12 and 13 read no style or color; any one of them sets bit 31. Type 14
            // sets bit 30.
            case 11:
            case 12:
            case 13:
                leftRightFlag |= 0x80000000;
                break;
            case 14:
                leftRightFlag |= 0x40000000;
                break;
            }

        }
        // leftRightFlag goes out before topBottomFlag, so this part is always eight bytes.
        stream.writeInt(leftRightFlag);
        stream.writeInt(topBottomFlag);

    }

    /**
     * Writes the alignment flags followed by the value of property 42.
     */
    protected void writeAlignment() {
        // flag packs type 15 into bits 0-2, 20 into bit 3, 16 into bits 4-6, 21 into bit 7, 17
        // into bits 8-15 and 18 into bits 16-19. It also takes 22 in bit 20, 23 in bit 21 and 19
        // in bits 22-23. A horizontal value mapped to 2 and a vertical value mapped to 1 give
        // 0x12.
        int flag = 0;
        short textRotation = 0;
        for (int i = 0; i < alignmentRecords.size(); i++) {
            int type = ((FormatProperty) alignmentRecords.get(i)).getType();
            switch (type) {
            case 15: {
                NumberProperty alignH = (NumberProperty) alignmentRecords.get(i);
                flag |= stream.getConverter().mapHorizontalAlignment( alignH.getValue() ) & 0x7;
            }
                break;
            case 16: {
                NumberProperty alignH = (NumberProperty) alignmentRecords.get(i);
                flag |= (stream.getConverter().mapVerticalAlignment(alignH.getValue()) & 0x7) << 4;
            }
                break;
            case 17: {
                NumberProperty alignV = (NumberProperty) alignmentRecords.get(i);
                flag |= (stream.getConverter().convertShort((short) alignV.getValue()) & 0xFF) << 8;

            }
                break;
            case 18: {
                ShortProperty trote = (ShortProperty) alignmentRecords.get(i);
                flag |= ( stream.getConverter().keepShortCopy( trote.getValue() ) & 0xF) << 16;
            }
                break;
            case 19:
                NumberProperty align = (NumberProperty) alignmentRecords.get(i);
                flag |= (stream.getConverter().convertShort( (short) align.getValue() ) & 0x3) << 22;
                break;
            case 20:
                // Types 20 to 23 set their bit only for value 1; any other value leaves it clear.
                if (((NumberProperty) alignmentRecords.get(i)).getValue() == 1)
                    flag |= 0x00000008;
                break;
            case 21: {
                if (((NumberProperty) alignmentRecords.get(i)).getValue() == 1)
                    flag |= 0x000000080;
            }
                break;
            case 22: {
                if (((NumberProperty) alignmentRecords.get(i)).getValue() == 1)
                    flag |= 0x000100000;
            }
                break;
            case 23: {
                if (((NumberProperty) alignmentRecords.get(i)).getValue() == 1)
                    flag |= 0x00200000;
            }
                break;
            case 42: {
                ShortProperty indent = (ShortProperty) alignmentRecords.get(i);
                // If type 42 appears more than once, the last value wins; without it the trailing
                // int is 0.
                textRotation = indent.getValue();
            }
                break;
            default:
                break;

            }
        }
        stream.writeInt(flag);
        // The short is widened to int with its sign kept, so this part is always eight bytes.
        stream.writeInt(textRotation);
    }

    /**
     * Writes the 64 byte text block followed by the values and flags of this part.
     * @throws IOException
     */
    protected void writeFont() throws IOException {
        // nf comes from type 24, and an empty string is treated like an absent one.
        String nf = null;
        // kid stays -1 unless type 36 is present.
        int kid = -1;
        int pFlag = 0;
        short indentLevel = 0;
        short textRot = 0;
        int alignEx = 0;
        int haxis = 0;
        int vaxis = 0;
        // pp starts at 154 (0x9A, bits 1, 3, 4 and 7). Types 28 and 29 clear bits 1 and 7 whatever
        // their value, so with both present pp becomes 24.
        int pp = 154;

        // Each check stays true, and is later written as 1, only when its property (25, 27 or 26)
        // is absent; if the property is present, 0 is written.
        boolean indentCheck = true;
        boolean textRotCheck = true;
        boolean alignExCheck = true;
        ColorRef defaultFGColor = null;
        for (int i = 0; i < fontRecords.size(); i++) {
            int flagt = ((FormatProperty) fontRecords.get(i)).getType();
            switch (flagt) {
            case 24:
                nf = ((StringProperty) fontRecords.get(i)).getValue();
                if (nf != null && nf.length() == 0)
                    nf = null;
                break;
            case 5:
                defaultFGColor = ((ColorProperty) fontRecords.get(i)).getColor();
                break;
            case 26:
                alignExCheck = false;
                alignEx = ((ShortProperty) fontRecords.get(i)).getValue() & 0xFF;
                break;
            case 27:
                textRotCheck = false;
                textRot = ((ShortProperty) fontRecords.get(i)).getValue();
                break;
            case 25:
                indentCheck = false;
                indentLevel = ((ShortProperty) fontRecords.get(i)).getValue();
                break;
            case 28:
                if (((NumberProperty) fontRecords.get(i)).getValue() == 1)
                    pFlag |= 2;
                pp = pp & ~0x00000002;
                break;
            case 29:
                if (((NumberProperty) fontRecords.get(i)).getValue() == 1)
                    pFlag |= 0x80;
                pp = pp & ~0x00000080;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                // Types 30 to 34 all set the same variable, so only the last of them in the list
                // counts.
                vaxis = ((NumberProperty) fontRecords.get(i)).getValue() << 16;
                break;
            case 35:
                haxis = ((NumberProperty) fontRecords.get(i)).getValue() << 8;
                break;
            case 36:
                kid = ((NumberProperty) fontRecords.get(i)).getValue();
                break;
            }// end switch
        }

        // The text block is always 64 bytes: a length byte, then 63 bytes of text or zero padding.
        if (nf == null) {
            stream.writeByte((byte) 0);
            stream.writeRepeatedByte(63, 0);
        } else {
            // write the string, padded to 63 bytes
            stream.writeByte((byte) nf.length());

            // The padding uses the bytes actually written, while the length byte uses nf.length().
            // The two differ when the encoding uses more than one byte per character.
            int start = stream.pos;

        	com.tf.cvcalc.doc.RichText numberFormat = new com.tf.cvcalc.doc.RichText(nf, null, -1, -1);
            stream.writeFormattedString(numberFormat, stream.getEncodingName(), 1, false);

            int len = stream.pos - start;
            stream.writeRepeatedByte(63 - len, 0);
        }

        // kid and pFlag as ints, two shorts, three single bytes and one zero byte follow, 16 bytes
        // in all.
        stream.writeInt(kid);
        stream.writeInt(pFlag);
        stream.writeShort(indentLevel);
        stream.writeShort(textRot);
        stream.writeByte((byte)alignEx);
        stream.writeByte((byte)haxis);
        stream.writeByte((byte)vaxis);
        stream.writeRepeatedByte(1, 0);

        // The type 5 color is written as a mapped index only for color type 1; otherwise
        // 0xFFFFFFFF is written.
        if (defaultFGColor != null && defaultFGColor.getType() == 1)
            stream.writeInt(stream.getConverter().mapColorIndex(defaultFGColor.getValue()));
        else
            stream.writeInt(0xFFFFFFFF);

        stream.writeRepeatedByte(4, 0);
        stream.writeInt(pp);

        // The three presence ints go out in the order type 27, type 26, type 25.
        if (textRotCheck)
            stream.writeInt(1);
        else
            stream.writeInt(0);

        if (alignExCheck)
            stream.writeInt(1);
        else
            stream.writeInt(0);

        if (indentCheck)
            stream.writeInt(1);
        else
            stream.writeInt(0);

        stream.writeRepeatedByte(4, 0);
        stream.writeInt(0);
        stream.writeInt(0x7FFFFFFF);
        // With the text block at its 64 bytes, the font part ends here at 118 bytes.
        stream.writeShort((short) 1);
    }

    /**
     * Properties are written in list order, so several properties produce several entries back to
     * back.
     */
    protected void writeNumberFormat() throws IOException {
        for (int i = 0; i < numberFormatRecords.size(); i++) {
            int flag = ((FormatProperty) numberFormatRecords.get(i)).getType();
            switch (flag) {
            case 38: {
                StringProperty ft = ((StringProperty) numberFormatRecords.get(i));
                String localFont = ft.getValue();
                // reserve two bytes for the size, filled in once the text is written
                int sizeOffset = stream.pos;
                stream.pos += 2;

                int offset = stream.pos;

            	com.tf.cvcalc.doc.RichText numberFormat = new com.tf.cvcalc.doc.RichText(localFont, null, -1, -1);
                stream.writeFormattedString(numberFormat, stream.getEncodingName(), 1, true);

                // size counts only the string bytes, not the two reserved ones. It is passed to
                // writeShortAt with the saved offset, so the prefix sits ahead of the text.
                int size = stream.pos - offset;
                stream.writeShortAt((short) size, sizeOffset);
            }
                break;

            case 41: {
                ShortProperty style = (ShortProperty) numberFormatRecords.get(i);
                // Type 41 puts its value in the high byte of a short; a value of 3 is written as
                // 0x0300.
                stream.writeShort((short) (style.getValue() << 8));
            }
                break;
            }
        }
    }

    /**
     * The header is always six bytes: flags as an int, then the low 16 bits of extraFlags as a
     * short.
     */
    protected void writeHeader() {
        stream.writeInt(flags);
        stream.writeShort((short) extraFlags);
    }

    /**
     * This will compute the flag desired to be written
     */
    protected void computeFlags() {
    	// Each step reads only its own list and touches its own bits, so the order of these calls
    	// does not change the result. All of them need distributeRecords to have filled the lists
    	// first.
    	clearNumberFormatFlags();
    	setFontFlag();
    	clearAlignmentFlags();
    	clearBorderFlags();
    	clearPatternFlags();
    	clearProtectionFlags();
    }

    protected void clearProtectionFlags() {
    	// bits 8 and 9
        if ( protectionRecords.size() > 0 ) { 
            for (int i = 0; i < protectionRecords.size(); i++) {
                int t = ((FormatProperty) protectionRecords.get(i)).getType();
                switch (t) {
                case 43:
                    flags = flags & 0xFFFFFEFF;
                    break;
                case 44:
                    flags = flags & 0xFFFFFDFF;
                    break;
                }
            }
            // Set once when the list is non-empty, to mark that a protection part follows the
            // header.
            flags |= 0x40000000; // bit 30
        }
    }

    protected void clearPatternFlags() {
    	// bits 16-18
    	if ( patternRecords.size() > 0 ) {
            for (int i = 0; i < patternRecords.size(); i++) {
                int t = ((FormatProperty) patternRecords.get(i)).getType();
                switch (t) {
                case 0:
                    flags = flags & 0xFFFEFFFF;
                    break;
                case 1:
                    flags = flags & 0xFFFDFFFF;
                    break;
                case 2:
                    flags = flags & 0xFFFBFFFF;
                    break;
                }
            }
            // Bit 29 marks that a pattern part follows the header. Types 3 and 4 are collected
            // but clear no bits here.
            flags |= 0x20000000; // set 29th bit as 1
        }// end if
    }

    protected void clearBorderFlags() {
    	 // border flags : bits 10-15
        if (borderRecords.size() > 0) {
            for (int i = 0; i < borderRecords.size(); i++) {
                int t = ((FormatProperty) borderRecords.get(i)).getType();
                switch (t) {
                case 6:
                    flags = flags & 0xFFFFEFFF;
                    break;
                case 7:
                    flags = flags & 0xFFFFDFFF;
                    break;
                case 8:
                    flags = flags & 0xFFFFFBFF;
                    break;
                case 9:
                    flags = flags & 0xFFFFF7FF;
                    break;
                case 13:
                    flags = flags & 0xFFFF7FFF;
                    break;
                case 14:
                    flags = flags & 0xFFFFBFFF;
                    break;
                }
            }
            // Bit 28 marks that a border part follows. Types 10, 11 and 12 clear no bit.
            flags |= 0x10000000; // set 28th bit as 1
        }// end if
    }

    protected void clearAlignmentFlags() {
    	 // alignment flags : bits 0-7 and bit 31
        if (alignmentRecords.size() > 0) {
            // For a format with only types 15 and 16, flags goes from 0x003FFFFF to 0x003FFFFC,
            // and bit 27 then makes it 0x083FFFFC.
            for (int i = 0; i < alignmentRecords.size(); i++) {
                int type = ((FormatProperty) alignmentRecords.get(i)).getType();
                switch (type) {
                case 15:
                    flags = flags & 0xFFFFFFFE;
                    break;
                case 16:
                    flags = flags & 0xFFFFFFFD;
                    break;
                case 17:
                    flags = flags & 0xFFFFFFF7;
                    break;
                case 18:
                    flags = flags & 0xFFFFFFDF;
                    break;
                case 19:
                    flags = flags & 0x7FFFFFFF;
                    break;
                case 20:
                    flags = flags & 0xFFFFFFFB;
                    break;
                case 21:
                    flags = flags & 0xFFFFFFEF;
                    break;
                case 22:
                    flags = flags & 0xFFFFFFBF;
                    break;
                case 23:
                    flags = flags & 0xFFFFFF7F;
                    break;
                }
            }
            // Bit 27 marks that an alignment part follows the header. Type 42 clears no bit.
            flags |= 0x08000000; // bit 27
        }
    }

    protected void setFontFlag() {
        // Bit 26 marks that a font part follows the header; no per-property bits are
        // cleared for it.
        if (fontRecords.size() > 0)
            flags |= 0x04000000; // bit 26
    }

    protected void clearNumberFormatFlags() {
        // number format flag : bit 19
    	 if ( numberFormatRecords.size() > 0 )  {
            for (int i = 0; i < numberFormatRecords.size(); i++) {
                int type = ((FormatProperty) numberFormatRecords.get(i)).getType();
                switch (type) {
                case 38:
                    flags = flags & 0xFFF7FFFF;
                    // Type 38 also sets bit 0 of extraFlags, turning the initial 0x8002 into
                    // 0x8003, while type 41 only clears bit 19.
                    extraFlags |= 0x0001;
                	break;
                case 41:
                    flags = flags & 0xFFF7FFFF;
                    break;
                }
            }
            // Bit 25 marks that a number format part follows the header.
            flags |= 0x02000000; // bit 25
        }        
    }

    protected void initFlags( CellFormat f) {
        // Bits 0-21 start set, and computeFlags clears a bit for each property present, so a bit
        // left set shows that its property was not in the format.
        flags = 0x003FFFFF;
        extraFlags = 0x00008002;

        if ( f == null )
            return;

        // Every item from getProperties must be a FormatProperty, or the cast in distributeRecords
        // fails.
        distributeRecords( f.getProperties());
    }

    /**
     * Distributes style records among various recordset
     * @param iterator
     */
    protected void distributeRecords(Iterator iterator) {
        // clear the records of a previous format
        numberFormatRecords.clear();
        fontRecords.clear();
        alignmentRecords.clear();
        borderRecords.clear();
        patternRecords.clear();
        protectionRecords.clear();

        // sort each property by its type
        while (iterator.hasNext()) {
            FormatProperty record = (FormatProperty) iterator.next();
            // Types 39 and 40, and any type outside 0-44, match no case and are dropped, so they
            // neither reach a part nor affect the flags.
            switch (record.getType()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    patternRecords.add(record);
                    break;

                case 5:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    fontRecords.add(record);
                    break;

                case 38:
                case 41:
                    numberFormatRecords.add(record);
                    break;

                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 42:
                    // Type 42 belongs to the alignment part, though its number comes after the
                    // number format types.
                    alignmentRecords.add(record);
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                	borderRecords.add(record);
                    break; 
                    
                case 43:
                case 44:
                	protectionRecords.add(record);
                    break;    
            }// end switch
        }
    }

}
