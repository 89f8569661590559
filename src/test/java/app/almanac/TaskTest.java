/*
 * Runs TaskCompletionSource and its task under Robolectric. A result set on the task reaches
 * success listeners only when the main looper runs, whether they were added before or after it was
 * set. A failed or cancelled task calls none of its listeners.
 */
package app.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	private final List<String> heard = new ArrayList<String>();

	@Test
	public void resultReachesListenersAddedBeforeAndAfterOnTheMainLooper() {
		TaskCompletionSource<String> source = new TaskCompletionSource<String>();
		source.getTask().addOnSuccessListener(heard::add);
		source.task.setResult("moon");
		// setResult does not call the listeners inline. Delivery waits until the looper is idled.
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		source.getTask().addOnSuccessListener(heard::add);
		// A listener added after completion is still called, and it too is called through the
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("moon", "moon"), heard);
		assertTrue(source.getTask().isSuccessful());
	}

	@Test
	public void failureAndCancelReachNoListener() {
		TaskCompletionSource<String> failed = new TaskCompletionSource<String>();
		failed.getTask().addOnSuccessListener(heard::add);
		Exception cause = new IllegalStateException("no fix");
		failed.task.setException(cause);
		TaskCompletionSource<String> canceled = new TaskCompletionSource<String>();
		canceled.getTask().addOnSuccessListener(heard::add);
		// Only the first cancel succeeds, and the second one returns false.
		assertTrue(canceled.task.cancel());
		assertFalse(canceled.task.cancel());
		failed.getTask().addOnSuccessListener(heard::add);
		canceled.getTask().addOnSuccessListener(heard::add);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither the failed nor the cancelled task called any of its four listeners.
		assertTrue(heard.isEmpty());
		assertFalse(failed.getTask().isSuccessful());
		assertFalse(canceled.getTask().isSuccessful());
		try {
			failed.getTask().getResult();
			throw new AssertionError("a failed task has no result");
		}
		catch (RuntimeExecutionException e) {
			// getResult on a failed task throws RuntimeExecutionException with the exception that
			// was set as its cause.
			assertSame(cause, e.getCause());
		}
	}
}
