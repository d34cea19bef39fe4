package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.format.BorderAttribute;
import com.tf.cvcalc.base.format.ByteAttribute;
import com.tf.cvcalc.base.format.BytesAttribute;
import com.tf.cvcalc.base.format.ColorAttribute;
import com.tf.cvcalc.base.format.FormatAttributeTypes;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.ShortAttribute;
import com.tf.cvcalc.base.format.ValueAttribute;
import com.tf.cvcalc.base.util.ColorRef;
import com.tf.cvcalc.base.util.NumberUtil;
import com.tf.cvcalc.doc.DocumentConstants;
import com.tf.cvcalc.doc.EncodedString;

import java.io.IOException;

/**
 * Fills one CellFormat from a differential block whose sections appear only when their valid
 * bit is set in diff; the sections must be read in this order.
 */
public class PivotFormatReader extends FormatRecord2 implements FormatAttributeTypes, DocumentConstants {
    protected CellFormat format;
    
    public PivotFormatReader(RecordStream st) {
        super(st);
        format = new CellFormat();
    }
    
    public void parse() {
        RecordStream st = getStream();
            
        int diff = st.readInt();
        int diff2 = st.readUShort();
        
        // Bits 25 to 30 of diff tell which sections follow; for example diff 0x06000000 means
        // flags and BRIC only.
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
            // Bit 0 of diff2 picks between a named style and a one-byte style index.
            if (fIsValidStyleName) {
                try {
                    int cbIStyName = st.readUShort();
                    int saveOffset = st.getOffset();
                    
                    int cbFmla = st.readUShort();
                    boolean unicode = (st.readByte() & 0x01) == 0x01;
                    EncodedString rgbStName = st.readEncodedString(unicode, cbFmla);
                    
                    // cbIStyName is the total style name length; skipping the rest keeps the
                    // offset right even when the string is shorter.
                    st.skip(cbIStyName - (st.getOffset() - saveOffset)); // Reserved
                    
                    format.add(new BytesAttribute((byte) 38, rgbStName.getBytes()));
                } catch (IOException e) {
                    com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
                }
            } else {
                st.skip(1); // Reserved
                
                short ixfe = (short)st.readByte();
                format.add(new ShortAttribute((byte) 41, ixfe));
            }
        }
        
        if (isValidBRIC) {
            int cchNumFmt = st.readByte();
            
            EncodedString expression = null;
            if (cchNumFmt > 0) {
                int grbit = st.readByte();
                boolean isUnicode = ((grbit & 0x01) == 0x01);
                
                int saveOffset = st.getOffset();
                
                try {
                    expression = st.readEncodedString(isUnicode, cchNumFmt);
                    // The number format area is always 63 bytes: the option byte plus 62; for
                    // example a four-byte string skips 58 more.
                    st.skip(62 - (st.getOffset() - saveOffset));
                } catch (IOException e) {
                    com.tf.common.debug.DebugLog.error(com.tf.common.debug.DebugCategory.CALC, e.getMessage(), e);
                }
            } else {
                // With no number format, the whole 63-byte area, option byte included, is skipped.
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
            
            // -1 means no background colour, so no attribute is added.
            boolean hasExternalReferenceBackgroundColor = (icvBack != -1);
            if (hasExternalReferenceBackgroundColor) {
                ValueAttribute c = new ValueAttribute((byte) 36, NumberUtil.valueOf(icvBack));
                format.add(c);
            }
            
            boolean isValidNumberFormat = (dwext1 != 0);
            // Each check pairs a zero "undefined" word with a sentinel test, for example iFont
            // 65535 or iFmt 255, that means the field is unset.
            if (undefined == 0 && iFont != 65535) {
                ShortAttribute latsv = new ShortAttribute((byte) 27, (short) iFont);
                format.add(latsv);
            }
            
            if (iBorder == 0 && iFmt != 255) {
                ShortAttribute latsv = new ShortAttribute((byte) 26, (short) iFmt);
                format.add(latsv);
            }
            
            if (iFill == 0 && grbit != 65535) {
                ShortAttribute latsv = new ShortAttribute((byte) 25, (short) grbit);
                format.add(latsv);
            }
            
            if (((bits & 0x2) >> 1) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 28, (byte) ((icvFore & 0x2) >> 1));
                format.add(latsv);
            }
            
            if (((bits & 0x80) >> 7) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 29, (byte) ((icvFore & 0x80) >> 7));
                format.add(latsv);
            }
            
            if (iFont2 != -1) {
                ColorRef fontForeColor = new ColorRef(1, st.getFilterSettings().convertColor(iFont2));
                ColorAttribute latsv = new ColorAttribute((byte) 5, fontForeColor);
                format.add(latsv);
            }
            
