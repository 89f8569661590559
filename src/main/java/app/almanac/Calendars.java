/*
 * Converts between calendar dates and Julian days, either by plain UT arithmetic or through a
 * GregorianCalendar in a given time zone, and builds short time strings. A null TimeZone selects
 * the arithmetic path. A non-null zone goes through createCalendar, which maps astronomical years
 * to eras. julianDayToFields and fractionToTimeFields return the same eight fields: year, 1-based
 * month, day, hour, minute, second, DST offset and total zone offset in minutes, with both offsets
 * 0 on the UT path.
 */
package app.almanac;

import astro.geo.MathUtil;
import app.text.Formatter;
import astro.util.DateConverter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Calendars
{

  public static final TimeZone utc=TimeZone.getTimeZone("UTC");



  /**
   * Equals 2440587.5, since 1970-01-01 is epoch day 0 and gives 0 + 2440588 - 0.5; it is computed
   * on the null-zone path, which never reads this field.
   */
  public static final double unixEpochJd=Calendars.dateToJulianDayUt(1970,1,1,0,0,0d);

  public static double dateToJulianDay(final int year,final int month,final int day,final int hours,final int minutes,final double seconds,final TimeZone timeZone)
  {
    if (timeZone==null)
    {
      final double d=DateConverter.toEpochDay(year,month,day)+2440588;
      // The day number counts from noon, so 0.5 is subtracted to reach midnight; e.g. 1970-01-01
      // 12:00 gives 2440588.0.
      return (d+((hours+((minutes+(seconds/60d))/60d))/24d))-0.5d;
    } else {
      // Whole seconds stay 0 in the calendar and the fractional seconds are added afterwards as
      // days, so sub-second precision survives.
      final Calendar calendar=Calendars.createCalendar(year,month,day,hours,minutes,0,timeZone);
      return Calendars.millisToJulianDay(calendar.getTimeInMillis())+(seconds/86400d);
    }
  }

  public static double dateToJulianDayUt(final int year,final int month,final int day,final int hours,final int minutes,final double seconds)
  {
    return Calendars.dateToJulianDay(year,month,day,hours,minutes,seconds,null);
  }

  public static GregorianCalendar createCalendar(final int year,final int month,final int day,final int hours,final int minutes,final int seconds,final TimeZone timeZone)
  {
    final GregorianCalendar calendar=new GregorianCalendar(timeZone==null?Calendars.utc: timeZone);
    final int ce=(year<=0)?0:1;
    // Astronomical years up to 0 become BC years, so 0 gives 1 BC and -1 gives 2 BC.
    final int year1=((year<=0)?1:0)+Math.abs(year);
    // clear() drops the current time's fields, including milliseconds, before the era and date are
    // set; the month is shifted to Calendar's 0-based numbering.
    calendar.clear();
    calendar.set(Calendar.ERA,ce);
    calendar.set(year1,month-1,day,hours,minutes,seconds);
    return calendar;
  }

  public static int[] dayNumberToDate(final int dayNumber)
  {
    // 2440588 is the Julian day number of 1970-01-01
    return DateConverter.fromEpochDay(dayNumber-2440588);
  }

  public static int[] julianDayToFields(final double julianDay,final boolean ceil,final boolean precise,final TimeZone timeZone)
  {
    // With ceil, this adds half a second (1/172800 day) or half a minute (1/2880 day), so the
    // later truncation rounds to the nearest unit.
    final double j=julianDay+(ceil?(precise?(1/172800d):(1/2880d)):0d);
    if (timeZone!=null)
    {
      long time; //milliseconds since the Unix Epoch
      long step;
      time=(long)Math.floor(((j-Calendars.unixEpochJd)*8.64e7d)+0.5d);
      final GregorianCalendar c=new GregorianCalendar(timeZone);
      if (ceil)
      {
        step=(precise?1000:60000);
        // floorDiv keeps rounding downward for times before 1970, where plain division would
        // truncate toward zero.
        time=(MathUtil.floorDiv(time,step)*step);
      }
      c.clear();
      c.setTimeInMillis(time);
      final int year=c.get(Calendar.YEAR);
      // A BC era year is turned back into an astronomical year, so 1 BC becomes 0.
      return new int[]{
          (c.get(Calendar.ERA)==GregorianCalendar.BC)?(1-year):year,
          c.get(Calendar.MONTH)+1,
          c.get(Calendar.DAY_OF_MONTH),
          c.get(Calendar.HOUR_OF_DAY),
          c.get(Calendar.MINUTE),
          precise?c.get(Calendar.SECOND):0,
          c.get(Calendar.DST_OFFSET)/60000,
          timeZone.getOffset(c.getTimeInMillis())/60000
      };
    } else {
      // Adding 0.5 moves the day boundary from noon to midnight; e.g. 2440588.25 gives day 2440588
      // (1970-01-01) and fraction 0.75, i.e. 64800 s = 18:00:00.
      final int[] date=Calendars.dayNumberToDate(MathUtil.floorToInt(j+0.5));
      final int dt;
      int sec,min,hour;
      dt=MathUtil.floorToInt(((j+0.5d)-Math.floor(j+0.5d))*86400);
      hour=dt/3600;
      min=(dt-(hour*3600))/60;
      sec=(dt-(hour*3600)-(min*60));
      return new int[]{
          date[0],
          date[1],
          date[2],
          hour,
          min,
          precise?sec:0,
          0,0
      };
    }
  }

  public static int[] fractionToTimeFields(final int year,final int month,final int day,final double time,final boolean ceil,final boolean precise,final TimeZone timeZone)
  {
    // time is in hours; t = 0.5 makes the floor round to the nearest unit, e.g. 12.5 hours gives
    // 750 minutes, 12:30.
    final double t=0.5d*(ceil?1:0);
    int halfUnits;
    int totalUnits;
    int hour;
    int minute;
    int second;
    int unit;

    // at most 36 hours past midnight
    if (precise)
    {
      unit=Calendar.SECOND;
      halfUnits=MathUtil.floorToInt((time*3600)+t);
      totalUnits=86399;
      halfUnits=Math.min(Math.max(halfUnits,0),129600);
    } else {
      unit=Calendar.MINUTE;
      halfUnits=MathUtil.floorToInt((time*60)+t);
      totalUnits=1439;
      halfUnits=Math.min(Math.max(halfUnits,0),2160);
    }

    if (timeZone!=null)
    {
      Calendar c=Calendars.createCalendar(year,month,day,0,0,0,timeZone);
      c.add(unit,halfUnits);

      // A sum past midnight leaves the day, so the result is pinned to one unit before the next
      // midnight, e.g. 23:59:59.
      if (c.get(Calendar.DAY_OF_MONTH)!=day)
      {
        c=Calendars.createCalendar(year,month,day,0,0,0,timeZone);
        c.add(Calendar.DAY_OF_MONTH,1);
        c.add(unit,-1);
      }
      hour=c.get(Calendar.HOUR_OF_DAY);
      minute=c.get(Calendar.MINUTE);
      second=precise?c.get(Calendar.SECOND):0;
      return new int[]{year,month,day,
        hour,
        minute,
        second,
        c.get(Calendar.DST_OFFSET)/60000,
        timeZone.getOffset(c.getTimeInMillis())/60000
      };
    } else {
      // Without a zone the value is clamped to the day's last unit, 86399 s or 1439 min.
      halfUnits=Math.max(halfUnits,0);
      if (precise)
      {
        halfUnits=Math.min(halfUnits,totalUnits);
        hour=(halfUnits/3600);
        minute=((halfUnits-(hour*3600))/60);
        second=(halfUnits%60);
      } else {
        halfUnits=Math.min(halfUnits,totalUnits);
        hour=(halfUnits/60);
        minute=(halfUnits%60);
        second=0;
      }
      return new int[]{year,month,day,hour,minute,second,0,0};
    }
  }

  public static String aspectGlyph(final int aspect)
  {
    // Only 0, 30, 60 and 120 have their own strings; every other value gets "~".
    switch (aspect)
    {
      case 0:
        return " ";
      case 30:
        return "^";
      case 60:
        return "\uFFFD";
      case 120:
        return "#";
      default:
        return "~";
    }
  }

  public static double millisToJulianDay(final long time)
  {
    // A day is 86400000 ms; e.g. 43200000 ms gives 2440588.0, noon of 1970-01-01.
    return Calendars.unixEpochJd+(time/86400000d);
  }

  public static String formatUtOffset(final int minutesWest,boolean tdt, boolean preferHanging)
  {
    String s=(tdt?"TDB":"UT");
    // A zero offset prints only the prefix; otherwise the sign follows minutesWest, e.g. -330
    // gives "-" with h=5 and m=30, and preferHanging puts spaces around the sign.
    if (minutesWest!=0)
    {
      int h=(Math.abs(minutesWest)/60),m=(Math.abs(minutesWest)%60);
      s=(minutesWest<0)?
              Formatter.start(s).append((preferHanging)?" - ": "-").toString()
              :Formatter.start(s).append((preferHanging)?" + ": "+").toString();
      s=Formatter.start(s).append(MathUtil.pad("0#:",h)).append(MathUtil.pad("0#",m)).toString();
    }
    return s;
  }


  /** the seconds of a time as ":ss" */
  public static String secondsSuffix(final int seconds)
  {
    return Formatter.start(":").append(MathUtil.pad("0#",seconds)).toString();
  }

}
