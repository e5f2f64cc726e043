package pl.soldevan.palivoid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.FuelServer;

/**
 * The host's part of a run, as a device gives it: the stand-in server on this machine with the
 * app's server setting pointing at it, the GPS fix, and a main looper run until the app settles.
 */
class Aplikacja {

	static FuelServer serwer;

	static synchronized FuelServer serwer() {
		if (serwer == null) {
			try {
				serwer = new FuelServer().start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("palivoid.serwer", serwer.url());
		}
		return serwer;
	}

	/** HoloEverywhere's LayoutInflater reads these packages by Package.getPackage() as it loads. */
	static void zaladujPakiety() {
		for (String klasa : new String[] { "android.webkit.WebView", "android.view.View", "android.widget.TextView",
				"android.support.v4.view.ViewPager", "org.holoeverywhere.widget.TextView" }) {
			try {
				Class.forName(klasa, false, Aplikacja.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void ustawGps(double szerokosc, double dlugosc) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(szerokosc);
		fix.setLongitude(dlugosc);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** Starts MainActivity as the launcher does, at a GPS fix, and lets its first screen settle. */
	static MainActivity uruchom(double szerokosc, double dlugosc) {
		serwer();
		zaladujPakiety();
		ustawGps(szerokosc, dlugosc);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = c.get();
		czekaj(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return a.mPager != null;
			}
		});
		czekaj(null);
		return a;
	}

	/** Runs the main looper, with the app's background tasks, until the condition holds (or settles). */
	static void czekaj(BooleanSupplier warunek) {
		long koniec = System.currentTimeMillis() + (warunek == null ? 1500 : 15000);
		while (System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			if (warunek != null && warunek.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		if (warunek != null) {
			throw new AssertionError("the app did not get there in time");
		}
	}

	/** The texts a view shows, in order. */
	static List<String> teksty(View v) {
		List<String> teksty = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return teksty;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			teksty.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				teksty.addAll(teksty(((ViewGroup) v).getChildAt(i)));
			}
		}
		return teksty;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
