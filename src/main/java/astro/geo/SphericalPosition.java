/*
 * Adds a radius to GeoPosition's longitude and latitude, and converts between these spherical
 * coordinates and Cartesian x, y, z. toXyz computes x = r cos(lat) cos(lon), y = r cos(lat)
 * sin(lon) and z = r sin(lat). fromXyz inverts this from the azimuth of (y, x), the elevation of z
 * over the horizontal length, and the vector length. subtract converts both points, takes the
 * component differences and converts back, giving the vector from pos2 to this point.
 */
package astro.geo;

public class SphericalPosition extends GeoPosition {
	public double radius;

	public int hashCode() {
		// The radius hash is ANDed in as well, and the result is cached in the parent's fields.
		if (!hashComputed) { hash = lon.hashBits&lat.hashBits&Double.valueOf(radius).hashCode(); hashComputed=true; }
		return hash;
    }

	public SphericalPosition() {
		super();
		this.radius = 0.;
	}

	public SphericalPosition(final double lon, final double lat, final double radius) {
		super(lon, lat);
		this.radius = radius;
	}

	public SphericalPosition(final double lon, final int lonFormat, final double lat, final int latFormat, final double radius ) {
		super(lon, lonFormat, lat, latFormat);
		this.radius = radius;
	}

	public SphericalPosition(final Angle lon, final Angle lat, final double radius ) {
		super(lon, lat);
		this.radius = radius;
	}

	public SphericalPosition(final GeoPosition gpos, final double radius) {
		super(gpos.lon, gpos.lat);
		this.radius = radius;
	}

	/**
	 * Example: x 3, y 4, z 0 give a horizontal length of 5 and a radius of 5.
	 */
	public static SphericalPosition fromXyz( final double x, final double y, final double z) {
		return new SphericalPosition (
				Angle.azimuth(y,x),
				Angle.elevation(z,Math.sqrt(x*x+y*y)),
				Math.sqrt(x*x+y*y+z*z)
		);
	}

	public Cartesian toXyz()  {
		final Cartesian result = new Cartesian();
		final Angle nlon =   lon;
		final Angle nlat =   lat;
		result.x=  nlon.cos() * (nlat.cos() * radius);
		result.y =  nlon.sin() * (nlat.cos()  * radius);
		result.z=  nlat.sin() * radius;
		return result;
	}

	public SphericalPosition subtract(final SphericalPosition pos2) {
		final Angle    lon2 = pos2.lon;
		final Angle    lat2 = pos2.lat;
		final double radius2 = pos2.radius;
		final Angle    lon1 = this.lon;
		final Angle    lat1 = this.lat;
		final double radius1 = this.radius;
		return fromXyz (
			lon1.cos() * (lat1.cos() * radius1) - lon2.cos() * ( lat2.cos() * radius2 ),
			lon1.sin() * (lat1.cos() * radius1) - lon2.sin() * ( lat2.cos() * radius2 ),
			lat1.sin() * radius1 - lat2.sin() * radius2
		);
	}

	public boolean equals(final Object other) {
		if (other == null) return false;
		// Requires this exact class, so a GeoPosition with the same angles is never equal; radii
		// compare with ==.
		if (SphericalPosition.class != other.getClass()) return false;
		if (this == other) return true;
		return lon.equals(((SphericalPosition)other).lon)
				&& lat.equals(((SphericalPosition)other).lat)
				&& this.radius == ((SphericalPosition)other).radius;
	}

	public String toString() {
          return new StringBuilder("(lat: ").append(lat)
          .append(", lon: ").append(lon).append(", rad: ").append(radius)
          .append(")").toString();
	}
}
