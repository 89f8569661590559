/*
 * Searches for astronomical events, identified by integer kind codes, near a Julian day, using
 * SunMoonEphemeris for positions, phase angles and samples, and root finders to pin down exact
 * times. findEvent is the entry point. Depending on the code, it steps day by day, year by year,
 * or through overlapping time windows, and gathers candidate ZonedDateTime events. It returns the
 * first one of the requested kind that lies past the start in the search direction. Daily horizon
 * crossings come from findEventsInOrder and findCrossings, which sample a body through the local
 * day and refine sign changes with BracketSolver. Windowed events sample valueAt and refine zero
 * crossings with BracketSolver, or extrema with an inline Brent minimization; all searches read
 * the one ephemeris field.
 */
package app.almanac;

import astro.geo.Angle;
import astro.geo.BracketSolver;
import astro.geo.BrentMinimizer;
import astro.geo.GeoPosition;
import astro.geo.MathUtil;
import astro.geo.SphericalPosition;
import astro.util.DateConverter;
import java.util.Vector;

public class RiseSetCalculator {
	/**
	 * Public and non-final, so it can be replaced after construction; every search reads it at
	 * call time.
	 */
	public SunMoonEphemeris ephemeris;

	public RiseSetCalculator(SunMoonEphemeris source) {
		// A null source falls back to a new SunMoonEphemeris, so ephemeris is never null after
		// construction.
		ephemeris = (source == null) ? new SunMoonEphemeris() : source;
	}

