package com.tf.cvcalc.doc.formula;

import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.util.LittleEndianByteArrayInputStream;

/**
 * The model's formula token form: BIFF8 parsed expressions as a FORMULA record holds them, a
 * 2-byte token length (cce), the tokens (rgce), then the data of array constants. Operand
 * tokens carry their class in bits 5-6, so their base id is taken from the low five bits.
 */
public final class PtgTypes {

    public static final int REF_3D = 0x3A, AREA_3D = 0x3B, REF_ERR_3D = 0x3C, AREA_ERR_3D = 0x3D;

    private PtgTypes() {
    }

    /** The token id without its operand class (tRefV 0x44 gives tRef 0x24). */
    public static int baseOf(byte ptg) {
        // Work on the unsigned value so ids from 0x80 up do not turn negative.
        int p = ptg & 0xFF;
        // Ids below 0x20 carry no class bits and are kept as they are. Operand ids keep their low
        // five bits and are mapped back into the 0x20 range: tRef3dV 0x5A gives 0x1A | 0x20 =
        // 0x3A.
        return p < 0x20 ? p : (p & 0x1F) | 0x20;
    }

    public static boolean isRef3d(byte ptg) {
        return baseOf(ptg) == REF_3D;
    }

    public static boolean isArea3d(byte ptg) {
        return baseOf(ptg) == AREA_3D;
    }

    public static boolean isRefErr3d(byte ptg) {
        return baseOf(ptg) == REF_ERR_3D;
    }

    public static boolean isAreaErr3d(byte ptg) {
        return baseOf(ptg) == AREA_ERR_3D;
    }

    /** Reads the tokens of a formula in the model's form. */
    public static Ptg[] toPtgs(byte[] formula) throws FormulaException {
        // At least the two-byte token length must be present.
        if (formula == null || formula.length < 2) {
            throw new FormulaException("No formula tokens");
        }
        try {
            // The length counts only the token bytes. Any array-constant data that follows is read
            // from the same stream after the tokens.
            return Ptg.readTokens(LittleEndian.getUShort(formula, 0),
                    new LittleEndianByteArrayInputStream(formula, 2));
        } catch (RuntimeException e) {
            // Parsing failures from the token reader surface as the checked FormulaException, with
            // the cause kept.
            throw new FormulaException("Bad formula tokens: " + e.getMessage(), e);
        }
    }

    /** Writes tokens in the model's form. */
    public static byte[] toBytes(Ptg[] ptgs) {
        // The buffer holds the 2-byte length, the tokens and the array-constant data.
        byte[] formula = new byte[2 + Ptg.getEncodedSize(ptgs)];
        // The stored length leaves out the array-constant data, as in a FORMULA record.
        LittleEndian.putUShort(formula, 0, Ptg.getEncodedSizeWithoutArrayData(ptgs));
        Ptg.serializePtgs(ptgs, formula, 2);
        return formula;
    }
}
