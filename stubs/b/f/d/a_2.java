// Stand-in for the support library's ActivityCompat: the runtime permission request.
package b.f.d;

import android.app.Activity;
import android.os.Build;

public final class a_2 {
	/**
	 * Asks the user; the answer comes to the activity's onRequestPermissionsResult. Before API 23
	 * permissions are granted at install, so there is nothing to ask.
	 */
	public static void a(Activity activity, String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, requestCode);
		}
	}
}