            // The number format string is added only when dwext1 is non-zero and the string was
            // actually read.
            if (isValidNumberFormat && expression != null) {
                byte[] bytes = expression.getBytes();
                BytesAttribute latsv = new BytesAttribute((byte) 24, bytes);
                format.add(latsv);
            }
        }
        
        if (isValidFlx) {
            int flags1 = st.readInt();
            int flags2 = st.readInt();
            
            // In diff, a cleared bit means the field is present; a set bit marks it as not
            // applied.
            if (((diff & 0x1) >> 0) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 15, (byte) st.getFilterSettings().convertHorizontalAlignment((flags1 & 0x07)));
                format.add(latsv);
            }
            
            if (((diff & 0x4) >> 2) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 20, (byte) ((flags1 & 0x08) >> 3));
                format.add(latsv);
            }
            
            if (((diff & 0x2) >> 1) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 16, (byte) st.getFilterSettings().convertVerticalAlignment((flags1 & 0x070) >> 4));
                format.add(latsv);
            }
            
            if (((diff & 0x10) >> 4) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 21, (byte) ((flags1 & 0x080) >> 7));
                format.add(latsv);
            }
            
            if (((diff & 0x8) >> 3) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 17, (byte) ((flags1 & 0xFF00) >> 8));
                format.add(latsv);
            }
            
            if (((diff & 0x40) >> 6) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 22, (byte) ((flags1 & 0x100000) >> 20));
                format.add(latsv);
            }
            
            if (((diff & 0x80) >> 7) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 23, (byte) ((flags1 & 0x200000) >> 21));
                format.add(latsv);
            }
            
            if (((diff & 0x80000000) >> 31) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 19, (byte) st.getFilterSettings().convertIndentLevel((flags1 & 0x600000) >> 22));
                format.add(latsv);
            }
            
            if (((diff & 0x20) >> 5) == 0) {
                int trot = ((flags1 & 0xF0000) >> 16);
                // A value of 0xFF in flags2 falls back to the four-bit rotation in flags1.
                int trot2 = (flags2 == 0xFF) ? trot : flags2;
                ByteAttribute latsv = new ByteAttribute((byte) 18, (byte) trot2);
                format.add(latsv);
            }
        }
        
        if (isValidBorder) {
            // brcLeft holds all four line styles and the left and right colours; brcRight holds
            // the top and bottom colours.
            int brcLeft = st.readInt();
            int brcRight = st.readInt();
            
            if (((diff & 0x400) >> 10) == 0) {
                byte ls = st.getFilterSettings().convertLineStyle((int) (byte) (brcLeft & 0x0f));
                byte cor = st.getFilterSettings().convertColor((byte)((brcLeft & 0x7f0000) >> 16));
                BorderAttribute latsv = new BorderAttribute((byte) 8, new ColorRef(1, cor), ls);
                format.add(latsv);
            }
            
            if (((diff & 0x800) >> 11) == 0) {
                byte rs = st.getFilterSettings().convertLineStyle((int) (byte)((brcLeft & 0x00f0) >> 4));
                byte cor = st.getFilterSettings().convertColor((byte)((brcLeft & 0x3f800000) >> 23));
                BorderAttribute latsv = new BorderAttribute((byte) 9, new ColorRef(1, cor), rs);
                format.add(latsv);
            }
            
            if (((diff & 0x1000) >> 12) == 0) {
                byte ts = st.getFilterSettings().convertLineStyle((int) (byte)((brcLeft & 0x0f00) >> 8));
                byte cor = st.getFilterSettings().convertColor((byte)(brcRight & 0x7f));
                BorderAttribute latsv = new BorderAttribute((byte) 6, new ColorRef(1, cor), ts);
                format.add(latsv);
            }
            
            if (((diff & 0x2000) >> 13) == 0) {
                byte bs = st.getFilterSettings().convertLineStyle((int) (byte)((brcLeft & 0xf000) >> 12));
                byte cor = st.getFilterSettings().convertColor((byte)((brcRight & 0x3f80) >> 7));
                BorderAttribute latsv = new BorderAttribute((byte) 7, new ColorRef(1, cor), bs);
                format.add(latsv);
            }
        }
        
        if (isValidBlockColor) {
            int bits = st.readInt();
            if (((diff & 0x10000) >> 16) == 0) {
                byte diagonalLineStyle = st.getFilterSettings().convertDiagonalStyle((byte)((bits & 0x0FC00) >> 10));
                ByteAttribute latsv = new ByteAttribute((byte) 0, (byte)diagonalLineStyle);
                format.add(latsv);
            }
            
            if (((diff & 0x20000) >> 17) == 0) {
                byte cor = st.getFilterSettings().convertColor((byte)((bits & 0x07f0000) >> 16));
                ColorAttribute latsv = new ColorAttribute((byte) 1, new ColorRef(1, cor));
                format.add(latsv);
            }
            
            if (((diff & 0x40000) >> 18) == 0) {
                byte cor = st.getFilterSettings().convertColor((byte)((bits & 0x03f800000) >> 23));
                ColorAttribute latsv = new ColorAttribute((byte) 2, new ColorRef(1, cor));
                format.add(latsv);
            }
        }
        
        if (isValidBlock) {
            int flags = st.readUShort();
            // Both flags map to attribute 43, so when both are present the second add follows the
            // first.
            if (((diff & 0x100) >> 8) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 43, (byte)(flags & 0x1));
                format.add(latsv);
            }
            
            if (((diff & 0x200) >> 9) == 0) {
                ByteAttribute latsv = new ByteAttribute((byte) 43, (byte)((flags & 0x2) >> 1));
                format.add(latsv);
            }
        }
    }
    
    public CellFormat getFormat() {
        return format;
    }
}
