/*
 * Parses a number format code into sections of tokens and turns a double into the text a cell
 * shows. parse scans the code one character or keyword at a time, splits it into sections at each
 * ';', and turns quotes, escapes, brackets and keywords into tokens. classify then gives each
 * section its kind and, for numbers, fractions and dates, sorts the tokens into layout lists and
 * marks the tokens that only show their own text. format picks a section by its conditions or by
 * the value's sign, writes the colour escape, and hands the value to formatNumber, formatFraction
 * or formatDate, or shows the tokens as General and literal text. The sections are filled only by
 * parse.
 */
package com.tf.cvcalc.base.format;

import com.tf.cvcalc.base.filter.ColorTables;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed number format code and the text it shows a number as. A code has up to four
 * sections (positive; negative; zero; text), each with an optional [colour] and [condition];
 * a section shows General, digits (0 # ?, thousands separators and scaling commas, percent,
 * scientific notation, fractions), a date or time (y m d h s AM/PM, elapsed [h] [m] [s]) or
 * only literal text ("quoted", \escaped).
 * <p>
 * The shown text carries the cell escapes of the sheet's cell characters, each opened by
 * U+FFFF: {@code _} and a character for the space as wide as that character ({@code _x} in
 * the code), {@code *} and the character that fills the cell ({@code *x}), {@code c} and the
 * colour's RGB as two characters (high 16 bits, low 16 bits).
 */
public final class FormatCode {

    /** Starts an escape sequence of the shown text. */
    public static final char ESCAPE = '\uFFFF';

    /**
     * Indexed by month minus 1; formatDate cuts a name to three letters for mmm and to one for
     * mmmmm.
     */
    private static final String[] MONTHS = { "January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November", "December" };
    /**
     * Indexed by the weekday that DateUtil.dateParts answers, 0 being Sunday.
     */
    private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday" };
    /**
     * Matched against the lower-cased bracket text, so [Red] and [RED] both give the entry at the
     * same index of COLOR_VALUES.
     */
    private static final String[] COLOR_NAMES = { "black", "blue", "cyan", "green", "magenta",
            "red", "white", "yellow" };
    private static final int[] COLOR_VALUES = { 0x000000, 0x0000FF, 0x00FFFF, 0x00FF00,
            0xFF00FF, 0xFF0000, 0xFFFFFF, 0xFFFF00 };
    /** What a cell shows for a date it cannot show. */
    private static final String NO_DATE = "###########";

    /**
     * Set by classify from the tokens a section holds; a TEXT section is never put in the list
     * that format chooses from.
     */
    private enum Kind { GENERAL, NUMBER, FRACTION, DATE, TEXT, LITERAL }

    /** A token: its type, the text of a literal or the letter of a placeholder, a count. */
    private static final class Token {
        /**
         * The type is fixed, but later passes rewrite text and count: layoutDate renames minute
         * tokens and merges points into SUBSEC tokens, and layoutDigit and classify reuse count as
         * a role mark.
         */
        final char type;
        String text;
        /**
         * For date letters and elapsed tokens this is the run length ("yyyy" gives 4), for SUBSEC
         * it is the digit count, and for commas 2 marks grouping and 1 marks scaling; -1 on any
         * token means it shows its own text.
         */
        int count;

        Token(char type, String text, int count) {
            this.type = type;
            this.text = text;
            this.count = count;
        }
    }

    // token types
    private static final char LIT = 'L';
    private static final char PAD = '_';
    private static final char FILL = '*';
    private static final char GEN = 'G';
    private static final char AT = '@';
    /**
     * Stands for each of 0, # and ?; the character is kept in text because pad and placeLeft
     * decide by it what an empty placeholder shows.
     */
    private static final char PH = '0';
    private static final char DOT = '.';
    private static final char COMMA = ',';
    private static final char PERCENT = '%';
    private static final char EXP = 'E';
    private static final char SLASH = '/';
    /**
     * The digits 1 to 9 outside quotes; they serve as a fixed fraction denominator, and anywhere
     * else classify makes them show themselves.
     */
    private static final char DIGIT = '9';
    private static final char DATE = 'D';
    private static final char AMPM = 'A';
    private static final char ELAPSED = '[';
    /**
     * Made only by layoutDate, from a point that follows seconds and the 0 placeholders after it.
     */
    private static final char SUBSEC = 'S';

