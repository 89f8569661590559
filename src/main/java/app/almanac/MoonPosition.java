/*
 * Computes the Moon's geocentric longitude, latitude and distance for a Julian date by summing
 * periodic sine and cosine terms over four time-dependent angles, then caches the result. A static
 * initializer parses one embedded text table into longitudeTerms and latitudeTerms before any call
 * can run. pointFor reads those arrays, builds the angles, sums each series and stores the
 * position with its date, so a repeated date returns the stored object. The two cache fields are
 * guarded by this object's monitor.
 */
package app.almanac;

import astro.geo.MathUtil;
import astro.geo.SphericalPosition;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Computes the geocentric position of the Moon from periodic series of terms in longitude,
 * distance and latitude. The last result is cached per Julian date.
 */
public class MoonPosition extends PointFactory {

	/** The last computed position. */
	public SphericalPosition cachedPosition;
	/** The Julian date of the cached position. */
	public double cachedTime;

	/**
	 * The returned object is the shared cached instance, so every caller asking for the same date
	 * gets the same SphericalPosition, and altering it changes what later calls return.
	 */
	@Override
	public SphericalPosition pointFor(double julianDate, double deltaT) {
		
		// Locking keeps the cached position and its date consistent with each other when several
		// threads call at once.
		synchronized (this) {
				
			// Recomputes on a new date, or on the first call when cachedPosition is still null
			// even if cachedTime happens to match.
			if( cachedTime != julianDate || cachedPosition == null ) {
				
				double u, v, w, x, y, a, b, c, e, f, g, h, e1, e2, L, B, D, M, Mp, F, N;
				
				// u counts Julian centuries of 36525 days from JD 2451545.0; v, w and x are its
				// second to fourth powers, used by the polynomials below.
				u = (julianDate - 2451545.0) / 36525.0;
				v = u*u;
				w = v*u;
				x = w*u;
	
				// These polynomials give angles in degrees that are left unreduced; sinDeg and
				// cosDeg take them as they are.
				L = 218.3164477 + 481267.88123421*u - 0.0015786*v + w/538841.0 - x/65194000.0 + 0.0001944;
				D = 297.8501921 + 445267.1114034*u - 0.0018819*v + w/545868.0 - x/113065000.0;
				M = 357.5291092 + 35999.0502909*u - 0.0001536*v + w/24490000.0;
				Mp = 134.9633964 + 477198.8675055*u + 0.0087414*v + w/69699.0 - x/14712000.0;
				F = 93.2720950 + 483202.0175233*u - 0.0036539*v - w/3526000.0 + x/863310000.0;
				// e1 falls slowly as u grows; terms whose multM is ±1 are scaled by e1 and those
				// whose multM is ±2 by e2, its square.
				e1 = 1 - 0.002516*u - 0.0000074*v;
				e2 = e1*e1;
				
				a = 119.75 + 131.849 * u;
				b = 53.09 + 479264.290 * u;
				c = 313.45 + 481266.484 * u;
	
				// compute longitudinal and distance terms
				e = 0;
				f = 0.0;
				// iterate through list of L-terms
				for(LongitudeTerm term: longitudeTerms)  {
					// Example: the first row "0 0 1 0 6288774 -20905355" gives g = Mp and adds
					// 6288774·sin(Mp) to e and -20905355·cos(Mp) to f, unscaled because its multM
					// is 0.
					g = term.multD*D + term.multM*M + term.multMp*Mp + term.multF*F;
					// multM only holds whole numbers parsed as integers, so the exact comparisons
					// with 1.0 and 2.0 are reliable.
					if( term.multM == -2.0 || term.multM == 2.0 ) {
						e += term.sinCoeff*e2*MathUtil.sinDeg(g);
						f += term.cosCoeff*e2*MathUtil.cosDeg(g);
					}
					else if( term.multM == -1.0 || term.multM == 1.0 ) {
						e += term.sinCoeff*e1*MathUtil.sinDeg(g);
						f += term.cosCoeff*e1*MathUtil.cosDeg(g);
					}
					else {
						e += term.sinCoeff*MathUtil.sinDeg(g);
						f += term.cosCoeff*MathUtil.cosDeg(g);
					}
				}
	
				
				// add on the additional longitude terms
				e += 3958*MathUtil.sinDeg(a) + 1962*MathUtil.sinDeg(L - F) + 318*MathUtil.sinDeg(b);
	
				// compute the true longitude
				N = L + e / 1e6;
				// distance in km
				h = 385000.56 + f / 1000.0;
				// compute the latitudinal terms
				g = 0.0;
				// Same scheme as the longitude loop, but each term adds only amplitude times a
				// sine; for example the row "0 0 0 1 5128122" gives y = F and adds 5128122·sin(F).
				for(LatitudeTerm term: latitudeTerms) {
					y = term.multD*D + term.multM*M + term.multMp*Mp + term.multF*F;
					if( term.multM == -2.0 || term.multM == 2.0 ) {
						g += term.amplitude*e2*MathUtil.sinDeg(y);
					}
					else if( term.multM == -1.0 || term.multM == 1.0 ) {
						g += term.amplitude*e1*MathUtil.sinDeg(y);
					}
					else {
						g += term.amplitude*MathUtil.sinDeg(y);
					}
				}
	
				//add on the latitudinal constants
				g += -2235*MathUtil.sinDeg(L) + 382*MathUtil.sinDeg(c) + 175*MathUtil.sinDeg(a - F) + 175*MathUtil.sinDeg(a + F) + 127*MathUtil.sinDeg(L - Mp) - 115*MathUtil.sinDeg(L + Mp);
				//compute the true latitude
				B = g / 1e6;
				
				// distance converted from km to AU
				this.cachedPosition = new SphericalPosition(
						N, 1, B, 1, h
						/ 1.49597870691e8);
				this.cachedTime = julianDate;
				
			}
			
			return cachedPosition;

		}
	}

