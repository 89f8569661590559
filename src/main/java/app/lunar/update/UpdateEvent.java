package app.lunar.update;

/**
 * A purchases-updated notice from the store, with the store's response code (0 is OK).
 */
public class UpdateEvent {
	/**
	 * The store's code as sent, or 0 when the broadcast carried none.
	 */
	public final int response;

	public UpdateEvent(int response) {
		this.response = response;
	}
}
