/*
 * Decodes a differential cell format block into property objects on one CellFormat. parse reads a
 * 32-bit mask and a 16-bit mask, and bits 25 to 30 of the first say which of six sections follow
 * in the stream. In the last four sections, each attribute is only added when its own low mask bit
 * is zero. Colors, alignments, border styles, patterns and reading order are translated through
 * the stream's filter settings before being stored. The constructor creates the CellFormat empty,
 * parse fills it and getFormat returns it, so getFormat belongs after parse.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.format.BorderProperty;
import com.tf.cvcalc.base.format.NumberProperty;
import com.tf.cvcalc.base.format.StringProperty;
import com.tf.cvcalc.base.format.ColorProperty;
import com.tf.cvcalc.base.format.FormatAttributeTypes;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.ShortProperty;
import com.tf.cvcalc.base.util.ColorRef;
import com.tf.cvcalc.base.util.NumberUtil;
import com.tf.cvcalc.doc.DocumentConstants;
import com.tf.cvcalc.doc.EncodedString;

import java.io.IOException;

/**
 * Fills one CellFormat from a differential block whose sections appear only when their valid
 * bit is set in diff; the sections must be read in this order.
 */
public class DifferentialFormatReader extends StreamProcessor implements FormatAttributeTypes, DocumentConstants {
    protected CellFormat format;
    
    public DifferentialFormatReader(RecordStream st) {
        super(st);
        format = new CellFormat();
    }
    
    /**
     * Must be called with the stream at the start of the block. It consumes the two masks and the
     * flagged sections, so a wrong mask misaligns every read after it.
     */
    public void parse() {
        RecordStream st = getStream();
            
        int diff = st.readInt();
        int diff2 = st.readUShort();
        
        // Each valid bit is isolated and shifted to 0 or 1. For example, diff 0x06000000 sets bits
        // 25 and 26, so only the flags and number format sections are read.
        int fValidFlags = (diff & 0x2000000) >> 25;
        int fValidBRIC = (diff & 0x4000000) >> 26;
        int fValidFlx = (diff & 0x08000000) >> 27;
        int fValidBorder = (diff & 0x10000000) >> 28;
        int fValidBlockColor = (diff & 0x20000000) >> 29;
        int fValidBlock = (diff & 0x40000000) >> 30;

        boolean isValidFlags = (fValidFlags == 0x01) ? true : false;
        boolean isValidBRIC = (fValidBRIC == 0x01) ? true : false;
        boolean isValidFlx = (fValidFlx == 0x01) ? true : false;
        boolean isValidBorder = (fValidBorder == 0x01) ? true : false;
        boolean isValidBlockColor = (fValidBlockColor == 0x01) ? true : false;
        boolean isValidBlock = (fValidBlock == 0x01) ? true : false;
        boolean fIsValidStyleName = (diff2 & 0x01) == 0x01;
        
        if (isValidFlags) {
            if (fIsValidStyleName) {
                try {
                    int cbIStyName = st.readUShort();
                    int saveOffset = st.getPosition();
                    
                    int cbFmla = st.readUShort();
                    boolean unicode = (st.readByte() & 0x01) == 0x01;
                    EncodedString rgbStName = st.readString(unicode, cbFmla);
                    
                    // cbIStyName counts the bytes after its own length field, so whatever the name
                    // did not use is skipped. If 6 bytes were consumed and cbIStyName is 20, then
                    // 14 are skipped.
                    st.skip(cbIStyName - (st.getPosition() - saveOffset)); // Reserved
                    
                    format.add(new StringProperty((byte) 38, rgbStName.getString()));
                } catch (IOException e) {
                    com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
                }
            } else {
                // Without a style name, this section is one reserved byte and a one-byte style
                // index stored as property 41.
                st.skip(1); // Reserved
                
                short ixfe = (short)st.readByte();
                format.add(new ShortProperty((byte) 41, ixfe));
            }
        }
        
        if (isValidBRIC) {
            int cchNumFmt = st.readByte();
            
            EncodedString expression = null;
            // Both branches consume 63 bytes after the count byte: either the grbit byte plus the
            // string padded to 62 bytes, or a plain skip of 63 when the count is zero.
            if (cchNumFmt > 0) {
                int grbit = st.readByte();
                boolean isUnicode = ((grbit & 0x01) == 0x01);
                
                int saveOffset = st.getPosition();
                
                try {
                    expression = st.readString(isUnicode, cchNumFmt);
                    st.skip(62 - (st.getPosition() - saveOffset));
                } catch (IOException e) {
                    com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
                }
            } else {
                st.skip(63);
            }
            
            int icvBack = st.readInt();
            int icvFore = st.readInt();
            int grbit = st.readUShort();
            int iFont = st.readUShort();
            int iFmt = st.readByte();
            st.skip(3); // Reserved
            
            int iFont2 = st.readInt();
            st.skip(4); // Reserved
            
            int bits = st.readInt();
            
            int undefined = st.readInt();
            
            int iBorder = st.readInt();
            int iFill = st.readInt();
            
            // Undefined
            st.skip(4);
            
            st.readInt();
            st.readInt();
            
            int dwext1 = st.readUShort();
            
            // -1 marks an absent background value; any other value is stored unchanged as property
            // 36.
            boolean hasExternalReferenceBackgroundColor = (icvBack != -1);
            if (hasExternalReferenceBackgroundColor) {
                NumberProperty c = new NumberProperty((byte) 36, icvBack);
                format.add(c);
            }
            
            // The number format string is stored at the end only when dwext1 is nonzero and a
            // string was read above.
            boolean isValidNumberFormat = (dwext1 != 0);
            // Each of the next three properties is stored only when its paired field is zero and
            // the value is not the all-ones value: 65535 for the 16-bit fields and 255 for the
            // byte.
            if (undefined == 0 && iFont != 65535) {
                ShortProperty latsv = new ShortProperty((byte) 27, (short) iFont);
                format.add(latsv);
            }
            
            if (iBorder == 0 && iFmt != 255) {
                ShortProperty latsv = new ShortProperty((byte) 26, (short) iFmt);
                format.add(latsv);
            }
            
            if (iFill == 0 && grbit != 65535) {
                ShortProperty latsv = new ShortProperty((byte) 25, (short) grbit);
                format.add(latsv);
            }
            
            // A zero bit 1 in bits stores bit 1 of icvFore as property 28. Likewise, bit 7 below
            // gates bit 7 of icvFore as property 29.
            if (((bits & 0x2) >> 1) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 28, (byte) ((icvFore & 0x2) >> 1));
                format.add(latsv);
            }
            
            if (((bits & 0x80) >> 7) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 29, (byte) ((icvFore & 0x80) >> 7));
                format.add(latsv);
            }
            
