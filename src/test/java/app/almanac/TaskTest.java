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
		d<String> source = new d<String>();
		source.a().a(heard::add);
		source.a.a("moon");
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		source.a().a(heard::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("moon", "moon"), heard);
		assertTrue(source.a().b());
	}

	@Test
	public void failureAndCancelReachNoListener() {
		d<String> failed = new d<String>();
		failed.a().a(heard::add);
		Exception cause = new IllegalStateException("no fix");
		failed.a.a(cause);
		d<String> canceled = new d<String>();
		canceled.a().a(heard::add);
		assertTrue(canceled.a.c());
		assertFalse(canceled.a.c());
		failed.a().a(heard::add);
		canceled.a().a(heard::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.isEmpty());
		assertFalse(failed.a().b());
		assertFalse(canceled.a().b());
		try {
			failed.a().a();
			throw new AssertionError("a failed task has no result");
		}
		catch (b_2 e) {
			assertSame(cause, e.getCause());
		}
	}
}