    private static final class Section {
        final List<Token> tokens = new ArrayList<>();
        Kind kind;
        /**
         * -1 when the section has no colour bracket, otherwise the 24-bit RGB that format writes
         * as a colour escape.
         */
        int color = -1;
        /**
         * Null when the section has no condition bracket; otherwise one of the six operators that
         * bracket accepts.
         */
        String op;
        double operand;
        // number layout
        boolean grouping;
        /**
         * The number of scaling commas; decimal divides the value by 1000 for each one.
         */
        int scale;
        /**
         * The number of percent signs; decimal multiplies the value by 100 for each one.
         */
        int percent;
        final List<Token> intPh = new ArrayList<>();
        final List<Token> decPh = new ArrayList<>();
        final List<Token> expPh = new ArrayList<>();
        final List<Token> numPh = new ArrayList<>();
        final List<Token> denPh = new ArrayList<>();
        /**
         * The single point, exponent and fraction bar that act as such; classify makes any other
         * token of those types show as text.
         */
        Token dot;
        Token exp;
        Token slash;
        // date layout
        boolean twelveHour;
        /**
         * The number of fraction-of-second digits, 0 to 3; formatDate rounds the value to this
         * unit.
         */
        int subsecDigits;

        boolean matches(double v) {
            // op only ever holds one of the six operators that bracket's pattern accepts, so the
            // default branch stands for "<>".
            switch (op) {
                case "<": return v < operand;
                case "<=": return v <= operand;
                case ">": return v > operand;
                case ">=": return v >= operand;
                case "=": return v == operand;
                default: return v != operand;
            }
        }
    }

    private final List<Section> sections = new ArrayList<>();
    private Section textSection;

    private FormatCode() {
    }

    // ================================================================ parsing

    /** Parses a format code. */
    public static FormatCode parse(String code) throws FormatParseException {
        // An empty code is handled as the code General, so every parse yields at least one
        // section.
        if (code.isEmpty()) {
            code = "General";
        }
        FormatCode format = new FormatCode();
        List<Section> all = new ArrayList<>();
        Section section = new Section();
        int i = 0;
        int n = code.length();
        // Each branch moves i past what it read, so the loop ends once the code is used up.
        while (i < n) {
            char c = code.charAt(i);
            switch (c) {
                case ';':
                    all.add(section);
                    section = new Section();
                    i++;
                    break;
                // No escape is possible inside quotes: the text up to the next quote becomes a
                // literal and both quotes are dropped.
                case '"': {
                    int end = code.indexOf('"', i + 1);
                    if (end < 0) {
                        throw new FormatParseException("Unclosed quote in " + code);
                    }
                    literal(section, code.substring(i + 1, end));
                    i = end + 1;
                    break;
                }
                // Each of these three takes the next character as it is; a backslash makes it
                // literal text, an underscore a pad of that character's width and a star a fill.
                case '\\':
                case '_':
                case '*':
                    if (i + 1 >= n) {
                        throw new FormatParseException("Missing character after " + c);
                    }
                    if (c == '\\') {
                        literal(section, String.valueOf(code.charAt(i + 1)));
                    } else {
                        section.tokens.add(new Token(c == '_' ? PAD : FILL,
                                String.valueOf(code.charAt(i + 1)), 0));
                    }
                    i += 2;
                    break;
                case '[': {
                    // A bracket is read as a whole, so a ';' inside it does not split the section.
                    int end = code.indexOf(']', i);
                    if (end < 0) {
                        throw new FormatParseException("Unclosed bracket in " + code);
                    }
                    bracket(section, code.substring(i + 1, end));
                    i = end + 1;
                    break;
                }
                default:
                    // Everything else is a keyword, a date letter, a placeholder or a single
                    // literal character.
                    i = plain(section, code, i);
            }
        }
        all.add(section);
        // For example, "0;-0;;@" gives four sections, the third empty and the fourth for text; a
        // fifth ';' section is refused.
        if (all.size() > 4) {
            throw new FormatParseException("More than four sections in " + code);
        }
        for (int k = 0; k < all.size(); k++) {
            Section s = all.get(k);
            classify(s);
            // Any section with @ and the fourth section in any case are kept out of the numeric
            // list, so "0;@" leaves a single numeric section, which format then uses for negative
            // numbers too, with a minus sign.
            if (s.kind == Kind.TEXT || k == 3) {
                format.textSection = s;
            } else {
                format.sections.add(s);
            }
        }
        return format;
    }

    private static void literal(Section s, String text) {
        // Adjacent literal pieces merge into one LIT token, so "ab"\c shows as the one text "abc".
        int last = s.tokens.size() - 1;
        if (last >= 0 && s.tokens.get(last).type == LIT) {
            s.tokens.get(last).text += text;
        } else {
            s.tokens.add(new Token(LIT, text, 0));
        }
    }

