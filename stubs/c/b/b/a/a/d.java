// Stands in for the ad library's ad request (AdRequest) and its builder d.a; a is the keyword set.
package c.b.b.a.a;

import java.util.HashSet;

public class d {
	public final HashSet<String> a = new HashSet<>();

	public static class a {
		public final d a = new d();

		/** Builds the request from the keywords added so far. */
		public d a() {
			d request = new d();
			request.a.addAll(a.a);
			return request;
		}
	}
}
