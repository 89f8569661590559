// Stand-in for the Play services registration entry handed to a task as its cancel listener:
// key a sits in its owner b's collection b, and leaves it when the task settles.
package c.b.b.a.d.m.l;

import java.util.Collection;
import java.util.HashSet;

public final class k<TResult> {
	public final Object a;
	public final a_2 b;

	public k(a_2 owner, Object key) {
		this.a = key;
		this.b = owner;
		owner.b.add(key);
	}

	/**
	 * The owner of the registered keys.
	 */
	public static final class a_2 {
		public final Collection<Object> b = new HashSet<Object>();
	}
}