	/**
	 * Returns the first event whose kind equals eventType and that lies far enough past the
	 * shifted start, scanning forward or, with backwards, in reverse. Unknown codes give null, and
	 * year-based codes 100 to 103 give null after two passes without a match.
	 */
	public ZonedDateTime findEvent(int body, int eventType, double julianDay, Location location, boolean backwards) {
		int step;
		if (backwards) {
			step = -1;
		} else {
			step = 1;
		}
		// Kept as a double so spans and gaps can be multiplied by it, letting one formula serve
		// both directions.
		double direction = step;
		// start half a minute away from the given time, in the search direction
		double start = direction * 0.00034722222222222224 + julianDay;
		// date holds year, month and day of the start in the location's zone, or with a null zone
		// when there is no location; later branches read date[0], date[1] and date[2].
		int[] date = location != null ? Calendars.julianDayToFields(start, false, false, location.zone)
				: Calendars.julianDayToFields(start, false, false, null);
		double searchTime = start;
		double span = 0.0;
		int pass = 0;
		while (true) {
			Vector<ZonedDateTime> events;
			if (eventType == 0 || eventType == 1 || eventType == 2 || eventType == 3) {
				// Pass 0 examines the start day itself; each later pass moves one day in the step
				// direction.
				if (pass > 0) {
					date = DateConverter.addDays(date, step);
				}
				events = new Vector<>();
				// findPhaseQuarter yields at most one event per day, so this list holds zero or
				// one element.
				ZonedDateTime event = findPhaseQuarter(date[0], date[1], date[2], location);
				if (event != null) {
					events.addElement(event);
				}
			} else if (eventType == 200 || eventType == 201 || eventType == 204 || eventType == 207) {
				if (pass > 0) {
					date = DateConverter.addDays(date, step);
				}
				// Code 204 goes to findCrossings; code 207 passes offsetStart as true, so
				// findEventsInOrder labels descending crossings 207 instead of 201.
				if (eventType == 204) {
					events = findCrossings(body, date[0], date[1], date[2], location);
				} else {
					events = findEvents(body, date[0], date[1], date[2], location, eventType == 207);
				}
			} else if (eventType == 100 || eventType == 101 || eventType == 102 || eventType == 103) {
				// Pass 0 scans the start year, pass 1 the adjacent year in the search direction,
				// and pass 2 gives up.
				if (pass == 1) {
					date[0] += step;
				} else if (pass > 1) {
					return null;
				}
				int year = date[0];
				// lastYear equals year, so the loop body runs for exactly one year.
				int lastYear = date[0];
				events = new Vector<>();
				for (; year <= lastYear; year++) {
					int monthStep;
					int month;
					// Below year -400 every month is visited; otherwise only months 3, 6, 9 and 12
					// are visited.
					if (year < -400) {
						month = 1;
						monthStep = 1;
					} else {
						month = 3;
						monthStep = 3;
					}
					for (; month <= 12; month += monthStep) {
						int days = DateConverter.daysInMonth(year, month);
						for (int day = 1; day <= days; day++) {
							ZonedDateTime event;
							// A day is evaluated only when its month is a multiple of three or the
							// year is at most -500. For example, year -450 visits every month but
							// computes only in months 3, 6, 9 and 12.
							if (month % 3 == 0 || year <= -500) {
								double dayStart;
								int minutes;
								if (location != null) {
									// The window starts half a minute before the local day begins
									// and lasts minutesInDay minutes, so local days of other
									// lengths are covered whole.
									dayStart = location.toJulianDay(year, month, day) - 0.00034722222222222224;
									minutes = location.minutesInDay(year, month, day);
								} else {
									dayStart = Calendars.dateToJulianDayUt(year, month, day, 0, 0, 0.0) - 0.00034722222222222224;
									minutes = 1440;
								}
								double startEt = TimeScale.toEphemerisTime(dayStart);
								double endEt = TimeScale.toEphemerisTime(minutes * 0.0006944444444444445 + dayStart);
								double startAngle = ephemeris.position(0, startEt, null, 4).lon.degrees();
								double endAngle = ephemeris.position(0, endEt, null, 4).lon.degrees();
								// Shifting angles above 315 to negatives lets a day that wraps
								// through 0 bracket target 0. For example, a start of 359.5
								// becomes -0.5, and with an end of 0.5 the day brackets 0.
								if (startAngle > 315.0) {
									startAngle -= 360.0;
								}
								if (endAngle > 315.0) {
									endAngle -= 360.0;
								}
								double hours = 0.0;
								int quarter = -1;
								boolean found = false;
								// Tries targets 0, 90, 180 and 270 in order and stops at the first
								// one the day's angles bracket; hours is the root's offset from
								// startEt times 24.
								do {
									quarter++;
									double target = quarter * 90.0;
									if (startAngle <= target && target < endAngle) {
										hours = (new LunarAngleOffset(this, ephemeris, 1e-05, 6, startEt, startAngle - target,
												endEt, endAngle - target, target).solve() - startEt) * 24.0;
										found = true;
									}
								} while (quarter < 3 && !found);
								if (found) {
									// The kind is the quarter plus 100, so quarter 2 becomes kind
									// 102.
									event = new ZonedDateTime(year, month, day, hours, quarter + 100, 0.0, location);
								} else {
									event = null;
								}
							} else {
								event = null;
							}
							// The first event found ends the day loop for that month, so each
							// scanned month contributes at most one event.
							if (event != null) {
								events.addElement(event);
								break;
							}
						}
					}
				}
			} else {
				// Codes outside 300 to 306, 400 and 401 return null here. Codes 300 to 303 and 306
				// take their window span from searchPeriod, while 304 and 305 set it in the next
				// switch.
				if (eventType != 400 && eventType != 401) {
					switch (eventType) {
					case 300:
					case 301:
					case 302:
					case 303:
					case 306:
						span = ephemeris.searchPeriod(body);
						break;
					case 304:
					case 305:
						break;
					default:
						return null;
					}
				}
				double resolution;
				// resolution is the grid step of the final refinement: one hour for bodies up to 4
				// and one day otherwise. Several cases below narrow it to one minute.
				if (body <= 4) {
					resolution = 0.041666666666666664;
				} else {
					resolution = 1.0;
				}
				int steps = 10;
				// which kind of point is searched: zero crossing, minimum or maximum
				boolean trackZero;
				boolean trackMin;
				boolean trackMax;
				// Selects what is searched in the sampled window: a sign change, a local minimum
				// or a local maximum. It also sets the window span and the sample count for some
				// codes.
				switch (eventType) {
				case 400:
				case 401:
					span = 36.91323525;
					trackMin = true;
					trackMax = false;
					steps = 30;
					resolution = 0.0006944444444444445;
					trackZero = false;
					break;
				case 300:
				case 301:
				case 302:
					resolution = 0.0006944444444444445;
					steps = 10;
					trackMax = false;
					trackZero = true;
					trackMin = false;
					break;
				case 303:
					trackZero = false;
					trackMin = false;
					trackMax = true;
					break;
				case 304:
					span = ephemeris.orbitPeriod(body) * 1.25;
					if (body >= 7) {
						steps = 20;
					}
					trackZero = false;
					trackMin = true;
					trackMax = false;
					break;
				case 305:
					span = ephemeris.orbitPeriod(body) * 1.25;
					if (body >= 7) {
						steps = 20;
					}
					trackZero = false;
					trackMin = false;
					trackMax = true;
					break;
				case 306:
					trackMin = false;
					trackMax = true;
					resolution = 0.0006944444444444445;
					trackZero = false;
					break;
				default:
					steps = 10;
					trackZero = false;
					trackMin = false;
					trackMax = false;
					break;
				}
				// Takes steps + 1 samples spaced span / steps apart and centred on searchTime. For
				// example, span 10 and steps 10 sample from searchTime - 5 to searchTime + 5, one
				// day apart.
				int count = steps + 1;
				double[] times = new double[count];
				double[] values = new double[count];
				events = new Vector<>();
				for (int n = 0; n <= steps; n++) {
					times[n] = n * span / steps + searchTime - span / 2.0;
					values[n] = valueAt(body, eventType, times[n]);
					// A zero crossing needs one earlier sample, while a minimum or maximum needs
					// two, so extrema are tested only from n = 2.
					if ((trackZero || n >= 2) && n >= 1) {
						double eventTime;
						int previous = n - 1;
						if (trackZero && (values[previous] <= 0.0 && 0.0 < values[n]
								|| values[previous] > 0.0 && 0.0 >= values[n])) {
							// A jump larger than 180 between neighbours is taken as a 360-degree
							// wrap rather than a real crossing, and is skipped.
							if (Math.abs(values[previous] - values[n]) > 180.0) {
								continue;
							}
							// The body and code travel in extraParams and are cast back to int
							// inside evaluate.
							eventTime = new BracketSolver(ephemeris, 0.0001, 10, times[previous], values[previous], times[n],
									values[n], (double) body, (double) eventType) {
								@Override
								public double evaluate(double time) {
									return RiseSetCalculator.this.valueAt((int) extraParams[0], (int) extraParams[1], time);
								}
							}.solve();
						} else {
							// A minimum needs the middle of the last three samples to be lower
							// than both neighbours; a maximum needs it to be higher than both.
							// Otherwise the sample is skipped.
							boolean minimum = trackMin && values[n - 2] > values[n - 1] && values[n - 1] < values[n];
							if (!minimum) {
								if (!trackMax) {
									continue;
								}
								if (!(values[n - 2] < values[n - 1]) || !(values[n - 1] > values[n])) {
									continue;
								}
							}
							// The three sample times form the bracket; the loop below drives the
							// minimizer's fields directly instead of delegating the search.
							BrentMinimizer minimizer = new BrentMinimizer(this, 1e-10, 100, times[n - 2], times[n - 1],
									times[n], (double) body, (double) eventType) {
								@Override
								public double valueAt(double time) {
									return RiseSetCalculator.this.valueAt((int) params[0], (int) params[1], time);
								}
							};
							// Brent's minimization over the bracket; maxima are found by negating the function
							double low = minimizer.lower;
							if (!(low < minimizer.upper)) {
								low = minimizer.upper;
							}
							double high = minimizer.lower;
							if (!(high > minimizer.upper)) {
								high = minimizer.upper;
							}
							double w = minimizer.middle;
							minimizer.x = w;
							minimizer.fx = minimizer.valueAt(minimizer.x);
							double sign;
							// If the middle value is above the value at the lower end, the bracket
							// holds a maximum. In that case every value is multiplied by sign -1,
							// so the loop minimizes the negation; best multiplies the sign back.
							if (minimizer.fx > minimizer.valueAt(minimizer.lower)) {
								minimizer.fx = -minimizer.fx;
								sign = -1.0;
							} else {
								sign = 1.0;
							}
							double fv = minimizer.fx;
							minimizer.iterations = 0;
							double v = w;
							double fw = fv;
							double previousMove = 0.0;
							double move = 0.0;
							double best;
							while (true) {
								// Stops at maxIterations with the best point so far.
								if (++minimizer.iterations > minimizer.maxIterations) {
									best = minimizer.fx * sign;
									break;
								}
								double mid = (low + high) * 0.5;
								double tolerance = Math.abs(minimizer.x) * minimizer.relativeTolerance
										+ minimizer.absoluteTolerance;
								double tolerance2 = tolerance * 2.0;
								// Stops once x is within twice the tolerance of the bracket
								// midpoint after allowing for half the bracket width, which is the
								// usual Brent convergence test.
								if (Math.abs(minimizer.x - mid) <= tolerance2 - (high - low) * 0.5) {
									best = minimizer.fx * sign;
									break;
								}
								boolean golden = true;
								// A parabolic step through x, w and v is tried only after a move
								// larger than the tolerance. It is accepted when it is smaller
								// than half the step before last and lands inside low and high.
								if (Math.abs(previousMove) > tolerance) {
									double currentX = minimizer.x;
									double toW = currentX - w;
									double r = (minimizer.fx - fv) * toW;
									double toV = currentX - v;
									double q = (minimizer.fx - fw) * toV;
									double p = toV * q - toW * r;
									double denominator = (q - r) * 2.0;
									if (denominator > 0.0) {
										p = -p;
									}
									double absDenominator = Math.abs(denominator);
									if (!(Math.abs(p) >= Math.abs(0.5 * absDenominator * previousMove))) {
										double x = minimizer.x;
										if (!(p <= (low - x) * absDenominator) && !(p >= (high - x) * absDenominator)) {
											double candidate = p / absDenominator;
											double u = x + candidate;
											// A parabola point within twice the tolerance of
											// either end is replaced by a step of one tolerance
											// toward the midpoint.
											if (u - low < tolerance2 || high - u < tolerance2) {
												candidate = Math.signum(mid - minimizer.x) * tolerance;
											}
											previousMove = move;
											move = candidate;
											golden = false;
										}
									}
								}
								// Falls back to a golden-section step into the larger side. For
								// example, if x is a fifth of the way into the bracket, it moves
								// 0.381966 of the remaining four fifths toward high.
								if (golden) {
									double x = minimizer.x;
									if (!(x >= mid)) {
										previousMove = high - x;
									} else {
										previousMove = low - x;
									}
									move = 0.381966 * previousMove;
								}
								double u;
								// Moves are never smaller than the tolerance, so u always differs
								// from x.
								if (Math.abs(move) >= tolerance) {
									u = minimizer.x + move;
								} else {
									u = Math.signum(move) * tolerance + minimizer.x;
								}
								double fu = minimizer.valueAt(u) * sign;
								double x = minimizer.x;
								// A point no worse than x narrows the bracket to u's side, and x,
								// w and v each move down one rank.
								if (fu <= minimizer.fx) {
									if (u >= x) {
										low = x;
									} else {
										high = x;
									}
									double oldX = minimizer.x;
									minimizer.x = u;
									double oldFx = minimizer.fx;
									minimizer.fx = fu;
									fv = fw;
									v = w;
									fw = oldFx;
									w = oldX;
								} else {
									// A worse point becomes the new bracket end on its side; it
									// replaces w or v only if it beats them.
									if (u < x) {
										low = u;
									} else {
										high = u;
									}
									if (!(fu <= fw) && w != minimizer.x) {
										if (fu <= fv || v == minimizer.x || v == w) {
											v = u;
											fv = fu;
										}
										continue;
									}
									v = w;
									fv = fw;
									w = u;
									fw = fu;
								}
							}
							minimizer.fx = best;
							eventTime = minimizer.x;
						}
						// For bodies 1 and 2, code 301 keeps events only when that body is not
						// closer than body 0, and code 302 keeps them only when it is closer.
						if ((body == 1 || body == 2) && (eventType == 301 || eventType == 302)) {
							boolean closerThanSun;
							if (body != 1 && body != 2) {
								closerThanSun = false;
							} else {
								double et = TimeScale.toEphemerisTime(eventTime);
								SphericalPosition sun = ephemeris.position(0, et, null, 0);
								closerThanSun = ephemeris.position(body, et, null, 0).radius < sun.radius;
							}
							if (eventType == 301 && closerThanSun || eventType == 302 && !closerThanSun) {
								continue;
							}
						}
						// refine by sampling around the found time at the chosen resolution
						double probe;
						if (resolution == 1.0) {
							probe = Math.floor(eventTime + 0.5) - 0.5;
						} else {
							// Snaps to a grid of 11 probes stepping up by resolution. With a
							// one-minute resolution and an event at minute 1000.2, the probes run
							// from minute 995 to minute 1005. With a resolution of 1.0, an event
							// at 100.7 starts the probes at 100.5.
							probe = Math.floor(eventTime / resolution - 4.5) * resolution;
						}
						double bestValue = 0.0;
						for (int k = -5; k <= 5; k++) {
							double value = valueAt(body, eventType, probe);
							// The first probe is always taken. After that, the probe with the
							// value closest to zero, lowest, or highest wins, depending on the
							// flags, so eventTime ends on a grid point and bestValue becomes the
							// event's value.
							if (k == -5 || trackZero && Math.abs(bestValue) > Math.abs(value) || trackMin && bestValue > value
									|| trackMax && bestValue < value) {
								bestValue = value;
								eventTime = probe;
							}
							probe += resolution;
						}
						SunMoonEphemeris.Sample sample;
						// Code 400 drops events whose sample is invalid. Code 401 checks the
						// unadjusted sample, then labels the event with the adjusted sample taken
						// half a minute later.
						if (eventType == 400) {
							sample = ephemeris.sample(TimeScale.toEphemerisTime(eventTime));
							if (!sample.valid) {
								continue;
							}
						} else {
							sample = null;
						}
						if (eventType == 401) {
							if (!ephemeris.sampleAdjusted(TimeScale.toEphemerisTime(eventTime), false).valid) {
								continue;
							}
							sample = ephemeris.sampleAdjusted(TimeScale.toEphemerisTime(eventTime + 0.00034722222222222224), true);
						}
						ZonedDateTime event = new ZonedDateTime(eventTime, eventType, bestValue, location);
						if (sample != null) {
							event.label = sample;
						}
						events.addElement(event);
					}
				}
				// Advances the window by 95 percent of its span, so consecutive windows overlap by
				// 5 percent.
				searchTime = span * direction * 0.95 + searchTime;
			}
			// Walks the candidates starting from the end nearest in the search direction: from the
			// first forward, from the last backward.
			int last = events.size() - 1;
			int index;
			if (backwards) {
				index = last;
				last = 0;
			} else {
				index = 0;
			}
			for (; index != last + step; index += step) {
				ZonedDateTime candidate = events.elementAt(index);
				double time = candidate.toJulianDate();
				// The required distance past start is in minutes: 0.49 on the first pass and 5
				// afterward.
				double minimumGap = pass == 0 ? 0.49 : 5.0;
				if (candidate.kind == eventType) {
					if ((time - start) * direction >= minimumGap / 1440.0) {
						if (eventType == 303) {
							new Angle(candidate.value, 1);
							ephemeris.elongation(body, time);
						}
						return candidate;
					}
				}
			}
			pass++;
		}
	}

