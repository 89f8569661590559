package astro.geo;

/**
 * A point in rectangular coordinates, in the unit of the spherical position it came from.
 */
public class Cartesian {
	/**
	 * All three are zero until set.
	 */
	public double x, y, z;
}
