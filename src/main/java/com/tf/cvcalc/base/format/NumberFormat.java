package com.tf.cvcalc.base.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * A number format of the workbook: its id in the workbook's number-format table and its
 * format code, which {@link #format} renders numbers with.
 */
public class NumberFormat {

    private int id;
    /**
     * A new format is General at id 0 until apply or the table sets it.
     */
    private String code = "General";
    private FormatCode parsed;

    /** The General format; {@link #apply} gives it another code. */
    public NumberFormat() {
    }

    NumberFormat(int id, String code, FormatCode parsed) {
        this.id = id;
        this.code = code;
        this.parsed = parsed;
    }

    /**
     * Makes this the format of the code.
     * @param resolved the parsed code, as the workbook's number-format table resolves it; null
     *        to parse it here
     */
    public void apply(String code, FormatCode resolved) throws FormatParseException {
        // The code is parsed before either field changes, so a failing parse leaves the format as
        // it was.
        this.parsed = resolved != null ? resolved : FormatCode.parse(code);
        this.code = code;
    }

    /** The id of the format in the workbook's number-format table. */
    public int getFormatId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public String getFormatCode() {
        return code;
    }

    /**
     * Parsed on first use; a failure becomes an unchecked exception because format and
     * isDateFormat declare none.
     */
    private FormatCode parsed() {
        if (parsed == null) {
            try {
                parsed = FormatCode.parse(code);
            } catch (FormatParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return parsed;
    }

    /** Whether the format shows numbers as dates or times. */
    public boolean isDateFormat() {
        return parsed().isDate();
    }

    /**
     * The text a cell with this format shows for the number, with the cell escapes of
     * {@link FormatCode} for padding, fill and colour.
     * @param dateSystem {@link DateUtil#DATE_1900} or {@link DateUtil#DATE_1904}
     */
    public String format(double value, int dateSystem) {
        return parsed().format(value, dateSystem);
    }

    /** The widest text the General format shows in a cell, in characters. */
    private static final int GENERAL_WIDTH = 11;

    /**
     * Formats a number as the General format does.
     * @param fitWidth true to show it as a cell does, in at most 11 characters, rounding or
     *        switching to scientific notation as needed; false to keep every digit
     */
    public static String formatGeneral(double value, boolean fitWidth) {
        // Checked before the sign, so -0.0 also gives "0" and not "-0".
        if (value == 0) {
            return "0";
        }
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "#NUM!";
        }
        double abs = Math.abs(value);
        String sign = value < 0 ? "-" : "";
        if (!fitWidth) {
            // Without fitting, plain digits are used from 1e-10 up to 1e21, and 16-decimal
            // scientific notation outside that range.
            if (abs >= 1e-10 && abs < 1e21) {
                return sign + BigDecimal.valueOf(abs).stripTrailingZeros().toPlainString();
            }
            return sign + scientific(abs, 16);
        }
        // Twelve integer digits no longer fit in 11 characters, so from 1e11 up, and below 1e-5,
        // scientific notation is used.
        if (abs >= 1e11 || abs < 1e-5) {
            return sign + scientific(abs, 5);
        }
        // One character is kept for the point: 123.456789012 has 3 integer digits, so 7 decimals,
        // giving 123.4567890 and then 123.456789.
        int intDigits = abs < 1 ? 1 : (int) Math.floor(Math.log10(abs)) + 1;
        int decimals = Math.max(0, GENERAL_WIDTH - 1 - intDigits);
        BigDecimal rounded = BigDecimal.valueOf(abs).setScale(decimals, RoundingMode.HALF_UP);
        if (rounded.signum() == 0) {
            return "0";
        }
        return sign + rounded.stripTrailingZeros().toPlainString();
    }

    /** Scientific notation with at most the given decimals, as 1.23457E+11. */
    private static String scientific(double abs, int decimals) {
        // Locale.ROOT keeps the point as '.' whatever the default locale; 123456789012 with 5
        // decimals gives 1.23457E+11.
        String s = String.format(Locale.ROOT, "%." + decimals + "E", abs);
        int e = s.indexOf('E');
        String mantissa = s.substring(0, e);
        // Zeros are stripped only after a point, so a mantissa without decimals keeps its digits;
        // 1.00000E+11 becomes 1E+11.
        if (mantissa.indexOf('.') >= 0) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }
        return mantissa + s.substring(e);
    }
}
