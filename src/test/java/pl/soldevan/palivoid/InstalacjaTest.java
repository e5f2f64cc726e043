/*
 * Covers the first-run installation. On a first start MainActivity pulls data from the FuelServer,
 * including fuel types created there, writes default settings and shows the login dialog. A second
 * start keeps the changed settings and shows no new login dialog. Recreating the activity while
 * the installation task is still pending still ends with a pager and the login dialog.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InstalacjaTest {

	@Test
	public void pierwszyStartInstalujeDrugiJuzNie() {
		// Fuel id 5 with the new name CNG creates a new fuel type on the server, which the
		// installation has to copy into the local database.
		int id = Aplikacja.stacja("Lotos", 50.05, 19.94, 1, 5.59);
		Aplikacja.cena(id, 5, "CNG", 3.19);

		final MainActivity a = Aplikacja.uruchom(50.06, 19.94);
		// A non-zero S_LASTUPDATE marks the installation as finished.
		Aplikacja.czekaj(() -> Aplikacja.ustawienia().getInt(Dane.S_LASTUPDATE, 0) != 0);

		DB db = new DB(a).open();
		assertEquals(Dane.NAZWY_STACJI.length, db.pobierzNazwyStacji().getCount());
		db.close();
		assertTrue(Aplikacja.typyPaliw().contains("CNG"));
		// Expected defaults after installation: 20 stations, radius 42, list type 2 and an empty
		// login.
		assertEquals(20, Aplikacja.ustawienia().getInt(Dane.S_ILOSC_STACJI, 0));
		assertEquals(42, Aplikacja.ustawienia().getInt(Dane.S_PROMIEN, 0));
		assertEquals(2, Aplikacja.ustawienia().getInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, 0));
		assertEquals("", Aplikacja.ustawienia().getString(Dane.S_LOGIN, null));
		assertEquals(2, a.mAdapter.getCount());
		assertNotEquals(null, Aplikacja.dialog("Logowanie"));

		// a second start keeps the settings and asks for no login
		Aplikacja.ustawienia().edit().putInt(Dane.S_ILOSC_STACJI, 5).commit();
		// Dialogs shown so far are counted, so that only those opened by the second start are
		// checked.
		int dialogi = ShadowDialog.getShownDialogs().size();
		MainActivity drugi = Aplikacja.uruchom(50.06, 19.94);
		assertNotEquals(null, drugi.mPager);
		assertEquals(5, Aplikacja.ustawienia().getInt(Dane.S_ILOSC_STACJI, 0));
		for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogi, ShadowDialog.getShownDialogs().size())) {
			assertFalse(Aplikacja.teksty(d.getWindow().getDecorView()).contains("Logowanie"));
		}
	}

	@Test
	public void obrotEkranuWTrakcieInstalacji() {
		Aplikacja.serwer();
		Aplikacja.ustawGps(50.06, 19.94);
		PausedExecutorService tlo = new PausedExecutorService();
		// The installation task is held in tlo so that it is still pending when the activity is
		// recreated. runAll then completes it, and reset puts back the default executor for the
		// rest of the run.
		ShadowPausedAsyncTask.overrideExecutor(tlo);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate();
		tlo.runAll();
		ShadowPausedAsyncTask.reset();
		Aplikacja.czekaj(null);

		assertNotEquals(null, c.get().mPager);
		assertNotEquals(null, Aplikacja.dialog("Logowanie"));
	}
}
