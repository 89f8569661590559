/*
 * Holds a calendar date and local time together with their UTC and DST offsets in minutes, an
 * integer kind, a double value and optional zone and label text. The constructors fill these
 * fields from a Julian day, from a date plus hours, or from a date alone, and they hand the zone
 * arithmetic to Calendars when a Location is given. toJulianDate turns the fields back into a UT
 * Julian day by removing the UTC offset, and compareTo orders instances by that value. All the
 * static format methods go through formatByCode, which picks a layout from an integer code and can
 * append a UT-offset label.
 */
package app.almanac;

import c.b.b.a.d.n.q;
import app.text.Formatter;
import astro.geo.MathUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ZonedDateTime implements Comparable {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    /**
     * Defaults to -1 when a constructor does not set it; toString prints it after the timestamp.
     */
    public int kind;
    public double value;
    /**
     * Total offset from UTC in minutes, which toJulianDate subtracts to get UT.
     */
    public int utcOffsetMinutes;
    /**
     * Daylight-saving part of the offset, in minutes; the Julian-day constructor leaves it at 0.
     */
    public int dstOffsetMinutes;
    public String timeZone;
    /**
     * toString appends it only when it is a String.
     */
    public Object label;

    public ZonedDateTime(double jd, int kind, double value, Location loc) {
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.kind = -1;
        this.value = 0.0;
        this.utcOffsetMinutes = 0;
        this.dstOffsetMinutes = 0;
        this.timeZone = null;
        this.label = null;
        this.kind = kind;
        this.value = value;
        // A null Location passes a null zone on to Calendars.
        TimeZone tz = loc != null ? loc.zone : null;
        int[] parts = Calendars.julianDayToFields(jd, true, false, tz);
        this.year = parts[0];
        this.month = parts[1];
        this.day = parts[2];
        this.hour = parts[3];
        this.minute = parts[4];
        // Index 7 of the returned fields is the UTC offset in minutes; dstOffsetMinutes is not set
        // here and stays 0.
        this.utcOffsetMinutes = parts[7];
    }

    /**
     * With a location, jd goes to Calendars.fractionToTimeFields with the date; without one it is
     * read as hours of the day (12.5 gives 12:30).
     */
    public ZonedDateTime(int year, int month, int day, double jd, int kind, double value, Location loc) {
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.kind = -1;
        this.value = 0.0;
        this.utcOffsetMinutes = 0;
        this.dstOffsetMinutes = 0;
        this.timeZone = null;
        this.label = null;
        this.year = year;
        this.month = month;
        this.day = day;
        this.kind = kind;
        this.value = value;
        if (loc != null) {
            // From the returned array, indices 3 and 4 give hour and minute, 6 the DST offset and
            // 7 the UTC offset.
            int[] parts = Calendars.fractionToTimeFields(year, month, day, jd, false, false, loc.zone);
            this.hour = parts[3];
            this.minute = parts[4];
            this.dstOffsetMinutes = parts[6];
            this.utcOffsetMinutes = parts[7];
            return;
        }
        // Without a location the time is kept as minutes of the day, clamped to 00:00..23:59
        int minutes = Math.min(Math.max(MathUtil.roundToInt(jd * 60.0), 0), 1439);
        // For example, 23.999 hours rounds to 1440 minutes, is clamped to 1439 and gives 23:59.
        this.hour = minutes / 60;
        this.minute = minutes % 60;
    }

    public ZonedDateTime(int year, int month, int day, int kind, double value, Location loc) {
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.kind = -1;
        this.value = 0.0;
        this.utcOffsetMinutes = 0;
        this.dstOffsetMinutes = 0;
        this.timeZone = null;
        this.label = null;
        this.year = year;
        this.month = month;
        this.day = day;
        this.kind = kind;
        this.value = value;
        // Without a location, hour and minute stay 0 and both offsets stay 0, so the date is
        // taken as midnight UTC.
        if (loc != null) {
            TimeZone zone = loc.zone;
            // Both offsets are sampled at local midnight of the given date.
            Calendar cal = Calendars.createCalendar(year, month, day, 0, 0, 0, zone);
            Date when = cal.getTime();
            this.dstOffsetMinutes = 0;
            if (zone.inDaylightTime(when)) {
                GregorianCalendar gc = new GregorianCalendar(zone);
                gc.setTime(when);
                // The DST offset is in milliseconds; dividing by 60000 gives minutes.
                this.dstOffsetMinutes = gc.get(Calendar.DST_OFFSET) / 60000;
            }
            // TimeZone.getOffset(long) includes daylight saving, so this total already contains
            // dstOffsetMinutes; a UTC+1 zone in summer time gives 120 here and 60 above.
            this.utcOffsetMinutes = zone.getOffset(cal.getTimeInMillis()) / 60000;
        }
    }

    public ZonedDateTime() {
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.kind = -1;
        this.value = 0.0;
        this.utcOffsetMinutes = 0;
        this.dstOffsetMinutes = 0;
        this.timeZone = null;
        this.label = null;
    }

    /**
     * Folding the offset into the minute argument converts local time to UT: 10:00 with an offset
     * of 60 passes hour 10 and minute -60.
     */
    public double toJulianDate() {
        return Calendars.dateToJulianDayUt(this.year, this.month, this.day, this.hour, this.minute - this.utcOffsetMinutes, 0.0);
    }

    public String formatAs(int flags) {
        // The UTC offset is passed as the offset that formatByCode formats when the code's top bit
        // is set.
        return formatByCode(flags, this.year, this.month, this.day, this.hour, this.minute, this.dstOffsetMinutes, this.utcOffsetMinutes);
    }

    /**
     * Orders by UT Julian day, so equal instants held in different zones compare as 0; a null or a
     * non-ZonedDateTime gives 1, and truncating signum yields only -1, 0 or 1.
     */
    @Override
    public int compareTo(Object o) {
        if (o != null && (o instanceof ZonedDateTime)) {
            if (this == o) {
                return 0;
            }
            return (int) Math.signum(toJulianDate() - ((ZonedDateTime) o).toJulianDate());
        }
        return 1;
    }

    @Override
    public String toString() {
        // -536870910 has low bits 2 (date, then time with seconds) and bits 31, 30 and 29 set, so
        // a UT-offset label is appended, with no space before it and false as formatUtOffset's
        // third argument.
        StringBuilder result = new StringBuilder().append(formatAs(-536870910)).append(";").append(this.kind);
        result.append(this.timeZone == null ? "" : Formatter.start(";").append(this.timeZone).toString())
                .append(this.label instanceof String ? Formatter.start(";").append(this.label).toString() : "");
        return result.toString();
    }

    /**
     * Formats a time of day: the date fields are passed as 0 and flags picks the layout, for
     * example 3 for HH:MM.
     */
    public static String formatDate(int flags, int hour, int minute) {
        return formatByCode(flags, 0, 0, 0, hour, minute, 0, 0);
    }

    /**
     * Formats a date only: hour, minute, seconds and offset are all passed as 0.
     */
    public static String formatDateTime(int flags, int year, int month, int day) {
        return formatByCode(flags, year, month, day, 0, 0, 0, 0);
    }

    /**
     * second goes into the seconds slot, which layouts 2, 4 and 6 read.
     */
    public static String formatDateTimeSeconds(int flags, int year, int month, int day, int hour, int minute, int second) {
        return formatByCode(flags, year, month, day, hour, minute, second, 0);
    }

    // The low 29 bits of the code select the format; the top bit appends a zone label.
    public static String formatByCode(int code, int year, int month, int day, int hour, int minute, int second, int offset) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Converts to a 12-hour clock for layout 7: 0 gives 12, 13 gives 1 and 12 stays 12.
        int hour12 = hour == 0 ? 12 : hour > 12 ? hour - 12 : hour;
        String date = null;
        // Masking off bits 29 to 31 leaves the layout number; a code outside 0 to 10 leaves date
        // null, so the method returns null and no label is added.
        int base = 0x1fffffff & code;
        switch (base) {
            case 0:
                StringBuilder append = new StringBuilder().append(MathUtil.formatNumber("-000#", year)).append("-").append(q.a(month, '0', 2)).append("-");
                date = append.append(q.a(day, '0', 2)).toString();
                break;
            case 1:
                // Layout 1 combines layout 0 and layout 3: the year-month-day date, a space, then
                // HH:MM.
                date = new StringBuilder().append(formatDateTime(0, year, month, day)).append(" ").append(formatDate(3, hour, minute)).toString();
                break;
            case 2:
                // formatWithFlag with utc true sends the seconds through to layout 4.
                date = new StringBuilder().append(formatDateTime(0, year, month, day)).append(" ").append(formatWithFlag(4, hour, minute, true, second)).toString();
                break;
            case 3:
                date = new StringBuilder().append(q.a(hour, '0', 2)).append(":").append(q.a(minute, '0', 2)).toString();
                break;
            case 4:
                date = new StringBuilder().append(formatDate(3, hour, minute)).append(Calendars.secondsSuffix(second)).toString();
                break;
            case 5:
            case 6:
                // month must be 1 to 12, or the months lookup throws
                // ArrayIndexOutOfBoundsException.
                StringBuilder append2 = new StringBuilder().append(months[month - 1]).append(" ").append(q.a(day, ' ', 2)).append(" ");
                // Base 5 formats without seconds and base 6 with them, whatever the high flag bits.
                date = append2.append(formatWithFlag(base == 5 ? 3 : 4, hour, minute, true, second)).toString();
                break;
            case 7:
                // An hour below 12 gives AM, so 00:30 prints as 12:30 AM and 12:30 prints as 12:30
                // PM.
                date = new StringBuilder().append(q.a(hour12, '0', 2)).append(":").append(q.a(minute, '0', 2)).append(" ").append(hour < 12 ? "AM" : "PM").toString();
                break;
            case 8:
                // Expresses the time as a fraction of the day, so 18:00 gives 0.75; the cap keeps
                // the value below 1.
                double frac = Math.min(hour / 24.0d + minute / 1440.0d, 0.99999d);
                // Dropping the first character of the formatted fraction makes the fractional part
                // follow the date directly.
                date = new StringBuilder().append(formatDateTime(0, year, month, day)).append(MathUtil.formatNumber("#.#####", frac).substring(1)).toString();
                break;
            case 9:
                // Layout 9 uses layout 10's day-month-year order instead of layout 0's.
                date = new StringBuilder().append(formatDateTime(10, year, month, day)).append(" ").append(formatDate(3, hour, minute)).toString();
                break;
            case 10:
                date = new StringBuilder().append(q.a(day, '0', 2)).append("-").append(q.a(month, '0', 2)).append("-").append(MathUtil.formatNumber("-000#", year)).toString();
                break;
        }
        // Masking with Integer.MIN_VALUE tests the sign bit, bit 31.
        if (date != null && (Integer.MIN_VALUE & code) != 0) {
            String lbl = Calendars.formatUtOffset(offset, false, (1073741824 & code) == 0);
            String prefix = "";
            // A trailing space is removed before the comma is added; unless bit 29 is set, a space
            // is then placed before the label in its stead.
            if (date.endsWith(" ")) {
                date = date.substring(0, date.length() - 1);
                if ((536870912 & code) == 0) {
                    prefix = " ";
                }
            }
            date = date + ", " + prefix + lbl;
        }
        return date;
    }

    public static String formatWithFlag(int flags, int value, int minute, boolean utc, int seconds) {
        // When utc is false the seconds are replaced by 0 before formatting.
        return formatByCode(flags, 0, 0, 0, value, minute, utc ? seconds : 0, 0);
    }
}
