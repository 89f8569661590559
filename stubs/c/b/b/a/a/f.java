// Stands in for the ad library's banner view (AdView): a plain frame showing a word; it loads nothing.
package c.b.b.a.a;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class f extends FrameLayout {
	public final TextView word;
	public String adUnitId;
	public e size;
	public boolean paused;

	public f(Context context) {
		super(context);
		word = new TextView(context);
		// a light strip with dark text, so the placeholder shows on the calendar's dark background
		setBackgroundColor(0xFFE0E0E0);
		word.setTextColor(0xFF202020);
		addView(word);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(e size) {
		this.size = size;
	}

	/** Load: shows the word in place of an ad. */
	public void a(d request) {
		word.setText("Ad");
	}

	/** Destroy. */
	public void a() {
		removeAllViews();
	}

	/** Pause. */
	public void b() {
		paused = true;
	}

	/** Resume. */
	public void c() {
		paused = false;
	}
}
