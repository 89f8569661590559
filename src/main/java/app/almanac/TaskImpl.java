package app.almanac;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task behind TaskCompletionSource: settles once, with a result, a failure or a cancel, then
 * tells its listeners.
 */
public final class TaskImpl<TResult> extends Task<TResult> {
	public final Object lock = new Object();
	/**
	 * Listener code is never run while holding lock: every flush happens after the lock is
	 * released.
	 */
	public final CompletionListenerQueue<TResult> listeners = new CompletionListenerQueue<TResult>();

	/**
	 * Settled (by any of the three outcomes).
	 */
	public boolean complete;

	/**
	 * Canceled.
	 */
	public volatile boolean canceled;

	public TResult result;
	public Exception exception;

	@Override public final Task<TResult> addOnCanceledListener(c.b.b.a.d.m.l.k<TResult> canceledListener) {
		// The listener is queued before the completion check. A settle racing with this add either
		// flushes the listener itself or has already set complete, which flushIfComplete then
		// sees.
		listeners.add(new OnCanceledCompletionListener<TResult>(TaskExecutors.MAIN_THREAD, canceledListener));
		flushIfComplete();
		return this;
	}

	@Override public final Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		listeners.add(new OnSuccessCompletionListener<TResult>(TaskExecutors.MAIN_THREAD, listener));
		flushIfComplete();
		return this;
	}

	@Override public final <TContinuationResult>
	 Task<TContinuationResult> continueWith(Executor executor, c.b.b.a.g.e<TResult, TContinuationResult> continuation) {
		// The continuation settles next, not this task; next is returned at once, still unsettled.
		TaskImpl<TContinuationResult> next = new TaskImpl<TContinuationResult>();
		listeners.add(new ContinueWithCompletionListener<TResult, TContinuationResult>(executor, continuation, next));
		flushIfComplete();
		return next;
	}

	/**
	 * The result; throws while unsettled, when canceled, and wraps the failure in
	 * RuntimeExecutionException.
	 */
	@Override public final TResult getResult() {
		synchronized (lock) {
			if (!complete) {
				throw new IllegalStateException("Task is not yet complete");
			}
			// A task settles one way only, so at most one of these branches can apply.
			if (canceled) {
				throw new CancellationException("Task is already canceled.");
			}
			if (exception != null) {
				throw new RuntimeExecutionException(exception);
			}
			return result;
		}
	}

	@Override public final boolean isSuccessful() {
		synchronized (lock) {
			return complete && !canceled && exception == null;
		}
	}

	public final void setResult(TResult result) {
		synchronized (lock) {
			// A second settle throws, so result, exception and canceled are each written at most
			// once.
			checkNotComplete();
			complete = true;
			// A null result is allowed and counts as success.
			this.result = result;
		}
		listeners.flush(this);
	}

	public final void setException(Exception exception) {
		// Checked before the lock because a null failure would read as success in isSuccessful and
		// getResult.
		if (exception == null) {
			throw new NullPointerException("Exception must not be null");
		}
		synchronized (lock) {
			checkNotComplete();
			complete = true;
			this.exception = exception;
		}
		listeners.flush(this);
	}

	/**
	 * Cancels an unsettled task; false when it had already settled.
	 */
	public final boolean cancel() {
		synchronized (lock) {
			// Unlike the set methods, a late cancel returns false instead of throwing.
			if (complete) {
				return false;
			}
			complete = true;
			canceled = true;
		}
		listeners.flush(this);
		return true;
	}

	/**
	 * Runs the listeners now when the task has settled already.
	 */
	private void flushIfComplete() {
		synchronized (lock) {
			if (!complete) {
				return;
			}
		}
		listeners.flush(this);
	}

	/**
	 * Callers hold lock, since complete is not volatile.
	 */
	private void checkNotComplete() {
		if (complete) {
			throw new IllegalStateException("Task is already complete");
		}
	}
}