    private static void bracket(Section s, String content) throws FormatParseException {
        String lower = content.toLowerCase();
        // Elapsed time such as [hh] becomes one token with the letter and the run length, here "h"
        // and 2.
        if (lower.matches("h+|m+|s+")) {
            s.tokens.add(new Token(ELAPSED, lower.substring(0, 1), lower.length()));
        } else if (lower.startsWith("$")) {
            // Only the text between $ and the first '-' is shown, as a literal.
            int dash = content.indexOf('-');
            literal(s, content.substring(1, dash < 0 ? content.length() : dash));
        } else if (lower.matches("(<=|>=|<>|<|>|=)\\s*-?[0-9.]+(e[+-]?[0-9]+)?")) {
            // Two-character operators are told apart by their second character, '=' or '>': for
            // [<=100] start is 2, op is "<=" and the operand is 100.
            int start = lower.length() > 1 && "=>".indexOf(lower.charAt(1)) >= 0 ? 2 : 1;
            s.op = content.substring(0, start);
            s.operand = Double.parseDouble(content.substring(start).trim());
        } else if (lower.startsWith("color")) {
            int index;
            // [Color10] picks the tenth default palette colour, DEFAULT_COLORS[9]; the number must
            // lie from 1 to 56.
            try {
                index = Integer.parseInt(lower.substring(5).trim());
            } catch (NumberFormatException e) {
                throw new FormatParseException("Bad colour [" + content + "]");
            }
            if (index < 1 || index > 56) {
                throw new FormatParseException("Bad colour [" + content + "]");
            }
            s.color = ColorTables.DEFAULT_COLORS[index - 1];
        } else {
            for (int k = 0; k < COLOR_NAMES.length; k++) {
                if (COLOR_NAMES[k].equals(lower)) {
                    s.color = COLOR_VALUES[k];
                    return;
                }
            }
            // other switches (locale, calendar, DBNum) change nothing shown here
        }
    }

    /** Reads an unquoted character or keyword at i; answers the index after it. */
    private static int plain(Section s, String code, int i) {
        char c = code.charAt(i);
        char lower = Character.toLowerCase(c);
        // Keywords are matched without regard to case and ahead of single letters, so "General" is
        // never read as the date letters in it, or as an exponent.
        if (code.regionMatches(true, i, "General", 0, 7)) {
            s.tokens.add(new Token(GEN, null, 0));
            return i + 7;
        }
        if (code.regionMatches(true, i, "AM/PM", 0, 5)) {
            s.tokens.add(new Token(AMPM, code.substring(i, i + 5), 0));
            return i + 5;
        }
        if (code.regionMatches(true, i, "A/P", 0, 3)) {
            s.tokens.add(new Token(AMPM, code.substring(i, i + 3), 0));
            return i + 3;
        }
        // A run of the same date letter, in any case, makes one token: "YYyy" gives letter y with
        // count 4.
        if ("ymdhs".indexOf(lower) >= 0) {
            int end = i;
            while (end < code.length() && Character.toLowerCase(code.charAt(end)) == lower) {
                end++;
            }
            s.tokens.add(new Token(DATE, String.valueOf(lower), end - i));
            return end;
        }
        // E or e counts as an exponent only when a sign follows; the token's text keeps both
        // characters, such as "E+".
        if ((c == 'E' || c == 'e') && i + 1 < code.length()
                && (code.charAt(i + 1) == '+' || code.charAt(i + 1) == '-')) {
            s.tokens.add(new Token(EXP, code.substring(i, i + 2), 0));
            return i + 2;
        }
        switch (c) {
            case '0':
            case '#':
            case '?':
                s.tokens.add(new Token(PH, String.valueOf(c), 0));
                break;
            case '.':
                s.tokens.add(new Token(DOT, ".", 0));
                break;
            case ',':
                s.tokens.add(new Token(COMMA, ",", 0));
                break;
            case '%':
                s.tokens.add(new Token(PERCENT, "%", 0));
                break;
            case '/':
                s.tokens.add(new Token(SLASH, "/", 0));
                break;
            case '@':
                s.tokens.add(new Token(AT, null, 0));
                break;
            default:
                // Other characters become single literal characters, which literal merges with any
                // text before them.
                if (c >= '1' && c <= '9') {
                    s.tokens.add(new Token(DIGIT, String.valueOf(c), 0));
                } else {
                    literal(s, String.valueOf(c));
                }
        }
        return i + 1;
    }

    private static boolean has(Section s, char type) {
        for (Token t : s.tokens) {
            if (t.type == type) {
                return true;
            }
        }
        return false;
    }

