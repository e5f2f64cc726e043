package pl.soldevan.palivoid;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.holoeverywhere.app.Application;

public class PalivoidApplication extends Application {

	private static final String TRACKING_ID = "palivoid";

	private Tracker mTracker;

	/**
	 * Tracker Google Analytics wspolny dla calej aplikacji, tworzony przy pierwszym uzyciu
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
