/*
 * Reads one conditional formatting rule from a record stream and stores it on a ConditionalFormat
 * object. finish consumes two 16-bit values and 8 reserved bytes before calling the superclass.
 * readBody then parses the rule body in strict stream order: the operator and formula sizes, a
 * differential format that is added to the workbook format pool, three formula blobs, the flags,
 * priority and template data, and finally a type-specific tail chosen by the object's getType.
 * createObject extends the superclass factory with the color scale, data bar, filter and icon set
 * kinds.
 */
package com.tf.cvcalc.ctrl.filter.biff;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.util.ColorRef;
import com.tf.cvcalc.doc.ColorEntry;
import com.tf.cvcalc.doc.ColorScaleFormat;
import com.tf.cvcalc.doc.DataBarFormat;
import com.tf.cvcalc.doc.ExpressionFormat;
import com.tf.cvcalc.doc.FilterFormat;
import com.tf.cvcalc.doc.FilterCriterion;
import com.tf.cvcalc.doc.IconSetFormat;
import com.tf.cvcalc.doc.TextFilterItem;
import com.tf.cvcalc.doc.ThresholdEntry;

public class ConditionalFormatRecord extends CellFormatRecord {
    public ConditionalFormatRecord(RecordStream st, com.tf.cvcalc.doc.Workbook wb,
        int row, int col) {
        super(st, wb, row, col);
    }

    public void finish() {
        RecordStream st = getStream();

        // These two 16-bit values are consumed before super.finish runs, and their values are not
        // kept.
        st.readUShort();
        st.readUShort();
        st.skip(8); // reserved

        super.finish();
    }