    /** Decides the kind of the section and lays out its placeholders. */
    private static void classify(Section s) {
        // The checks run in this order, so a date letter wins over @, @ over General, and General
        // over digit placeholders; a section with none of them shows only its literal text.
        if (has(s, DATE) || has(s, AMPM) || has(s, ELAPSED)) {
            s.kind = Kind.DATE;
            layoutDate(s);
        } else if (has(s, AT)) {
            s.kind = Kind.TEXT;
        } else if (has(s, GEN)) {
            s.kind = Kind.GENERAL;
        } else if (has(s, PH)) {
            layoutNumber(s);
        } else {
            s.kind = Kind.LITERAL;
        }
        // the tokens that stand for no digit, point or separator here show themselves
        boolean number = s.kind == Kind.NUMBER || s.kind == Kind.FRACTION;
        // Tokens that play no part in the layout are marked with count -1 so appendLiteral shows
        // them: an extra point, bar or exponent, a digit that is no fixed denominator, a comma
        // that is not in a number or was never laid out, and a placeholder or percent sign outside
        // a number.
        for (Token t : s.tokens) {
            if (t.type == DOT && t != s.dot || t.type == SLASH && t != s.slash
                    || t.type == EXP && t != s.exp || t.type == DIGIT && !s.denPh.contains(t)
                    || t.type == COMMA && (!number || t.count == 0)
                    || (t.type == PERCENT || t.type == PH) && !number) {
                t.count = -1;
            }
        }
    }

    private static void layoutDate(Section s) {
        Token previous = null;
        for (int k = 0; k < s.tokens.size(); k++) {
            Token t = s.tokens.get(k);
            // Any AM/PM or A/P token switches every hour of the section to the 12-hour clock.
            if (t.type == AMPM) {
                s.twelveHour = true;
            } else if (t.type == DATE && t.text.equals("m") && t.count <= 2
                    && (previous != null && previous.text.equals("h") || nextIsSecond(s, k))) {
                t.text = "n"; // minutes
            } else if (t.type == DOT && previous != null && previous.text.equals("s")) {
                int digits = 0;
                while (k + 1 + digits < s.tokens.size()
                        && s.tokens.get(k + 1 + digits).type == PH
                        && s.tokens.get(k + 1 + digits).text.equals("0")) {
                    digits++;
                }
                if (digits > 0) {
                    s.subsecDigits = Math.min(digits, 3);
                    s.tokens.set(k, new Token(SUBSEC, null, s.subsecDigits));
                    for (int d = 0; d < digits; d++) {
                        s.tokens.remove(k + 1);
                    }
                }
            }
            // Only date and elapsed tokens count as the previous one, so literals such as ':'
            // between h and mm do not stop the minute check.
            if (t.type == DATE || t.type == ELAPSED) {
                previous = t;
            }
        }
    }

    private static boolean nextIsSecond(Section s, int k) {
        for (int j = k + 1; j < s.tokens.size(); j++) {
            Token t = s.tokens.get(j);
            if (t.type == DATE || t.type == ELAPSED) {
                return t.text.equals("s");
            }
        }
        return false;
    }

    private static void layoutNumber(Section s) {
        List<Token> tokens = s.tokens;
        for (int k = 0; k < tokens.size(); k++) {
            // A bar counts as a fraction only with placeholders directly before it and
            // placeholders or digits directly after it; "# ?/?" gives numerator [?] and
            // denominator [?].
            if (tokens.get(k).type == SLASH) {
                int before = k - 1;
                while (before >= 0 && tokens.get(before).type == PH) {
                    before--;
                }
                int after = k + 1;
                while (after < tokens.size() && (tokens.get(after).type == PH
                        || tokens.get(after).type == DIGIT)) {
                    after++;
                }
                if (before < k - 1 && after > k + 1) {
                    s.kind = Kind.FRACTION;
                    s.slash = tokens.get(k);
                    s.numPh.addAll(tokens.subList(before + 1, k));
                    s.denPh.addAll(tokens.subList(k + 1, after));
                    // Only the tokens before the numerator are laid out, so in "# ?/?" the #
                    // becomes the whole-number part, and tokens after the denominator stay unlaid
                    // except that percent signs are counted.
                    for (int j = 0; j <= before; j++) {
                        layoutDigit(s, tokens, j);
                    }
                    for (int j = after; j < tokens.size(); j++) {
                        if (tokens.get(j).type == PERCENT) {
                            s.percent++;
                        }
                    }
                    return;
                }
            }
        }
        // With no usable bar, every token of the section takes part in the number layout.
        s.kind = Kind.NUMBER;
        for (int k = 0; k < tokens.size(); k++) {
            layoutDigit(s, tokens, k);
        }
    }

