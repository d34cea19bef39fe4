package com.tf.cvcalc.base.format;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * Date serial numbers: the days since the epoch of the workbook's date system plus the time
 * as a fraction of a day. In the 1900 system serial 1 is 1900-01-01 and serial 60 is the
 * 1900-02-29 that never was (kept so the serials of spreadsheets agree); in the 1904 system
 * serial 0 is 1904-01-01.
 */
public final class DateUtil {

    public static final int DATE_1900 = 0;
    public static final int DATE_1904 = 1;

    /** The epoch day of 1899-12-30 and of 1904-01-01. */
    private static final long EPOCH_1900 = LocalDate.of(1899, 12, 30).toEpochDay();
    private static final long EPOCH_1904 = LocalDate.of(1904, 1, 1).toEpochDay();
    /** The serial of 9999-12-31 in each system, the last date shown. */
    private static final int MAX_1900 = 2958465;
    private static final int MAX_1904 = 2957003;

    private DateUtil() {
    }

    /** Whether the serial number is a date the system can show (0 up to 9999-12-31). */
    public static boolean isDate(int dateSystem, double serial) {
        // The bound is the day after the last serial, so times during 9999-12-31 still count as
        // dates.
        return serial >= 0 && serial < (dateSystem == DATE_1904 ? MAX_1904 : MAX_1900) + 1;
    }

    /** The serial number of the date (year, month 1–12, day). */
    public static double toSerial(int dateSystem, int year, int month, int day) {
        // Months and days outside their ranges roll over instead of throwing: month 13 is January
        // of the next year, and day 0 is the last day of the month before.
        long epochDay = LocalDate.of(year, 1, 1).plusMonths(month - 1).plusDays(day - 1)
                .toEpochDay();
        if (dateSystem == DATE_1904) {
            return epochDay - EPOCH_1904;
        }
        long serial = epochDay - EPOCH_1900;
        // Serials below 61 move down one day so that 60 stays free for the phantom 1900-02-29.
        // 1900-01-01 is 2 days past 1899-12-30 and gets serial 1; 1900-03-01 is 61 days past it
        // and keeps 61.
        return serial < 61 ? serial - 1 : serial;
    }

    /** The serial number of the calendar's date and time of day, read from its fields. */
    public static double toSerial(int dateSystem, Calendar calendar) {
        // Calendar months count from 0.
        return toSerial(dateSystem, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH))
                + toTimeSerial(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
    }

    /** The fraction of a day of the time. */
    public static double toTimeSerial(int hour, int minute, int second, int millisecond) {
        // The sum fits an int, since the largest time, 23:59:59.999, is 86,399,999 ms. 12:00 gives
        // 0.5.
        return (((hour * 60 + minute) * 60 + second) * 1000 + millisecond) / 86400000.0;
    }

    /**
     * The date of the serial's whole days as {day of week (0 Sunday), year, month, day}; serial 0
     * of the 1900 system is 1900-01-00 and 60 is 1900-02-29.
     * @throws FormatException when the serial is no date of the system
     */
    public static int[] toDateParts(int dateSystem, double serial) throws FormatException {
        if (!isDate(dateSystem, serial)) {
            throw new FormatException("Not a date serial: " + serial);
        }
        return dateParts(dateSystem, (long) Math.floor(serial));
    }

    /** The date parts of a whole-day serial already checked to be in range. */
    static int[] dateParts(int dateSystem, long days) {
        // 1462 is the 1900 serial of 1904-01-01, so both systems count weekdays from the same day.
        // Serials before 61 include the phantom leap day, so they fall one weekday earlier than
        // the real calendar. Serial 61, 1900-03-01, gives (61 + 6) % 7 = 4, Thursday.
        int weekday = (int) ((days + (dateSystem == DATE_1904 ? 1462 : 0) + 6) % 7);
        LocalDate date;
        if (dateSystem == DATE_1904) {
            date = LocalDate.ofEpochDay(EPOCH_1904 + days);
        } else if (days == 0) {
            return new int[] { weekday, 1900, 1, 0 };
        } else if (days == 60) {
            return new int[] { weekday, 1900, 2, 29 };
        } else {
            // This undoes the shift of toSerial below serial 60: serial 1 is EPOCH_1900 + 2, which
            // is 1900-01-01.
            date = LocalDate.ofEpochDay(EPOCH_1900 + days + (days < 60 ? 1 : 0));
        }
        return new int[] { weekday, date.getYear(), date.getMonthValue(), date.getDayOfMonth() };
    }

    /** The time of day of the serial, rounded to the second, as {hour, minute, second}. */
    public static int[] toTimeParts(double serial) {
        // The modulo turns a time that rounds up to midnight, such as 23:59:59.6, into 0:00:00;
        // the day does not move on.
        long seconds = Math.round((serial - Math.floor(serial)) * 86400) % 86400;
        return new int[] { (int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60) };
    }

    /**
     * The serial as a calendar in the default time zone, to the millisecond; 1900-02-29 falls
     * on 1900-03-01.
     * @throws FormatException when the serial is no date of the system
     */
    public static Calendar toDate(int dateSystem, double serial) throws FormatException {
        int[] date = toDateParts(dateSystem, serial);
        long millis = Math.round((serial - Math.floor(serial)) * 86400000.0);
        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes the time fields, so only the added milliseconds set the time. The
        // lenient calendar turns day 0 into 1899-12-31 and 1900-02-29 into 1900-03-01.
        calendar.clear();
        calendar.set(date[1], date[2] - 1, date[3]);
        calendar.add(Calendar.MILLISECOND, (int) millis);
        return calendar;
    }
}
