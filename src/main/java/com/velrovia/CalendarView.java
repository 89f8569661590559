/*
 * Shows a six-week grid of 42 day cells, each with a rendered moon image, a grey number for days
 * outside the month, and a background marking today, weekends and days where a moon phase quarter
 * is found. The tapped day is returned to the caller. onCreate reads position, month, year, time
 * zone and ad flags from the intent extras, binds the cells and weekday labels, sizes the moon
 * images from the screen width, and draws the month. Buttons and horizontal swipes step the month
 * and redraw. The calendar field is shared: onCreate reads today from it, and showMonth moves it
 * day by day.
 */
package com.velrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.MonthDisplayHelper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.almanac.Calendars;
import app.almanac.SunMoonEphemeris;
import app.almanac.Location;
import app.almanac.RiseSetCalculator;
import app.almanac.TimeScale;
import app.almanac.ZonedDateTime;
import app.lunar.MoonRenderer;
import app.lunar.SwipeDetector;
import c.b.b.a.a.d;
import c.b.b.a.a.e;
import c.b.b.a.a.f;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CalendarView extends Activity implements View.OnClickListener {
	public GestureDetector gestureDetector;
	public View.OnTouchListener touchListener;
	public int year, month;
	public boolean premiumUser = false;
	public boolean showAds = false;
	public int weekendIndexA;
	public int weekendIndexB;
	public Location astroData;
	public double lon;
	public double lat;
	public final Calendar calendar = Calendar.getInstance();
	public TextView[] dayCells = new TextView[42];
	public FrameLayout cellContainer;
	public TimeZone timeZone = TimeZone.getDefault();
	public SunMoonEphemeris ephemeris = new SunMoonEphemeris();
	public int cellSize = 0;
	public TextView monthLabel;
	public Button prevButton, nextButton;
	public int todayDay, todayMonth, todayYear;
	public int[] backgroundResIds = new int[6];
	public int[] colors = new int[3];
	public int firstDayOfWeek = Calendar.MONDAY;
	public String[] monthNames = new String[12];
	public String[] weekdayNames = new String[7];
	public f adView;

	public void showMonth(int month, int year) {
        // MonthDisplayHelper takes the 0-based Calendar month; getOffset counts the leading cells
        // from the previous month, so stepping back that many days from the 1st reaches the first
        // cell.
        MonthDisplayHelper mdh = new MonthDisplayHelper(year, month, firstDayOfWeek);
        RiseSetCalculator rsc = new RiseSetCalculator(ephemeris);
        monthLabel.setText(monthNames[month] + " " + year);
        MoonRenderer moonImage = new MoonRenderer(this);
		calendar.set(year, month, 1, 12, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 0 - mdh.getOffset());
		// Starts above the threshold so the very first cell is checked for a phase quarter.
		int delayCount = 100 - 1;
		for ( int cellIndex = 0; cellIndex <= 41; cellIndex++ ) { // Rough layout (6 weeks, 7 days each)
			int dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );
			int monthVal = calendar.get(Calendar.MONTH);
			int yearVal = calendar.get(Calendar.YEAR);
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			// cellContainer is reset to each cell's parent frame, whose background shows the
			// cell's state.
			cellContainer = (FrameLayout) dayCells[cellIndex].getParent();
			dayCells[cellIndex].setText( Integer .toString( dayOfMonth ));
			String tag = dayOfMonth + ";" + monthVal + ";" + yearVal;
			// Each moon image is rendered for this cell's instant, at hour 12 of that day,
			// converted to a Julian day and then to ephemeris time.
			double julianTime = TimeScale.toEphemerisTime(Calendars.millisToJulianDay(calendar.getTimeInMillis()));

			Resources res = getResources();

			moonImage.cacheEnabled = true;
			Bitmap bitmap0 = moonImage.render(ephemeris, julianTime, cellSize, false, astroData);
			BitmapDrawable triDrawable = new BitmapDrawable(res, bitmap0);
			triDrawable.setAntiAlias(true);

			dayCells[cellIndex].setCompoundDrawablesWithIntrinsicBounds(null, triDrawable, null, null);
			dayCells[cellIndex].setTextColor(0xFFFFFFFF);
			int icon = 0;
			// icon indexes backgroundResIds: 0 plain, 1 today, 2 weekend, plus 3 when a quarter is
			// found. Today is set later, so it overrides weekend; a Saturday that is today and has
			// a quarter gets 4.
			if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) icon = 2;
			if (monthVal != month) dayCells[cellIndex].setTextColor(0xFF666666);

			if (dayOfMonth == todayDay && monthVal == todayMonth	&& yearVal == todayYear) icon = 1;

			ZonedDateTime quarter;
			// After a quarter is found the counter is reset to 0, so the next five cells reach
			// only 1 to 5 and skip the search; the sixth reaches 6 and searches again.
			delayCount += 1;
			if (delayCount > 5){
				quarter = rsc.findPhaseQuarter( yearVal, monthVal + 1, dayOfMonth, astroData );
				// Cells without a quarter get hour 12 and minute 00, so every tag has the five
				// fields day;month;year;hour;minute, with a 0-based month, that onClick splits.
				if ( quarter != null ) {
					icon = icon + 3;
					tag = tag + ";" + quarter.hour + ";" + quarter.minute;
					delayCount = 0;
				} else tag = tag + ";" + "12" + ";" + "00";
			} else tag = tag + ";" + "12" + ";" + "00";

			dayCells[cellIndex].setTag( tag );
			dayCells[cellIndex].setBackgroundResource(R.drawable.selector_cal);
			cellContainer.setBackgroundResource( backgroundResIds[icon]);
			calendar.add( Calendar.DAY_OF_MONTH, 1 );
		}
		moonImage.recycle();
	}

    @Override
	public void onCreate( Bundle savedInstanceState ) {
        // Fullscreen is applied before super.onCreate and setContentView, and again in
        // onWindowFocusChanged.
        if (Velrovia.fullscreenEnabled) {
	        setFullscreen(Velrovia.fullscreenEnabled);
        }
        TextView[] weekdayLabels = new TextView[7];
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		// A right swipe clicks the previous-month button and a left swipe the next, so both paths
		// go through onClick.
		SwipeDetector swipeDetector = new SwipeDetector() { public void onSwipeRight() { prevButton.performClick(); } public void onSwipeLeft() { nextButton.performClick(); } };
		gestureDetector = new GestureDetector(swipeDetector);

		touchListener = new View.OnTouchListener() {
			// Returns true only when the gesture detector consumed the event, so ordinary taps
			// still reach the click listeners.
			public boolean onTouch(View v, MotionEvent event) { if (gestureDetector.onTouchEvent(event)) return true; else return false; }
		};
		findViewById(R.id.ScrollViewCalendar).setOnClickListener(this);

		findViewById(R.id.ScrollViewCalendar).setOnTouchListener( touchListener);
		// Six backgrounds, indexed by the icon value computed in showMonth.
		backgroundResIds[0] = R.drawable.cal_bg; backgroundResIds[1] = R.drawable.cal_bg_today; backgroundResIds[2] = R.drawable.cal_bg_weekend;
		backgroundResIds[3] = R.drawable.cal_bg_event; backgroundResIds[4] = R.drawable.cal_bg_today_event; backgroundResIds[5] = R.drawable.cal_bg_weekend_event;
		colors[0] = 0xFF000000; colors[1] = 0xFFAA0000; colors[2] = 0xFF222222;
		// Today is read before any time zone from the extras is applied to calendar.
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		todayMonth = calendar.get(Calendar.MONTH);
		todayYear = calendar.get(Calendar.YEAR);
		monthLabel = (TextView) findViewById(R.id.txtCalendarMaand);
		monthNames  = getResources().getStringArray( R.array.maanden );
		weekdayNames = getResources().getStringArray( R.array.Weekdagen );
		NumberFormat format = new DecimalFormat("00");
		Bundle extras = getIntent().getExtras();
		// Without extras, lon, lat, month and year keep their default 0 and the device time zone
		// stays.
		if ( extras != null ) {
			lon = extras.getDouble("lon");
			lat = extras.getDouble("lat");
			month = extras.getInt("maand");
			year = extras.getInt("jaar");
			premiumUser = extras.getBoolean("prem");
			showAds = extras.getBoolean("qm");
			String stringTimeZone = extras.getString("tz");
			// A missing or empty zone name keeps the device default.
			if (stringTimeZone != null && !stringTimeZone.equals("") ) this.timeZone = TimeZone.getTimeZone( stringTimeZone );
			calendar.setTimeZone(timeZone);
		}
		astroData = new Location(lon, lat, timeZone, null);

		// Create the ad banner and load a request.
		LinearLayout linearLayout;
		// adView is created only when ads are shown and the user is not premium; otherwise it
		// stays null, which onPause, onResume and onDestroy check.
		if ( showAds && !premiumUser ) {
			adView = new f(this);
			adView.setAdUnitId(getResources().getString(R.string.Publisher_id));
			adView.setAdSize(e.g);
			if ( null != adView ) {
	            linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutCalendar);
	            linearLayout.addView(adView);
	            d.a builder = new d.a();
	            builder.a.a.add( "insurance" );
	            builder.a.a.add( "vegan" );
	            builder.a.a.add( "mortgage" );
	            builder.a.a.add( "loans" );
	            d adRequest = builder.a();
	            adView.a(adRequest);
            }
        }
		prevButton = (Button) findViewById(R.id.ButtonDateMinCal);
		nextButton = (Button) findViewById(R.id.ButtonDatePlusCal);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		int rId; // resource identifier
		// Cells are looked up once by the resource names TextView01 to TextView42, built with the
		// two-digit format above, and each gets the click and touch listeners.
		if (null == dayCells[0] ) { // Populate TextViews for the month calendar
			for ( int loopTextViews = 0; loopTextViews <= 41; loopTextViews++ ) {
				rId = getResources().getIdentifier( new StringBuilder("TextView").append(format.format(loopTextViews + 1)).toString(), "id", getPackageName() );
				dayCells[loopTextViews] = (TextView) findViewById(rId);
				dayCells[loopTextViews].setOnClickListener(this);
				dayCells[loopTextViews].setOnTouchListener( touchListener);
				dayCells[loopTextViews].setFocusable(true);
			}
		}
		// Find the estimated device screen width in pixels
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		// Each cell's width is the screen width less seven times one cell's horizontal padding,
		// divided by 7, and the moon image takes 85% of it. Width 720 with padding 10 + 10 gives
		// (720 - 140) / 7 = 82 and a cellSize of 69.
		int dayCellWidth = display.getWidth();
		dayCellWidth -= (dayCells[1].getPaddingLeft() + dayCells[1].getPaddingRight()) * 7;
		dayCellWidth /= 7;
		cellSize = (int) (dayCellWidth * 0.85);
		weekdayLabels[0] = (TextView)findViewById(R.id.TextViewMa);
		weekdayLabels[1] = (TextView)findViewById(R.id.TextViewDi);
		weekdayLabels[2] = (TextView)findViewById(R.id.TextViewWo);
		weekdayLabels[3] = (TextView)findViewById(R.id.TextViewDo);
		weekdayLabels[4] = (TextView)findViewById(R.id.TextViewVr);
		weekdayLabels[5] = (TextView)findViewById(R.id.TextViewZa);
		weekdayLabels[6] = (TextView)findViewById(R.id.TextViewZo);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The preference holds the first weekday as a Calendar day-of-week number stored as a
		// string; a non-numeric value makes parseInt throw.
		firstDayOfWeek  = Integer.parseInt( sharedPrefs.getString("prefEersteDagVanDeWeek", String.valueOf(Calendar.MONDAY)));
		int dayLabelIndex = 0;
		// A Monday start takes label names from index 0 and shades columns 5 and 6; any other
		// value starts the names at index 6 and shades columns 6 and 0.
		if (firstDayOfWeek == Calendar.MONDAY) {
			weekendIndexA = 5;
			weekendIndexB = 6;
		} else {
			dayLabelIndex = 6;
			weekendIndexA = 6;
			weekendIndexB = 0;
		}
		for (int loopWeekdayLabels=0;loopWeekdayLabels<7;loopWeekdayLabels++) {
			if (loopWeekdayLabels == weekendIndexA || loopWeekdayLabels == weekendIndexB) {
				weekdayLabels[loopWeekdayLabels].setBackgroundColor(0xFF555555);
			} else weekdayLabels[loopWeekdayLabels].setBackgroundColor(0xFF666666);

			weekdayLabels[loopWeekdayLabels].setText(weekdayNames[dayLabelIndex]);
			dayLabelIndex++; if (dayLabelIndex==7) dayLabelIndex=0;
		}
		showMonth(month, year); 
	}

	/**
	 * Clears each background drawable's callback depth-first, and empties each ViewGroup only
	 * after its children are done, so the drawables no longer call back into these views.
	 */
	public final void recycleViewTree(View v) {
		if (null != v.getBackground()) {
			v.getBackground().setCallback( null );
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				this.recycleViewTree(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN on a copy of the window attributes; the change takes effect
	 * only through setAttributes.
	 */
	public final void setFullscreen(boolean isFullscreen) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (isFullscreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().setAttributes(attrs);
	}

	@Override
	public void onClick(View v) {
		Integer min, uur, dag, m, j;
		switch (v.getId()) {
		// Months are 0-based, so going below 0 wraps to 11 of the previous year; the next case
		// wraps 12 to 0 of the following year.
		case R.id.ButtonDateMinCal:
			month--;
			if (month == -1) {
				month = 11;
				year -= 1;
			}
			showMonth(month, year);
			break;
		case R.id.ButtonDatePlusCal:
			month++;
			if (month == 12) {
				month = 0;
				year += 1;
			}
			showMonth(month, year);
			break;
		default:
			// Any other clicked view is a day cell carrying a five-part tag from showMonth; the
			// scroll view around the grid has no tag, and a tap on it does nothing.
			String tag = (String) v.getTag();
			// Tokens come in the order showMonth wrote them: day, 0-based month, year, hour,
			// minute.
			if (tag == null) break;
			StringTokenizer tagData = new StringTokenizer(tag, ";");
			dag = Integer.valueOf(tagData.nextToken());
			m = Integer.valueOf(tagData.nextToken());
			j = Integer.valueOf(tagData.nextToken());
			uur = Integer.valueOf(tagData.nextToken());
			min = Integer.valueOf(tagData.nextToken());
			Bundle extras = getIntent().getExtras();
			// The result is set and the activity finished only when it was started with extras.
			// The chosen values overwrite the same-named keys in that bundle, so month and year go
			// back under the keys they came in with.
			if (extras != null) {
				extras.putInt("min", min);
				extras.putInt("uur", uur);
				extras.putInt("dag", dag);
				extras.putInt("maand", m);
				extras.putInt("jaar", j);
				Intent resultIntent = new Intent();
				resultIntent.putExtras(extras);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy the AdView.
		if (adView != null) {
			((ViewGroup) adView).removeAllViews();
			adView.a();
		}
		View v = findViewById(R.id.Calendarview);
		this.recycleViewTree(v);
		System.gc();
	}

	@Override
	public void onPause() {
		if (adView != null) adView.b();
		super.onPause();
	}

	@Override
	public void onResume( ) {
		super.onResume();
		if (adView != null) adView.c();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		if (Velrovia.fullscreenEnabled) {
			// Reapplied every time the window regains focus while the global flag is set.
			if (hasFocus)
		        setFullscreen(Velrovia.fullscreenEnabled);
		}
	}

}