    /** Sorts the placeholder, point, comma, percent or exponent token at k into the layout. */
    private static void layoutDigit(Section s, List<Token> tokens, int k) {
        Token t = tokens.get(k);
        switch (t.type) {
            // A placeholder belongs to the exponent once an exponent was seen, to the decimals
            // once a point was seen, and to the integer part otherwise.
            case PH:
                (s.exp != null ? s.expPh : s.dot != null ? s.decPh : s.intPh).add(t);
                break;
            case DOT:
                if (s.dot == null && s.exp == null) {
                    s.dot = t;
                }
                break;
            case EXP:
                if (s.exp == null && s.kind != Kind.FRACTION) {
                    s.exp = t;
                }
                break;
            case PERCENT:
                s.percent++;
                break;
            case COMMA: {
                // A comma counts as following a digit when it follows a placeholder or a scaling
                // comma, so the commas of "0.0,," both scale and divide by a million.
                boolean afterDigit = k > 0 && (tokens.get(k - 1).type == PH
                        || tokens.get(k - 1).type == COMMA && tokens.get(k - 1).count == 1);
                boolean beforeDigit = k + 1 < tokens.size() && tokens.get(k + 1).type == PH;
                // "#,##0" groups; a comma between integer placeholders but after the point or the
                // exponent does not group.
                if (afterDigit && beforeDigit && s.dot == null && s.exp == null) {
                    s.grouping = true;
                    t.count = 2; // shows nothing: the digits carry the separators
                } else if (afterDigit && s.exp == null) {
                    s.scale++;
                    t.count = 1; // scales by 1000, shows nothing
                } else {
                    t.count = -1;
                }
                break;
            }
            default:
        }
    }

    // ================================================================ formatting

    /** Whether the first section shows a date or a time. */
    public boolean isDate() {
        // Only the first section is looked at, so "0;h:mm" does not count as a date.
        return !sections.isEmpty() && sections.get(0).kind == Kind.DATE;
    }

    /** The text the format shows the number as, with its cell escapes. */
    public String format(double value, int dateSystem) {
        Section section = null;
        boolean absolute = false;
        int k = sections.size();
        // When the first or second section has a condition, the first section that has no
        // condition or whose condition holds is used; "[<0]" or "[<=0]" on a negative value drops
        // the minus sign, as that section is for negatives.
        if (k > 0 && (sections.get(0).op != null || k > 1 && sections.get(1).op != null)) {
            for (Section s : sections) {
                if (s.op == null || s.matches(value)) {
                    section = s;
                    absolute = value < 0 && ("<".equals(s.op) || "<=".equals(s.op))
                            && s.operand <= 0;
                    break;
                }
            }
        } else if (k == 1 || k > 1 && value > 0 || k == 2 && value == 0) {
            section = sections.get(0);
        } else if (k > 1 && value < 0) {
            section = sections.get(1);
            absolute = true;
        } else if (k > 2) {
            section = sections.get(2);
        }
        StringBuilder out = new StringBuilder();
        if (section == null) {
            // No section fits when none of the conditions hold or when every section is a text
            // section ("@"), and the value then shows as General.
            return NumberFormat.formatGeneral(value, true);
        }
        if (section.color >= 0) {
            // The colour rides in two characters: red, 0xFF0000, is written as 0x00FF then 0x0000.
            out.append(ESCAPE).append('c').append((char) (section.color >>> 16))
                    .append((char) (section.color & 0xFFFF));
        }
        // A date section gets the signed value, so a negative value shows NO_DATE rather than a
        // minus sign.
        if (section.kind == Kind.DATE) {
            return formatDate(section, value, dateSystem, out);
        }
        // The position of the minus sign is noted, after any colour escape, so the sign can be
        // removed again.
        int sign = out.length();
        if (value < 0 && !absolute) {
            out.append('-');
        }
        double v = Math.abs(value);
        switch (section.kind) {
            case NUMBER:
                if (!formatNumber(section, v, out) && value < 0 && !absolute) {
                    // With "0.00", -0.001 shows "0.00" rather than "-0.00".
                    out.deleteCharAt(sign); // no sign for what rounds to zero
                }
                break;
            case FRACTION:
                formatFraction(section, v, out);
                break;
            // This covers General and literal-only sections; General shows the magnitude because
            // the sign was written already.
            default:
                for (Token t : section.tokens) {
                    if (t.type == GEN) {
                        out.append(NumberFormat.formatGeneral(v, true));
                    } else {
                        appendLiteral(t, out);
                    }
                }
        }
        return out.toString();
    }

    /** Appends what a literal, padding or fill token shows. */
    private static void appendLiteral(Token t, StringBuilder out) {
        if (t.type == PAD) {
            out.append(ESCAPE).append('_').append(t.text);
        } else if (t.type == FILL) {
            out.append(ESCAPE).append('*').append(t.text);
        } else if (t.type == LIT || t.count == -1) {
            out.append(t.text);
        }
    }