    protected void readBody(RecordStream st, com.tf.cvcalc.doc.ConditionalFormat condFormatter) {
        // Every read in this method advances one shared stream in record layout order, so moving
        // or dropping a read shifts every field after it.
        int operator = st.readByte();
        int cbFmla1 = st.readUShort();
        int cbFmla2 = st.readUShort();

        DifferentialFormatReader fmt = new DifferentialFormat12Reader(st);
        fmt.parse();

        // Stays -1 when the differential reader returns no format. Otherwise it holds the index
        // that addFormat returns, which later becomes the format index of expression, data bar and
        // filter rules.
        int xfindex = -1;
        CellFormat format = fmt.getFormat();
        if (format != null) {
            xfindex = st.getDocument().getFormatPool().addFormat(format);
        }

        byte[] bs = RecordDataReaders.readBytes(st, cbFmla1);
        byte[] cs = RecordDataReaders.readBytes(st, cbFmla2);
        // The third formula has no size read above; its 16-bit length is read here, just before
        // its bytes.
        byte[] ds = RecordDataReaders.readBytes(st, st.readUShort());

        int dwExtCf = st.readByte();
        // Bit 0 is stop-if-true and bit 1 the in-cell-dialog flag. For example, dwExtCf 0x03 sets
        // both and 0x02 sets only the second.
        boolean fStopIfTrue = ((dwExtCf & 0x01) >> 0) == 0x01;
        boolean fInCellDialog = ((dwExtCf & 0x02) >> 1) == 0x01;
        short priority = (short) st.readUShort();
        int templateIndex = st.readUShort();
        int cbData = st.readByte();
        // 16 / 4 gives four ints, so 16 bytes of custom data are always consumed here, whatever
        // value cbData holds.
        int[] rgCustomData = new int[16 / 4];
        for (int i = 0; i < rgCustomData.length; i++) {
            rgCustomData[i] = st.readInt();
        }
        FilterCriterion templateParams = RecordDataReaders.createCriterion(templateIndex,
            rgCustomData);

        condFormatter.setRegion(region);
        condFormatter.setStopIfTrueFlag(fStopIfTrue);
        condFormatter.setTemplate(templateIndex);
        condFormatter.setTemplateParams(templateParams);
        condFormatter.setPriority(priority);
        condFormatter.setInCellDialog(fInCellDialog);

        condFormatter.getType();
        // These getType codes (0 to 5) differ from the dwCfType codes in createObject, where color
        // scale is 3, data bar 4 and icon set 6.
        if (condFormatter.getType() == 0) {
            ExpressionFormat expression = (ExpressionFormat) condFormatter;
            expression.setFormatIndex(xfindex);
            // The stored operator is shifted down by one, so a stream value of 1 is kept as 0.
            expression.setOperator((byte)(operator - 1));
            expression.setFormula1(bs);
            expression.setFormula2(cs);
        } else if (condFormatter.getType() == 2) {
            ColorScaleFormat coloredScale = (ColorScaleFormat) condFormatter;

            // After 3 reserved bytes come the level count, the color entry count and a flag byte.
            // Then each level is a threshold value plus a double, and each color entry is a double
            // plus a color. Both counts are single bytes, so there are at most 255 of each.
            st.skip(3); // Reserved
            
            int cbLevels = st.readByte();
            int cbColorEntries = st.readByte();
            int dwFlags = st.readByte();
            boolean bPercent = ((dwFlags & 0x01) >> 0) == 0x01;
            boolean bPercentStr = ((dwFlags & 0x02) >> 1) == 0x01;
            coloredScale.setPercent(bPercent);
            coloredScale.setPercentString(bPercentStr);
            
            for (int i = 0; i < cbLevels; i++) {
                com.tf.cvcalc.doc.ThresholdValue rtval = RecordDataReaders.readValue(st);
                double rtder = st.readDouble();
                coloredScale.addThreshold(new ThresholdEntry(rtval, rtder));
            }
            
            for (int i = 0; i < cbColorEntries; i++) {
                double cor = st.readDouble();
                ColorRef col = RecordDataReaders.readColor(st);
                coloredScale.addColorEntry(new ColorEntry(cor, col));
            }
            
            coloredScale.setStopIfTrueFlag(fStopIfTrue);
            coloredScale.setFormula1(bs);
            coloredScale.setFormula2(cs);
            coloredScale.setFormula3(ds);
        } else if (condFormatter.getType() == 1) {
            DataBarFormat dataBar = (DataBarFormat) condFormatter;
            dataBar.setFormatIndex(xfindex);
            
            // After 3 reserved bytes come a flag byte (bit 0 right-to-left, bit 1 show value), the
            // minimum and maximum length bytes, a color, and the low and high threshold values, in
            // that order.
            st.skip(3); // Reserved
            
            int dwFlags = st.readByte();
            boolean rightToLeft = ((dwFlags & 0x01) >> 0) == 0x01;
            boolean showValue = ((dwFlags & 0x02) >> 1) == 0x01;
            int minLength = st.readByte();
            int maxLength = st.readByte();
            ColorRef col = RecordDataReaders.readColor(st);

            com.tf.cvcalc.doc.ThresholdValue valLow = RecordDataReaders.readValue(st);
            com.tf.cvcalc.doc.ThresholdValue valHigh = RecordDataReaders.readValue(st);
            
            dataBar.setRightToLeft(rightToLeft);
            dataBar.setShowValue(showValue);
            dataBar.setMinLength(minLength);
            dataBar.setMaxLength(maxLength);
            dataBar.setColor(col);
            dataBar.setLowValue(valLow);
            dataBar.setHighValue(valHigh);
            
            dataBar.setStopIfTrueFlag(fStopIfTrue);
            dataBar.setFormula1(bs);
            dataBar.setFormula2(cs);
            dataBar.setFormula3(ds);
        } else if (condFormatter.getType() == 4) {
            FilterFormat filter = (FilterFormat) condFormatter;
            
            // The layout is a 16-bit filter type, one reserved byte, a flag byte (bit 0 string
            // filter, bit 1 above) and a 16-bit filter value. Unlike the other kinds, no formula
            // bytes are stored on a filter.
            int iFlterTp = st.readUShort();
            st.skip(1); // Reserved
            int flags = st.readByte();
            boolean fStFilter = (flags & 0x01) == 0x01;
            boolean fAbove = ((flags & 0x02) >> 1) == 0x01;
            int stFilter = st.readUShort();
            
            filter.setFormatIndex(xfindex);
            filter.setStringFilter(fStFilter);
            filter.setAbove(fAbove);
            filter.setFilterValue(stFilter);
        } else if (condFormatter.getType() == 3) {
            IconSetFormat iconSet = (IconSetFormat) condFormatter;
            
            st.skip(3); // Reserved
            
            int itemCount = st.readByte();
            int iconSetType = st.readByte();
            // Bit 0 is icon-only and bit 2 is reverse. Each of the itemCount items is a threshold
            // value, one byte whose bit 0 becomes the TextFilterItem flag, and 4 reserved bytes.
            int flags = st.readByte();
            boolean iconOnly = (flags & 0x01) == 0x01;
            boolean reverse = ((flags & 0x04) >> 2) == 0x01;
            
            iconSet.setIconSet(iconSetType);
            iconSet.setIconOnly(iconOnly);
            iconSet.setReverse(reverse);
            
            for (int i = 0; i < itemCount; i++) {
                com.tf.cvcalc.doc.ThresholdValue valMin = RecordDataReaders.readValue(st);
                boolean ftxt = (st.readByte() & 0x01) == 0x01;
                st.skip(4); // Reserved
                iconSet.addItem(new TextFilterItem(valMin, ftxt));
            }
            
            iconSet.setStopIfTrueFlag(fStopIfTrue);
            iconSet.setFormula1(bs);
            iconSet.setFormula2(cs);
            iconSet.setFormula3(ds);
        }
    }
    
    /**
     * Asks the superclass first and uses the codes below only when it returns null; a code it does
     * not know that is also outside 3 to 6 yields null.
     */
    protected com.tf.cvcalc.doc.ConditionalFormat createObject(int dwCfType) {
        com.tf.cvcalc.doc.ConditionalFormat object = super.createObject(dwCfType);
        if (object != null) {
            return object;
        }
        
        if (dwCfType == 3) { // color scale
            return new ColorScaleFormat(workbook);
        } else if (dwCfType == 4) { // data bar
            return new DataBarFormat(workbook);
        } else if (dwCfType == 5) { // filter
            return new FilterFormat(workbook);
        } else if (dwCfType == 6) { // icon set
            return new IconSetFormat(workbook);
        }
        
        return null;
    }
}