	/**
	 * Samples computeState with flag 2048 at the start of the local day and at five even steps
	 * across it. Each change of its radians from non-positive to positive is refined with
	 * BracketSolver. A crossing is kept as kind 204 only if the body's topocentric lat there is at
	 * least the threshold. location must be non-null.
	 */
	public Vector<ZonedDateTime> findCrossings(int body, int year, int month, int day, Location location) {
		// The threshold is -0.8333 for bodies 0 and 10 and -0.5833 for all others, matching
		// findEvents.
		double horizon = body != 0 && body != 10 ? -0.5833 : -0.8333;
		Vector<ZonedDateTime> events = new Vector<>();
		double dayStart = location.toJulianDay(year, month, day) - 0.00034722222222222224;
		double minutes = location.minutesInDay(year, month, day);
		double dayLength = minutes / 1440.0;
		double previousValue = computeState(body, dayStart, location, 2048).radians;
		double previousTime = dayStart;
		int n = 1;
		while (n <= 5) {
			double time = n / 5.0 * dayLength + dayStart;
			double value = computeState(body, time, location, 2048).radians;
			// Two equal consecutive samples end the scan early, and crossings found so far are
			// returned.
			if (previousValue == value) {
				break;
			}
			if (previousValue <= 0.0 && 0.0 < value) {
				double crossing = new BracketSolver(location, 0.0001, 8, previousTime, previousValue, time, value, body) {
					@Override
					public double evaluate(double t) {
						return RiseSetCalculator.this.computeState((int) extraParams[0], t, (Location) owner, 2048).radians;
					}
				}.solve();
				if (computePosition(body, crossing, location).lat.degrees() >= horizon) {
					events.addElement(new ZonedDateTime(year, month, day, (crossing - dayStart) * 24.0, 204, crossing, location));
				}
			}
			n++;
			previousValue = value;
			previousTime = time;
		}
		return events;
	}

