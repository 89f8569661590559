package app.lunar;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that turns mostly horizontal flings into left or right swipe calls.
 */
public abstract class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

	/**
	 * In deze methodes moet je natuurlijk afhandelen wat je met de Swipe wilt doen
	 */
	public abstract void onSwipeRight();

	public abstract void onSwipeLeft();

	/**
	 * De minimale horizontale afstand om aan te geven dat er
	 * een swipe actie heeft plaatsgevonden
	 */
	private static final int SWIPE_MIN_DISTANCE = 10;

	/**
	 * In deze methode wordt er over gelopen welke actie er ondernomen moet worden bij de
	 * opgegeven Swipe-beweging...
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Null events can arrive when the gesture started outside the view, so they are
			// skipped.
			if (e1 != null && e2 != null
			    && (int) Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
			    && Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 0) {
					// Left to Right swipe action
					onSwipeRight();
				}
				else {
					// Right to Left swipe action
					onSwipeLeft();
				}
				// Consumes the event only when a swipe was reported.
				return true;
			}
		}
		catch (Exception e) {
			// nothing
		}
		return false;
	}
}
