/*
 * Holds a longitude and latitude as Angle objects, compares them by value, and computes the
 * great-circle angle between two positions with the spherical law of cosines. Constructors taking
 * doubles pass an extra -2 argument to Angle for longitude only. hashCode caches its result in the
 * public hash fields on first use, so changing lon or lat afterwards leaves the old hash in place.
 */
package astro.geo;

public class GeoPosition {
	public Angle lon;
	public Angle lat;
	public int hash;
	public boolean hashComputed = false;

	public int hashCode() {
		if (!hashComputed) { hash = lon.hashBits&lat.hashBits; hashComputed=true; }
		return hash;
    }

    public GeoPosition() {
		lon = lat = Angle.ZERO;
	}

	public GeoPosition(double lon, double lat) {
		this.lon = new Angle(lon, -2);
		this.lat = new Angle(lat);
	}

	public GeoPosition(double lon, final int lonFormat, double lat, final int latFormat) {
		this.lon = new Angle(lon, lonFormat, -2);
		this.lat = new Angle(lat, latFormat);
	}

	public GeoPosition(Angle lon, Angle lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public Angle angularDistanceTo(GeoPosition pos) {
		// d = acos(sin(lat1)*sin(lat2)+cos(lat1)*cos(lat2)*cos(lon1-lon2))
		double distance;
		double sp = lat.sin();
		sp *= pos.lat.sin();
		double cp = lat.cos();
		cp *= pos.lat.cos();
		double dsp = lon.subtract(pos.lon).cos();
		distance = sp + cp * dsp;
		// Rounding can push the cosine just past ±1, where Math.acos returns NaN.
		distance = Math.acos(MathUtil.clampUnit(distance));
		distance  = MathUtil.wrap( distance, 6.283185307179586 );
		distance = Math.abs(distance);
		return new Angle( distance );
	}

	public boolean equals(Object other) {
		if (other == null) return false;
		if (getClass() != other.getClass()) return false;
		if (this == other) return true;
		return lon.equals(((GeoPosition)other).lon) && lat.equals(((GeoPosition)other).lat);
	}

	public String toString() {
          return new StringBuilder("(lat: ").append(lat).append(", lon: ").append(lon).append(")").toString();
	}
}
