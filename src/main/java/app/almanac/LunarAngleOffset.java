package app.almanac;

import astro.geo.BracketSolver;
import astro.geo.MathUtil;

/**
 * Bracketing solver on the Moon's angle: the function is the angle at the given time
 * less the target angle in {@code extraParams[0]}, reduced to (-180, 180].
 */
public class LunarAngleOffset extends BracketSolver {
	@Override
	public double evaluate(double jdTT) {
		// The result is in (-180, 180], so it changes sign where the angle crosses the target.
		return MathUtil.wrap(((SunMoonEphemeris) owner).position(0, jdTT, null, 4).lon.degrees() - extraParams[0], 360.0);
	}

	/**
	 * Constructs the solver; the first argument is not used.
	 */
	public LunarAngleOffset(RiseSetCalculator factory, Object thex, double precision, int limit, double loOrigin, double loValue, double hiOrigin, double hiValue, Number... extraParams) {
		// The factory argument is never passed on, so the owner and extra parameters come only
		// from the remaining arguments.
		super(thex, precision, limit, loOrigin, loValue, hiOrigin, hiValue, extraParams);
	}
}
