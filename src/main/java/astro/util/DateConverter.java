/*
 * Converts calendar dates, held as {year, month, day} arrays, to and from a day count in which
 * toEpochDay(1970, 1, 1) is 0. It uses Julian rules before (1582, 10, 15) and Gregorian rules from
 * it. fromEpochDay estimates the year, corrects it against toEpochDay, then subtracts month
 * lengths from daysInMonth, which itself uses toEpochDay for February. addDays chains the two.
 */
package astro.util;

import astro.geo.MathUtil;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class DateConverter {

	public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	static {
		Pattern.compile("-?\\d{4,}-\\d\\d-\\d\\d");
		isoDateFormat.setLenient(false);
	}

	public static int[] addDays(int[] date, int n) {
		int epochDay = toEpochDay(date[0], date[1], date[2]);
		return fromEpochDay(epochDay + n);
	}

	public static int daysInMonth(int year, int month) {
		// October 1582 has 21 days because days 5 to 14 are skipped.
		if (year == 1582 && month == 10) {
			return 21;
		} else if (month == 9 || month == 4 || month == 6 || month == 11) {
			return 30;
		} else if (month != 2) {
			return 31;
		} else {
			return toEpochDay(year, 3, 1) - toEpochDay(year, 2, 1);
		}
	}

	public static int toEpochDay(int year, int month, int day) {
		while (month < 1) {
			month += 12;
			--year;
		}

		while (month > 12) {
			month -= 12;
			++year;
		}

		return year <= 1582 && (year != 1582 || month <= 10 && (month != 10 || day < 15)) ? year * 367 - (int) MathUtil.floorDiv((year + (month + 9) / 12) * 7, 4) + month * 275 / 9 + day - 719561 : year * 367 - (year + (month + 9) / 12) * 7 / 4 - (1 + (year + (month - 9) / 7) / 100) * 3 / 4 + month * 275 / 9 + day - 719559;
	}

	public static int[] fromEpochDay(int epochDay) {
		final double jul;
		final double y;
		// -141427 is toEpochDay(1582, 10, 15).
		if (epochDay >= -141427) {
			jul = 719528.0D + epochDay;
			y = 365.2425D;
		} else {
			jul = 719530.0D + epochDay;
			y = 365.25D;
		}

		int year = MathUtil.floorToInt(jul / y);
		if (epochDay < toEpochDay(year, 1, 1)) {
			--year;
		} else if (epochDay > toEpochDay(year, 12, 31)) {
			++year;
		}

		// Day 0 of January is the last day of the year before, so dayOfYear counts from 1.
		int dayOfYear = epochDay - toEpochDay(year, 1, 0);

		int month;
		for(month = 1; dayOfYear > daysInMonth(year, month); ++month) {
			dayOfYear -= daysInMonth(year, month);
		}

		// Undoes the skipped days: the fifth day counted in that October is day 15.
		if (year == 1582 && month == 10 && dayOfYear > 4) {
			dayOfYear += 10;
		}

		return new int[]{year, month, dayOfYear};
	}
}