    /** The value as a decimal of at most 15 significant digits, scaled as the section says. */
    private static BigDecimal decimal(Section s, double v) {
        // new BigDecimal(v) is the exact binary value; rounding it to 15 significant digits and
        // moving the point (0.125 shows as 12.5 under "0%", and 1234 as 1.234 under "0,") keeps
        // binary error out of the shown digits.
        BigDecimal d = new BigDecimal(v).round(new MathContext(15, RoundingMode.HALF_UP));
        return d.movePointRight(2 * s.percent - 3 * s.scale);
    }

    /** Appends the number as the section shows it; answers whether it shows a nonzero value. */
    private static boolean formatNumber(Section s, double v, StringBuilder out) {
        BigDecimal d = decimal(s, v);
        int decimals = s.decPh.size();
        int exponent = 0;
        // Zero keeps exponent 0, since its leading digit has no position.
        if (s.exp != null && d.signum() == 0) {
            d = d.setScale(decimals, RoundingMode.HALF_UP);
        } else if (s.exp != null) {
            int intSlots = Math.max(1, s.intPh.size());
            // The position of the leading digit, which trailing zeros do not change: 12345 gives 4
            // and 0.100000000000000 gives -1.
            int magnitude = d.precision() - d.scale() - 1;
            boolean engineering = intSlots > 1 && s.intPh.get(0).text.equals("#");
            int step = engineering ? intSlots : 1;
            // "0.00E+00" takes the exponent at the leading digit, so 12345 shows "1.23E+04";
            // "##0.0E+0" steps the exponent in multiples of three, 12345 giving exponent 3 and
            // mantissa 12.3.
            exponent = engineering ? Math.floorDiv(magnitude, intSlots) * intSlots
                    : magnitude - (intSlots - 1);
            BigDecimal mantissa = d.movePointLeft(exponent).setScale(decimals, RoundingMode.HALF_UP);
            // Rounding can carry into one more digit: 9.996 under "0.00E+00" gives mantissa 10.00,
            // so the exponent grows by one and the result is "1.00E+01".
            if (mantissa.compareTo(BigDecimal.TEN.pow(intSlots)) >= 0) {
                exponent += step;
                mantissa = d.movePointLeft(exponent).setScale(decimals, RoundingMode.HALF_UP);
            }
            d = mantissa;
        } else {
            d = d.setScale(decimals, RoundingMode.HALF_UP);
        }
        String intDigits = d.toBigInteger().toString();
        if (intDigits.equals("0")) {
            // A zero integer part has no digits, so "0.00" pads it to "0.50" while "#.00" shows
            // ".50".
            intDigits = "";
        }
        // The decimal digits are the fraction part shifted into an integer and padded on the left:
        // 1.05 with two decimals gives "05".
        String decDigits = d.remainder(BigDecimal.ONE).movePointRight(decimals).abs()
                .setScale(0, RoundingMode.DOWN).toPlainString();
        while (decDigits.length() < decimals) {
            decDigits = "0" + decDigits;
        }
        String[] intText = placeRight(s.intPh, intDigits, s.grouping);
        String[] decText = placeLeft(s.decPh, decDigits, true);
        // The exponent's digits are placed right-aligned, so exponent 4 shows as "04" in "00".
        String[] expText = placeRight(s.expPh, String.valueOf(Math.abs(exponent)), false);
        for (Token t : s.tokens) {
            if (t.type == PH) {
                int i = s.intPh.indexOf(t);
                if (i >= 0) {
                    out.append(intText[i]);
                } else if ((i = s.decPh.indexOf(t)) >= 0) {
                    out.append(decText[i]);
                } else {
                    out.append(expText[s.expPh.indexOf(t)]);
                }
            } else if (t == s.dot) {
                // With no integer placeholders the integer digits still show, before the point:
                // 12.5 under ".00" shows "12.50".
                if (s.intPh.isEmpty()) {
                    out.append(intDigits);
                }
                out.append('.');
            } else if (t == s.exp) {
                out.append(t.text.charAt(0));
                // A negative exponent always shows '-'; a non-negative one shows '+' only under
                // "E+".
                out.append(exponent < 0 ? "-" : t.text.charAt(1) == '+' ? "+" : "");
            } else if (t.type == PERCENT) {
                out.append('%');
            } else {
                appendLiteral(t, out);
            }
        }
        return d.signum() != 0;
    }

