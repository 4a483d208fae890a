// Stand-in for the app's analytics SDK, which is not to be had here: it only logs the page and
// lifecycle events the app reports, and sends nothing anywhere.
package analytics;

import android.content.Context;
import android.util.Log;

public class PageTracker {
	private static final String TAG = "PageTracker";

	public static void onPageStart(String page) {
		Log.d(TAG, "start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "end " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