            // -1 means no font color. Otherwise the value is converted through the filter settings
            // and stored as color property 5.
            if (iFont2 != -1) {
                ColorRef fontForeColor = new ColorRef(1, st.getFilterSettings().convertColor(iFont2));
                ColorProperty latsv = new ColorProperty((byte) 5, fontForeColor);
                format.add(latsv);
            }
            
            if (isValidNumberFormat && expression != null) {
                StringProperty latsv = new StringProperty((byte) 24, expression.getString());
                format.add(latsv);
            }
        }
        
        if (isValidFlx) {
            int flags1 = st.readInt();
            int flags2 = st.readInt();
            
            // flags1 packs the alignment fields. For flags1 0x23, the horizontal value is 3, bit 3
            // is 0 and the vertical value (bits 4 to 6) is 2; each is stored only when its gating
            // diff bit is zero.
            if (((diff & 0x1) >> 0) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 15, st.getFilterSettings().toHorizontalAlign(flags1 & 0x07));
                format.add(latsv);
            }
            
            if (((diff & 0x4) >> 2) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 20, (byte) ((flags1 & 0x08) >> 3));
                format.add(latsv);
            }
            
            if (((diff & 0x2) >> 1) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 16, st.getFilterSettings().toVerticalAlign((flags1 & 0x070) >> 4));
                format.add(latsv);
            }
            
            if (((diff & 0x10) >> 4) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 21, (byte) ((flags1 & 0x080) >> 7));
                format.add(latsv);
            }
            
            if (((diff & 0x8) >> 3) == 0) {
                // Bits 8 to 15 are cast to byte, so values from 128 to 255 are stored as negative
                // numbers.
                NumberProperty latsv = new NumberProperty((byte) 17, (byte) ((flags1 & 0xFF00) >> 8));
                format.add(latsv);
            }
            
            if (((diff & 0x40) >> 6) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 22, (byte) ((flags1 & 0x100000) >> 20));
                format.add(latsv);
            }
            
            if (((diff & 0x80) >> 7) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 23, (byte) ((flags1 & 0x200000) >> 21));
                format.add(latsv);
            }
            
            // When bit 31 is set, the masked int is negative and the signed shift gives -1 rather
            // than 1, so the comparison with 0 still detects it.
            if (((diff & 0x80000000) >> 31) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 19, st.getFilterSettings().toReadingOrder((flags1 & 0xC00000) >> 22));
                format.add(latsv);
            }
            
            if (((diff & 0x20) >> 5) == 0) {
                // The 4-bit value from bits 16 to 19 is used only when flags2 is 0xFF; otherwise
                // flags2 replaces it. So flags1 0x30000 gives 3 with flags2 0xFF, and 45 with
                // flags2 45.
                int trot = ((flags1 & 0xF0000) >> 16);
                int trot2 = (flags2 == 0xFF) ? trot : flags2;
                ShortProperty latsv = new ShortProperty((byte) 18, (short) trot2);
                format.add(latsv);
            }
        }
        
        if (isValidBorder) {
            // brcLeft holds the four line styles as nibbles (left bits 0-3, right 4-7, top 8-11,
            // bottom 12-15), plus the left and right colors in bits 16-22 and 23-29. brcRight
            // holds the top and bottom colors in bits 0-6 and 7-13. Diff bits 10 to 13 gate the
            // left, right, top and bottom entries, stored as properties 8, 9, 6 and 7.
            int brcLeft = st.readInt();
            int brcRight = st.readInt();
            
            if (((diff & 0x400) >> 10) == 0) {
                byte ls = st.getFilterSettings().toBorderStyle((int) (byte) (brcLeft & 0x0f));
                byte cor = st.getFilterSettings().convertColor((byte)((brcLeft & 0x7f0000) >> 16));
                BorderProperty latsv = new BorderProperty((byte) 8, new ColorRef(1, cor), ls);
                format.add(latsv);
            }
            
            if (((diff & 0x800) >> 11) == 0) {
                byte rs = st.getFilterSettings().toBorderStyle((int) (byte)((brcLeft & 0x00f0) >> 4));
                byte cor = st.getFilterSettings().convertColor((byte)((brcLeft & 0x3f800000) >> 23));
                BorderProperty latsv = new BorderProperty((byte) 9, new ColorRef(1, cor), rs);
                format.add(latsv);
            }
            
            if (((diff & 0x1000) >> 12) == 0) {
                byte ts = st.getFilterSettings().toBorderStyle((int) (byte)((brcLeft & 0x0f00) >> 8));
                byte cor = st.getFilterSettings().convertColor((byte)(brcRight & 0x7f));
                BorderProperty latsv = new BorderProperty((byte) 6, new ColorRef(1, cor), ts);
                format.add(latsv);
            }
            
            if (((diff & 0x2000) >> 13) == 0) {
                byte bs = st.getFilterSettings().toBorderStyle((int) (byte)((brcLeft & 0xf000) >> 12));
                byte cor = st.getFilterSettings().convertColor((byte)((brcRight & 0x3f80) >> 7));
                BorderProperty latsv = new BorderProperty((byte) 7, new ColorRef(1, cor), bs);
                format.add(latsv);
            }
        }
        
        if (isValidBlockColor) {
            // Bits 10 to 15 go through toPattern into property 0, and bits 16 to 22 and 23 to 29
            // become color properties 1 and 2. Diff bits 16, 17 and 18 gate them in that order.
            int bits = st.readInt();
            if (((diff & 0x10000) >> 16) == 0) {
                byte diagonalLineStyle = st.getFilterSettings().toPattern((bits & 0x0FC00) >> 10);
                NumberProperty latsv = new NumberProperty((byte) 0, diagonalLineStyle);
                format.add(latsv);
            }
            
            if (((diff & 0x20000) >> 17) == 0) {
                byte cor = st.getFilterSettings().convertColor((byte)((bits & 0x07f0000) >> 16));
                ColorProperty latsv = new ColorProperty((byte) 1, new ColorRef(1, cor));
                format.add(latsv);
            }
            
            if (((diff & 0x40000) >> 18) == 0) {
                byte cor = st.getFilterSettings().convertColor((byte)((bits & 0x03f800000) >> 23));
                ColorProperty latsv = new ColorProperty((byte) 2, new ColorRef(1, cor));
                format.add(latsv);
            }
        }
        
        if (isValidBlock) {
            int flags = st.readUShort();
            // Bit 0 is the lock flag (43), bit 1 the hidden flag (44).
            if (((diff & 0x100) >> 8) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 43, (byte)(flags & 0x1));
                format.add(latsv);
            }
            
            if (((diff & 0x200) >> 9) == 0) {
                NumberProperty latsv = new NumberProperty((byte) 44, (flags & 0x2) >> 1);
                format.add(latsv);
            }
        }
    }
    
    /**
     * Returns the same CellFormat the constructor made, so before parse it holds no properties.
     */
    public CellFormat getFormat() {
        return format;
    }
}