	/**
	 * Converts to ephemeris time and maps the event code to a scalar that findEvent samples;
	 * unknown codes give 0.
	 */
	public double valueAt(int body, int eventType, double julianDay) {
		double et = TimeScale.toEphemerisTime(julianDay);
		double ans;
		switch (eventType) {
		case 400:
			ans = ephemeris.sample(et).value;
			break;

		case 401:
			ans = ephemeris.sampleAdjusted(et, false).value;
			break;

		case 300:
			// Code 300 differs from 301 and 302 only by a 180-degree offset before wrapping, so
			// its zero sits half a turn away.
			ans = MathUtil.wrap(ephemeris.elongation(body, et) + 180.0, 360.0);
			break;

		case 301:
		case 302:
			ans = MathUtil.wrap(ephemeris.elongation(body, et), 360.0);
			break;

		case 303:
			ans = ephemeris.position(0, et, null, 128)
					.angularDistanceTo(ephemeris.position(body, et, null, 128)).degrees();
			break;

		case 304:
		case 305:
			// Bodies 8 and above use flag 64 for the distance lookup.
			int flags = body >= 8 ? 64 : 0;
			ans = ephemeris.position(body, et, null, flags).radius;
			break;

		case 306:
			double sine = MathUtil.sinDeg(ephemeris.elongation(body, et));
			// The squared sine peaks at elongations of 90 and 270 degrees and vanishes at 0 and
			// 180.
			ans = sine * sine;
			break;

		default:
			ans = 0.0;
			break;
		}
		return ans;
	}

