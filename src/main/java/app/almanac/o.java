package app.almanac;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task behind d: settles once, with a result, a failure or a cancel, then tells its listeners.
 */
public final class o<TResult> extends c_2<TResult> {
	public final Object a = new Object();
	public final m<TResult> b = new m<TResult>();

	/**
	 * Settled (by any of the three outcomes).
	 */
	public boolean c;

	/**
	 * Canceled.
	 */
	public volatile boolean d;

	public TResult r;
	public Exception x;

	@Override public final c_2<TResult> a(c.b.b.a.d.m.l.k<TResult> canceledListener) {
		b.a(new h<TResult>(e.a, canceledListener));
		e();
		return this;
	}

	@Override public final c_2<TResult> a(a_2<? super TResult> listener) {
		b.a(new j<TResult>(e.a, listener));
		e();
		return this;
	}

	@Override public final <TContinuationResult>
	 c_2<TContinuationResult> a(Executor executor, c.b.b.a.g.e<TResult, TContinuationResult> continuation) {
		o<TContinuationResult> next = new o<TContinuationResult>();
		b.a(new f<TResult, TContinuationResult>(executor, continuation, next));
		e();
		return next;
	}

	/**
	 * The result; throws while unsettled, when canceled, and wraps the failure in b_2.
	 */
	@Override public final TResult a() {
		synchronized (a) {
			if (!c) {
				throw new IllegalStateException("Task is not yet complete");
			}
			if (d) {
				throw new CancellationException("Task is already canceled.");
			}
			if (x != null) {
				throw new b_2(x);
			}
			return r;
		}
	}

	@Override public final boolean b() {
		synchronized (a) {
			return c && !d && x == null;
		}
	}

	public final void a(TResult result) {
		synchronized (a) {
			f();
			c = true;
			r = result;
		}
		b.a(this);
	}

	public final void a(Exception exception) {
		if (exception == null) {
			throw new NullPointerException("Exception must not be null");
		}
		synchronized (a) {
			f();
			c = true;
			x = exception;
		}
		b.a(this);
	}

	/**
	 * Cancels an unsettled task; false when it had already settled.
	 */
	public final boolean c() {
		synchronized (a) {
			if (c) {
				return false;
			}
			c = true;
			d = true;
		}
		b.a(this);
		return true;
	}

	/**
	 * Runs the listeners now when the task has settled already.
	 */
	private void e() {
		synchronized (a) {
			if (!c) {
				return;
			}
		}
		b.a(this);
	}

	private void f() {
		if (c) {
			throw new IllegalStateException("Task is already complete");
		}
	}
}
