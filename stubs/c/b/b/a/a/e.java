// Stands in for the ad library's banner size (AdSize); g is the smart banner: full width, automatic height.
package c.b.b.a.a;

public class e {
	public static final e g = new e(-1, -2);
	public final int width, height;

	public e(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
