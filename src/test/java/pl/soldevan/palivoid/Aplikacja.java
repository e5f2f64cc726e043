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

import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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

	static {
		zaladujPakiety();
	}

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

	/** The newest dialog on screen that shows this text, or null. */
	static Dialog dialog(String tekst) {
		List<Dialog> dialogi = ShadowDialog.getShownDialogs();
		for (int i = dialogi.size() - 1; i >= 0; i--) {
			Dialog d = dialogi.get(i);
			if (d.isShowing() && teksty(d.getWindow().getDecorView()).contains(tekst)) {
				return d;
			}
		}
		return null;
	}

	/** One request to the stand-in server, as palivoid_* field pairs. */
	static String serwer(String... pola) {
		Map<String, String> formularz = new HashMap<String, String>();
		for (int i = 0; i < pola.length; i += 2) {
			formularz.put("palivoid_" + pola[i], pola[i + 1]);
		}
		return serwer().obsluz(formularz);
	}

	static final String HASLO = "tajne1";
	private static int konta = 0;

	/** The password as the app sends it: hex SHA-256. */
	static String hash(String haslo) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(haslo.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new account on the server. */
	static synchronized String konto() {
		String login = "kierowca" + (++konta) + "-" + System.nanoTime() + "@palivoid.pl";
		serwer("action", "rejestracja", "login", login, "haslo", hash(HASLO));
		return login;
	}

	static SharedPreferences ustawienia() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The app's settings as after a login with that account. */
	static String zaloguj() {
		String login = konto();
		ustawienia().edit().putString("login_email", login).putString("haslo", hash(HASLO)).commit();
		return login;
	}

	/** A station on the server with prices given as fuel id, price pairs; returns its id. */
	static int stacja(String nazwa, double szerokosc, double dlugosc, Object... ceny) {
		List<String> pola = new ArrayList<String>(Arrays.asList("action", "nowa_stacja", "login", konto(), "haslo",
				hash(HASLO), "id", "0", "nazwa", nazwa, "wojewodztwo", "7", "miasto", "Warszawa", "adres", nazwa + " 1",
				"szerokosc", "" + szerokosc, "dlugosc", "" + dlugosc));
		for (int i = 0; i < ceny.length; i += 2) {
			pola.addAll(Arrays.asList("paliwa[" + i + "][id]", "" + ceny[i], "paliwa[" + i + "][nazwa]", "",
					"paliwa[" + i + "][cena]", "" + ceny[i + 1]));
		}
		serwer(pola.toArray(new String[0]));
		Matcher m = Pattern.compile("\\{\"id\":(\\d+)[^}]*\"szerokosc\":" + szerokosc + ",\"dlugosc\":" + dlugosc)
				.matcher(stacjeWPoblizu(szerokosc, dlugosc, (Integer) ceny[0]));
		int id = 0;
		while (m.find()) {
			id = Math.max(id, Integer.parseInt(m.group(1)));
		}
		return id;
	}

	/** The server's answer to a search within 1 km of that point. */
	static String stacjeWPoblizu(double szerokosc, double dlugosc, int paliwo) {
		return serwer("action", "search", "szerokosc", "" + szerokosc, "dlugosc", "" + dlugosc, "paliwo_id", "" + paliwo,
				"ilosc_stacji", "100", "promien", "1", "lastupdate", "0");
	}

	/** A price set on the server by another user; a fuel id from 5 on with a new name makes a new fuel type. */
	static void cena(int stacja, int paliwo, String nazwa, double cena) {
		serwer("action", "aktualizacja_cen", "login", konto(), "haslo", hash(HASLO), "id", "" + stacja,
				"paliwa[0][id]", "" + paliwo, "paliwa[0][nazwa]", nazwa, "paliwa[0][cena]", "" + cena);
	}

	/** The fuel types in the app's database. */
	static List<String> typyPaliw() {
		List<String> typy = new ArrayList<String>();
		DB db = new DB(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.fetchAllPaliwa(true);
		while (c.moveToNext()) {
			typy.add(c.getString(1));
		}
		c.close();
		db.close();
		return typy;
	}

	static Address adres(String wojewodztwo, String miasto, String ulica, double szerokosc, double dlugosc) {
		Address a = new Address(new Locale("pl", "PL"));
		a.setAdminArea(wojewodztwo);
		a.setLocality(miasto);
		a.setAddressLine(0, ulica);
		a.setLatitude(szerokosc);
		a.setLongitude(dlugosc);
		return a;
	}
}
