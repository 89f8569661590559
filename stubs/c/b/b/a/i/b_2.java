// Stand-in for Play services' LocationServices: hands out the fused location client.
package c.b.b.a.i;

import android.content.Context;

import c.b.b.a.d.m.d;

public final class b_2 {
	public static d a(Context context) {
		return new d(context);
	}
}
