// Stand-in for Play services' LocationRequest: a request for the device's current location,
// with the default settings (the stand-in client answers it from the last known location).
package c.b.b.a.i;

public final class k {
}