    /** What each placeholder shows of the digits, right-aligned; extra digits go to the first. */
    private static String[] placeRight(List<Token> placeholders, String digits, boolean grouping) {
        int n = placeholders.size();
        String[] text = new String[n];
        int d = digits.length() - 1;
        for (int i = n - 1; i >= 0; i--) {
            // Digits are dealt out from the right, one to each placeholder; placeholders left over
            // show their pad, and any surplus digits go in front of the first: 12345 in "00" gives
            // "1234" and "5".
            text[i] = d >= 0 ? String.valueOf(digits.charAt(d--)) : pad(placeholders.get(i));
        }
        if (d >= 0 && n > 0) {
            text[0] = digits.substring(0, d + 1) + text[0];
        }
        // Commas are set before every third character counted from the right across all
        // placeholders, and never before a space: "#,##0" shows 1234567 as "1,234,567".
        if (grouping) {
            int right = 0;
            for (int i = n - 1; i >= 0; i--) {
                StringBuilder b = new StringBuilder();
                for (int j = text[i].length() - 1; j >= 0; j--) {
                    char c = text[i].charAt(j);
                    if (right > 0 && right % 3 == 0 && Character.isDigit(c)) {
                        b.append(',');
                    }
                    b.append(c);
                    right++;
                }
                text[i] = b.reverse().toString();
            }
        }
        return text;
    }

    /**
     * What each placeholder shows of the digits, left-aligned; when trimming, the trailing zeros
     * of # and ? placeholders show as those placeholders show no digit.
     */
    private static String[] placeLeft(List<Token> placeholders, String digits, boolean trim) {
        int n = placeholders.size();
        String[] text = new String[n];
        boolean trailing = trim;
        for (int i = n - 1; i >= 0; i--) {
            Token p = placeholders.get(i);
            // 1.5 under "0.0#" has digits "50"; the trailing 0 falls under # and shows nothing,
            // giving "1.5", and under "0.0?" it shows "1.5 ". A 0 placeholder or the first nonzero
            // digit ends the trimming.
            if (i >= digits.length() || trailing && digits.charAt(i) == '0'
                    && !p.text.equals("0")) {
                text[i] = pad(p);
            } else {
                text[i] = String.valueOf(digits.charAt(i));
                trailing = false;
            }
        }
        return text;
    }

    /** What a placeholder shows without a digit: 0 a zero, ? a space, # nothing. */
    private static String pad(Token placeholder) {
        switch (placeholder.text) {
            case "0": return "0";
            case "?": return " ";
            default: return "";
        }
    }

    private static void formatFraction(Section s, double v, StringBuilder out) {
        // The fraction is taken of the percent-scaled value; without whole-number placeholders the
        // whole value goes into an improper fraction.
        v = decimal(s, v).doubleValue();
        boolean whole = !s.intPh.isEmpty();
        long integer = whole ? (long) Math.floor(v) : 0;
        double fraction = v - integer;
        long numerator;
        long denominator;
        // A fixed denominator is the text of its tokens joined: "?/10" has a digit token and a 0
        // placeholder, which join to 10, and the numerator is rounded to tenths.
        boolean fixed = s.denPh.get(0).type == DIGIT;
        if (fixed) {
            StringBuilder fixedDen = new StringBuilder();
            for (Token t : s.denPh) {
                fixedDen.append(t.text);
            }
            denominator = Long.parseLong(fixedDen.toString());
            numerator = Math.round(fraction * denominator);
        } else {
            // Every denominator up to the largest the placeholders can show, 99 for two, is tried;
            // a larger denominator wins only when its error is smaller by more than 1e-12, so
            // 0.333 under "?/?" shows 1/3.
            long maxDen = (long) Math.pow(10, s.denPh.size()) - 1;
            numerator = 0;
            denominator = 1;
            double best = Double.MAX_VALUE;
            for (long den = 1; den <= maxDen; den++) {
                long num = Math.round(fraction * den);
                double error = Math.abs(fraction - (double) num / den);
                if (error < best - 1e-12) {
                    best = error;
                    numerator = num;
                    denominator = den;
                }
            }
        }
        // Rounding can fill the fraction, as 0.999 under "?/?" gives 1/1; with a whole-number part
        // this carries into the integer.
        if (whole && numerator == denominator) {
            integer++;
            numerator = 0;
        }
        // A zero integer shows nothing when a fraction follows, so 0.5 under "# ?/?" shows " 1/2";
        // only a value of zero shows "0".
        String intDigits = integer == 0 ? (numerator == 0 ? "0" : "") : String.valueOf(integer);
        String[] intText = placeRight(s.intPh, intDigits, s.grouping);
        String[] numText = placeRight(s.numPh, String.valueOf(numerator), false);
        String[] denText = fixed ? null : placeLeft(s.denPh, String.valueOf(denominator), false);
        // With a whole-number part and no fraction, the fraction keeps its width in spaces: 3
        // under "# ?/?" shows "3" followed by four spaces.
        boolean blank = whole && numerator == 0;
        for (Token t : s.tokens) {
            int i;
            if ((i = s.intPh.indexOf(t)) >= 0) {
                out.append(intText[i]);
            } else if ((i = s.numPh.indexOf(t)) >= 0) {
                out.append(blank ? spaces(numText[i].length()) : numText[i]);
            } else if (t == s.slash) {
                out.append(blank ? " " : "/");
            } else if ((i = s.denPh.indexOf(t)) >= 0) {
                String text = fixed ? t.text : denText[i];
                out.append(blank ? spaces(text.length()) : text);
            } else if (t.type == PERCENT) {
                out.append('%');
            } else {
                appendLiteral(t, out);
            }
        }
    }

