/*
 * Abstract factory whose subclasses turn an (x, y) pair into a SphericalPosition.
 */
package app.almanac;

import astro.geo.SphericalPosition;

public abstract class PointFactory {
    public abstract SphericalPosition pointFor(double x, double y);
}