	/**
	 * Scans the local day in even samples and brackets each crossing of horizon by the body's
	 * topocentric lat. Events are returned in time order: 200 for rising and 201 (or 207 with
	 * offsetStart) for setting, or 205 and 206 when the sun is below -6 degrees. If there are no
	 * crossings and it is not a twilight search, a single 202 or 203 event is returned instead.
	 */
	public Vector<ZonedDateTime> findEventsInOrder(int body, int year, int month, int day, Location location,
			boolean offsetStart, double horizon) {
		boolean twilight = body == 0 && horizon <= -6.0;
		Vector<ZonedDateTime> events = new Vector<>();
		double dayStart = location.toJulianDay(year, month, day) - 0.00034722222222222224;
		double minutes = location.minutesInDay(year, month, day);
		double dayLength = minutes / 1440.0;
		int steps = 6;
		if (body == 10) {
			steps = 12;
		}
		// sample more densely at high latitudes
		int samples = Math.abs(location.latitude.degrees()) > 60.0 ? steps * 2 : steps;
		double start = offsetStart ? dayStart + 0.0006944444444444445 : dayStart;
		double previousAltitude = computePosition(body, start, location).lat.degrees();
		double middayAltitude = -90.0;
		double previousTime = start;
		for (int n = 1; n <= samples; n++) {
			// Records the altitude of sample samples / 2 - 1; with 6 samples that is one third
			// into the day.
			if (n == samples / 2) {
				middayAltitude = previousAltitude;
			}
			double time = (double) n / samples * dayLength + start;
			double altitude = computePosition(body, time, location).lat.degrees();
			int subdivisions;
			// An interval is split into ten only when one of its ends lies within 1 degree of
			// horizon and the altitude changes by less than 2 degrees across it.
			if (!(Math.abs(previousAltitude - horizon) < 1.0) && !(Math.abs(altitude - horizon) < 1.0)
					|| !(Math.abs(previousAltitude - altitude) < 2.0)) {
				subdivisions = 1;
			} else {
				subdivisions = 10;
			}
			double subTime = time;
			double subAltitude = altitude;
			int k = 1;
			while (k <= subdivisions) {
				if (subdivisions > 1) {
					if (k < subdivisions) {
						// For example, with samples 6, n = 3 and k = 4, subTime falls at (0.4 + 2)
						// / 6 = 0.4 of the day.
						subTime = ((double) k / subdivisions + (n - 1.0)) / samples * dayLength
								+ start;
						subAltitude = computePosition(body, subTime, location).lat.degrees();
					} else {
						subTime = time;
						subAltitude = altitude;
					}
				}
				// Including equality on the lower side only means a sample exactly at horizon is
				// counted once.
				if (previousAltitude <= horizon && horizon < subAltitude
						|| subAltitude < horizon && horizon <= previousAltitude) {
					int kind = previousAltitude < subAltitude ? twilight ? 205 : 200
							: twilight ? 206 : offsetStart ? 207 : 201;
					// The solver works on altitude minus horizon, so its root is the moment the
					// body reaches horizon.
					double offset = previousAltitude - horizon;
					double crossing = new BracketSolver(location, 0.001, 8, previousTime, offset, subTime,
							subAltitude - horizon, body, horizon) {
						@Override
						public double evaluate(double t) {
							return RiseSetCalculator.this.computePosition((int) extraParams[0], t, (Location) owner).lat
									.degrees() - extraParams[1];
						}
					}.solve();
					events.addElement(new ZonedDateTime(year, month, day, (crossing - start) * 24.0, kind, crossing, location));
				}
				k++;
				previousAltitude = subAltitude;
				previousTime = subTime;
			}
		}
		// Twilight searches return an empty list when nothing crosses.
		if (!twilight && events.size() == 0) {
			ZonedDateTime event;
			if (middayAltitude > horizon) {
				event = new ZonedDateTime(year, month, day, 202, 0.0, location);
			} else {
				event = new ZonedDateTime(year, month, day, 203, 0.0, location);
			}
			events.addElement(event);
		}
		return events;
	}