    private static String spaces(int n) {
        return " ".repeat(n);
    }

    private static String formatDate(Section s, double value, int dateSystem,
            StringBuilder out) {
        // Values outside the system's dates, negative ones included, show NO_DATE.
        if (!DateUtil.isDate(dateSystem, value)) {
            return out.append(NO_DATE).toString();
        }
        long unit = (long) Math.pow(10, s.subsecDigits);
        // The value is rounded to the smallest unit shown, so the rounding carries into seconds,
        // minutes and days: without fractional-second digits 0.99999999 shows the next day at
        // 00:00:00.
        long ticks = Math.round(value * 86400 * unit);
        long days = Math.floorDiv(ticks, 86400 * unit);
        long secondsOfDay = ticks / unit - days * 86400;
        int[] date = DateUtil.dateParts(dateSystem, days);
        int hour = (int) (secondsOfDay / 3600);
        for (Token t : s.tokens) {
            if (t.type == DATE) {
                int n = t.count;
                switch (t.text) {
                    case "y":
                        // One or two y letters show the year's last two digits; three or more show
                        // the whole year.
                        out.append(n <= 2 ? two(date[1] % 100) : String.valueOf(date[1]));
                        break;
                    case "m":
                        // One m shows the month number, two pad it, three the short name, five the
                        // initial, and four or six or more the full name.
                        out.append(n == 1 ? String.valueOf(date[2]) : n == 2 ? two(date[2])
                                : n == 3 ? MONTHS[date[2] - 1].substring(0, 3)
                                : n == 5 ? MONTHS[date[2] - 1].substring(0, 1)
                                : MONTHS[date[2] - 1]);
                        break;
                    case "d":
                        out.append(n == 1 ? String.valueOf(date[3]) : n == 2 ? two(date[3])
                                : n == 3 ? DAYS[date[0]].substring(0, 3) : DAYS[date[0]]);
                        break;
                    case "h": {
                        // The 12-hour clock maps 0 to 12 and 13 to 1.
                        int h = s.twelveHour ? (hour + 11) % 12 + 1 : hour;
                        out.append(n == 1 ? String.valueOf(h) : two(h));
                        break;
                    }
                    case "n": {
                        int m = (int) (secondsOfDay / 60 % 60);
                        out.append(n == 1 ? String.valueOf(m) : two(m));
                        break;
                    }
                    // Only s is left here, as a date token's letter is one of y, m, d, h, s or the
                    // n that layoutDate sets.
                    default: {
                        int sec = (int) (secondsOfDay % 60);
                        out.append(n == 1 ? String.valueOf(sec) : two(sec));
                    }
                }
            } else if (t.type == ELAPSED) {
                long total = ticks / unit;
                // Elapsed time counts from serial 0 and is not cut at a day: 1.5 under [h] shows
                // 36, and the count pads with zeros.
                long elapsed = t.text.equals("h") ? total / 3600
                        : t.text.equals("m") ? total / 60 : total;
                String digits = String.valueOf(elapsed);
                out.append("0".repeat(Math.max(0, t.count - digits.length()))).append(digits);
            } else if (t.type == AMPM) {
                boolean pm = hour >= 12;
                // The AM/PM text keeps the letter case of the code, so "am/pm" shows "am" or "pm"
                // and "A/P" shows "A" or "P".
                String text = t.text.length() == 5 ? t.text.substring(pm ? 3 : 0, pm ? 5 : 2)
                        : t.text.substring(pm ? 2 : 0, pm ? 3 : 1);
                out.append(text);
            } else if (t.type == SUBSEC) {
                // The ticks below a whole second, padded to the digit count: with 2 digits, half a
                // second shows ".50".
                String digits = String.valueOf(Math.floorMod(ticks, unit));
                out.append('.').append("0".repeat(t.count - digits.length())).append(digits);
            } else {
                appendLiteral(t, out);
            }
        }
        return out.toString();
    }

    private static String two(int n) {
        // Pads a number below 10 with a leading zero, as for mm, dd, hh and ss.
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