	/**
	 * Filled once by the static initializer and read by pointFor on every cache miss, so changing
	 * its contents changes all later results.
	 */
	public static LongitudeTerm[] longitudeTerms;

	public static LatitudeTerm[] latitudeTerms;

	static {
		// Vectors collect the parsed rows before they are copied into fixed-size arrays.
		Vector<LongitudeTerm> terms = new Vector<LongitudeTerm>();
		Vector<LatitudeTerm> latTerms = new Vector<LatitudeTerm>();
		
		// one term per line: longitude/distance terms, a "*" line, then latitude terms
		String lterms =
					"0 0 1 0 6288774 -20905355\n"+
					"2 0 -1 0 1274027 -3699111\n"+
					"2 0 0 0 658314 -2955968\n"+
					"0 0 2 0 213618 -569925\n"+
					"0 1 0 0 -185116 48888\n"+
					"0 0 0 2 -114332 -3149\n"+
					"2 0 -2 0 58793 246158\n"+
					"2 -1 -1 0 57066 -152138\n"+
					"2 0 1 0 53322 -170733\n"+
					"2 -1 0 0 45758 -204586\n"+
					"0 1 -1 0 -40923 -129620\n"+
					"1 0 0 0 -34720 108743\n"+
					"0 1 1 0 -30383 104755\n"+
					"2 0 0 -2 15327 10321\n"+
					"0 0 1 2 -12528 0\n"+
					"0 0 1 -2 10980 79661\n"+
					"4 0 -1 0 10675 -34782\n"+
					"0 0 3 0 10034 -23210\n"+
					"4 0 -2 0 8548 -21636\n"+
					"2 1 -1 0 -7888 24208\n"+
					"2 1 0 0 -6766 30824\n"+
					"1 0 -1 0 -5163 -8379\n"+
					"1 1 0 0 4987 -16675\n"+
					"2 -1 1 0 4036 -12831\n"+
					"2 0 2 0 3994 -10445\n"+
					"4 0 0 0 3861 -11650\n"+
					"2 0 -3 0 3665 14403\n"+
					"0 1 -2 0 -2689 -7003\n"+
					"2 0 -1 2 -2602 0\n"+
					"2 -1 -2 0 2390 10056\n"+
					"1 0 1 0 -2348 6322\n"+
					"2 -2 0 0 2236 -9884\n"+
					"0 1 2 0 -2120 5751\n"+
					"0 2 0 0 -2069 0\n"+
					"2 -2 -1 0 2048 -4950\n"+
					"2 0 1 -2 -1773 4130\n"+
					"2 0 0 2 -1595 0\n"+
					"4 -1 -1 0 1215 -3958\n"+
					"0 0 2 2 -1110 0\n"+
					"3 0 -1 0 -892 3258\n"+
					"2 1 1 0 -810 2616\n"+
					"4 -1 -2 0 759 -1897\n"+
					"0 2 -1 0 -713 -2117\n"+
					"2 2 -1 0 -700 2354\n"+
					"2 1 -2 0 691 0\n"+
					"2 -1 0 -2 596 0\n"+
					"4 0 1 0 549 -1423\n"+
					"0 0 4 0 537 -1117\n"+
					"4 -1 0 0 520 -1571\n"+
					"1 0 -2 0 -487 -1739\n"+
					"2 1 0 -2 -399 0\n"+
					"0 0 2 -2 -381 -4421\n"+
					"1 1 1 0 351 0\n"+
					"3 0 -2 0 -340 0\n"+
					"4 0 -3 0 330 0\n"+
					"2 -1 2 0 327 0\n"+
					"0 2 1 0 -323 1165\n"+
					"1 1 -1 0 299 0\n"+
					"2 0 3 0 294 0\n"+
					"2 0 -1 -2 0 8752\n"+
					"*\n"+
					"0 0 0 1 5128122\n"+
					"0 0 1 1 280602\n"+
					"0 0 1 -1 277693\n"+
					"2 0 0 -1 173237\n"+
					"2 0 -1 1 55413\n"+
					"2 0 -1 -1 46271\n"+
					"2 0 0 1 32573\n"+
					"0 0 2 1 17198\n"+
					"2 0 1 -1 9266\n"+
					"0 0 2 -1 8822\n"+
					"2 -1 0 -1 8216\n"+
					"2 0 -2 -1 4324\n"+
					"2 0 1 1 4200\n"+
					"2 1 0 -1 -3359\n"+
					"2 -1 -1 1 2463\n"+
					"2 -1 0 1 2211\n"+
					"2 -1 -1 -1 2065\n"+
					"0 1 -1 -1 -1870\n"+
					"4 0 -1 -1 1828\n"+
					"0 1 0 1 -1794\n"+
					"0 0 0 3 -1749\n"+
					"0 1 -1 1 -1565\n"+
					"1 0 0 1 -1491\n"+
					"0 1 1 1 -1475\n"+
					"0 1 1 -1 -1410\n"+
					"0 1 0 -1 -1344\n"+
					"1 0 0 -1 -1335\n"+
					"0 0 3 1 1107\n"+
					"4 0 0 -1 1021\n"+
					"4 0 -1 1 833\n"+
					"0 0 1 -3 777\n"+
					"4 0 -2 1 671\n"+
					"2 0 0 -3 607\n"+
					"2 0 2 -1 596\n"+
					"2 -1 1 -1 491\n"+
					"2 0 -2 1 -451\n"+
					"0 0 3 -1 439\n"+
					"2 0 2 1 422\n"+
					"2 0 -3 -1 421\n"+
					"2 1 -1 1 -366\n"+
					"2 1 0 1 -351\n"+
					"4 0 0 1 331\n"+
					"2 -1 1 1 315\n"+
					"2 -2 0 -1 302\n"+
					"0 0 1 3 -283\n"+
					"2 1 1 -1 -229\n"+
					"1 1 0 -1 223\n"+
					"1 1 0 1 223\n"+
					"0 1 -2 -1 -220\n"+
					"2 1 -1 -1 -220\n"+
					"1 0 1 1 -185\n"+
					"2 -1 -2 -1 181\n"+
					"0 1 2 1 -177\n"+
					"4 0 -2 -1 176\n"+
					"4 -1 -1 -1 166\n"+
					"1 0 1 -1 -164\n"+
					"4 0 1 -1 132\n"+
					"1 0 -1 -1 -119\n"+
					"4 -1 0 -1 115\n"+
					"2 -2 0 1 107\n";
		
		// start is the offset of the next unread line; the latitude loop continues from it, so it
		// must run after this loop to pick up the rows that follow "*".
		int start = 0;
		for(; true;) {
			int end = lterms.indexOf('\n',start);
			// A trailing fragment with no newline would never be parsed; every row in the table
			// ends in one.
			if( end < 0 ) break;
			String xxx = lterms.substring(start,end);
			start = end+1;
		
			// The "*" line ends the longitude rows, and start already points past it for the next
			// loop.
			if( xxx.startsWith("*") ) break;
			
			// A row with fewer than six tokens or a non-numeric token is skipped silently; tokens
			// beyond the sixth are ignored.
			try {
				StringTokenizer tokenz = new StringTokenizer(xxx);
				LongitudeTerm term = new LongitudeTerm();
				term.multD = Integer.parseInt(tokenz.nextToken());
				term.multM = Integer.parseInt(tokenz.nextToken());
				term.multMp = Integer.parseInt(tokenz.nextToken());
				term.multF = Integer.parseInt(tokenz.nextToken());
				term.sinCoeff = Double.parseDouble(tokenz.nextToken());
				term.cosCoeff = Double.parseDouble(tokenz.nextToken());
				terms.addElement(term);
				
			}
			catch( NoSuchElementException exc ) {}
			catch( NumberFormatException exc ) {}
		}
		// Sized to the rows actually parsed, so skipped rows leave no gaps in the array.
		longitudeTerms = terms.toArray(new LongitudeTerm[terms.size()]);
		
		// the latitude terms follow the "*" line
		for (; true;) {
			int end = lterms.indexOf('\n', start);
			if (end < 0)
				break;
			String xxx = lterms.substring(start, end);
			start = end+1;

			// Latitude rows need only five tokens, the fifth becoming amplitude; rows that fail to
			// parse are dropped the same way as above.
			try {
				StringTokenizer tokenz = new StringTokenizer(xxx);
				LatitudeTerm term = new LatitudeTerm();
				term.multD = Integer.parseInt(tokenz.nextToken());
				term.multM = Integer.parseInt(tokenz.nextToken());
				term.multMp = Integer.parseInt(tokenz.nextToken());
				term.multF = Integer.parseInt(tokenz.nextToken());
				term.amplitude = Double.parseDouble(tokenz.nextToken());
				latTerms.addElement(term);
			}
			catch (NoSuchElementException exc) {
			}
			catch (NumberFormatException exc) {
			}
		}
		// The loop stops only when no newline remains, so every line after "*" is read as a
		// latitude row.
		latitudeTerms = latTerms.toArray(new LatitudeTerm[latTerms.size()]);
		
	}

	/**
	 * Periodic term of the latitude series.
	 */
	public static class LatitudeTerm {
		/**
		 * Angle multipliers for D, M, Mp and F plus the amplitude, as parsed from one latitude
		 * row.
		 */
		public double multD, multM, multMp, multF, amplitude;
	};

	/**
	 * Periodic term of the longitude (sine) and distance (cosine) series.
	 */
	public static class LongitudeTerm {
		/**
		 * sinCoeff feeds the longitude sum and cosCoeff the distance sum; they come from the fifth
		 * and sixth tokens of a row.
		 */
		public double multD, multM, multMp, multF, sinCoeff, cosCoeff;
	};


}