	// finds the day's crossing of a multiple of 90 degrees by the phase angle
	public ZonedDateTime findPhaseQuarter(int year, int month, int day, Location location) {
		double dayStart;
		int minutes;
		if (location != null) {
			dayStart = location.toJulianDay(year, month, day) - 0.00034722222222222224;
			minutes = location.minutesInDay(year, month, day);
		} else {
			dayStart = Calendars.dateToJulianDayUt(year, month, day, 0, 0, 0.0) - 0.00034722222222222224;
			minutes = 1440;
		}
		// Takes phase angles at both ends of a window that starts half a minute before the local
		// day and lasts minutesInDay minutes, or 1440 without a location.
		double startEt = TimeScale.toEphemerisTime(dayStart);
		double endEt = TimeScale.toEphemerisTime(minutes * 0.0006944444444444445 + dayStart);
		double startAngle = ephemeris.phaseAngle(startEt);
		double endAngle = ephemeris.phaseAngle(endEt);
		double hours = 0.00034722222222222224 + startEt;
		int quarter = -1;
		// The same 315-degree shift as in findEvent lets a day that wraps through 0 bracket target
		// 0.
		if (startAngle > 315.0) {
			startAngle -= 360.0;
		}
		if (endAngle > 315.0) {
			endAngle -= 360.0;
		}
		boolean found = false;
		do {
			quarter++;
			double target = quarter * 90.0;
			if (startAngle <= target && target < endAngle) {
				// Solves for the wrapped phase angle minus the target reaching zero; hours is the
				// root's offset from startEt times 24.
				hours = (new BracketSolver(ephemeris, 0.0001, 6, startEt, startAngle - target, endEt, endAngle - target,
						target) {
					@Override
					public double evaluate(double time) {
						return MathUtil.wrap(((SunMoonEphemeris) owner).phaseAngle(time) - extraParams[0], 360.0);
					}
				}.solve() - startEt) * 24.0;
				found = true;
			}
		} while (quarter < 3 && !found);
		if (!found) {
			return null;
		}
		// The kind equals the quarter index, 0 to 3.
		return new ZonedDateTime(year, month, day, hours, quarter + 0, 0.0, location);
	}

	/**
	 * A negative body gives null, and callers dereference the result, so they need body of at
	 * least 0.
	 */
	public Angle computeState(int body, double julianDay, Location location, int flags) {
		return body >= 0 ? ephemeris.horizonState(body, julianDay, location, flags) : null;
	}

	/**
	 * A negative body gives null; findEventsInOrder and findCrossings read .lat directly on the
	 * result.
	 */
	public SphericalPosition computePosition(int body, double julianDay, Location location) {
		return body >= 0 ? ephemeris.topocentricPosition(body, julianDay, location) : null;
	}

	public Vector<ZonedDateTime> findEvents(int body, int year, int month, int day, Location location) {
		return findEvents(body, year, month, day, location, false);
	}

	/**
	 * Uses a horizon of -0.8333 for bodies 0 and 10 and -0.5833 for the rest, so the twilight
	 * kinds 205 and 206 never arise from this path.
	 */
	public Vector<ZonedDateTime> findEvents(int body, int year, int month, int day, Location location,
			boolean offsetStart) {
		return findEventsInOrder(body, year, month, day, location, offsetStart,
				body != 0 && body != 10 ? -0.5833 : -0.8333);
	}
}
