/*
 * Drives the editor tab of MainActivity under Robolectric. Each test starts the app at a GPS fix
 * through Aplikacja.uruchom, optionally logs in, moves the pager to the editor page and then works
 * the EdytorFragment fields and buttons directly. Geocoder answers are put on ShadowGeocoder's
 * static fields before the action that triggers a lookup. Results are checked on screen through
 * dialog texts and on the local FuelServer through Aplikacja.stacjeWPoblizu. ShadowGeocoder is
 * reset before every test because its fields are static and would otherwise carry answers from one
 * test into the next.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.soldevan.palivoid.shadows.ShadowGeocoder;

@RunWith(RobolectricTestRunner.class)
public class EdytorTest {

	MainActivity a;

	@Before
	public void czysc() {
		ShadowGeocoder.reset();
	}

	/**
	 * The account is created on the server and written into the preferences only after startup, so
	 * the app always starts logged out here. The pager is switched to EDYTOR_I before the fragment
	 * is fetched from the adapter.
	 */
	EdytorFragment edytor(double szerokosc, double dlugosc, boolean zalogowany) {
		a = Aplikacja.uruchom(szerokosc, dlugosc);
		if (zalogowany) {
			Aplikacja.zaloguj();
		}
		a.mPager.setCurrentItem(AppFragmentAdapter.EDYTOR_I);
		return (EdytorFragment) a.mAdapter.getFragment(AppFragmentAdapter.EDYTOR);
	}

	@Test
	public void nowaStacjaPoAdresieZCenami() {
		EdytorFragment e = edytor(53.01, 18.60, true);
		e.nazwaEdytor.setText("Moya");
		// Selection index 2 is expected back from the server as wojewodztwoId 2, the id that
		// RegulyTest maps to kujawsko-pomorskie.
		e.wojewodztwoEdytor.setSelection(2);
		e.miastoEdytor.setText("Toruń");
		e.adresEdytor.setText("Szeroka 1");
		// The lookup answer sits at longitude 18.61, not at the fix's 18.60. Finding the station
		// at 18.61 afterwards shows that the saved position comes from the address lookup.
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("kujawsko-pomorskie", "Toruń", "Szeroka 1", 53.01, 18.61));

		e.getView().findViewById(R.id.edytor_button_lista).performClick();
		Dialog ceny = StacjaTest.edytorCen("E95");
		((CheckBox) ceny.findViewById(R.id.edytor_ceny_paliwo_dostepne)).setChecked(true);
		// The two numbers are expected back on the server as the price 5.45, as asserted below.
		StacjaTest.cena(ceny, 5, 45);
		StacjaTest.kliknij(ceny, DialogInterface.BUTTON_POSITIVE);
		e.ok.performClick();

		// The save goes through the server, so the test polls the looper until the confirmation
		// dialog appears, for at most 15 s.
		Aplikacja.czekaj(() -> Aplikacja.dialog("Stacja została dodana.") != null);
		// The lookup query is built as street, city, voivodeship and country, in that order.
		assertEquals("Szeroka 1, Toruń, kujawsko-pomorskie, Polska", ShadowGeocoder.zapytania.get(0));
		// The address lookup must not have run on the main thread.
		assertFalse(ShadowGeocoder.wWatkuUi);
		String stacja = Aplikacja.stacjeWPoblizu(53.01, 18.61, 1);
		assertTrue(stacja, stacja.matches(".*\"nazwa\":\"Moya\".*\"cena\":5.45.*\"wojewodztwoId\":2,.*"));
		// An emptied name field shows that the form is cleared after a successful save.
		assertEquals("", e.nazwaEdytor.getText().toString());
	}

	@Test
	public void okPoAnulowanymPobieraniuCen() {
		EdytorFragment e = edytor(50.26, 19.02, true);
		PausedExecutorService tlo = new PausedExecutorService();
		// Background AsyncTasks now queue in tlo and run only on runAll. This keeps the download
		// pending while its progress dialog is cancelled.
		ShadowPausedAsyncTask.overrideExecutor(tlo);
		e.getView().findViewById(R.id.edytor_button_lista).performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("Pobieranie cen…") != null);
		Aplikacja.dialog("Pobieranie cen…").cancel();
		// The first idle lets the cancellation take effect before the task runs. The second one
		// delivers whatever the finished task posts back to the main looper.
		Aplikacja.czekaj(null);
		tlo.runAll();
		Aplikacja.czekaj(null);

		StacjaTest.kliknij(Aplikacja.dialog("Cena"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, e.paliwa.length);
	}

	@Test
	public void nowaStacjaZGps() {
		EdytorFragment e = edytor(54.52, 18.53, true);
		ShadowGeocoder.zPolozenia = Arrays.asList(Aplikacja.adres("pomorskie", "Gdynia", "Świętojańska 1", 54.52, 18.53));
		e.gps.performClick();
		// The zGPS flag turns true once the reverse lookup has filled the form.
		Aplikacja.czekaj(() -> e.zGPS);
		assertEquals("Gdynia", e.miastoEdytor.getText().toString());
		assertEquals("pomorskie", e.wojewodztwoEdytor.getSelectedItem());
		e.nazwaEdytor.setText("Orlen");
		e.paliwa = new InformacjePaliwa[] { new InformacjePaliwa() };
		e.paliwa[0].id = 4;
		e.paliwa[0].cena = 3.09;
		e.ok.performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("Stacja została dodana.") != null);
		assertTrue(Aplikacja.stacjeWPoblizu(54.52, 18.53, 4).contains("\"adres\":\"\\u015awi\\u0119toja\\u0144ska 1\""));
	}

	@Test
	public void adresWybranyNaMapieWypelniaEdytor() {
		EdytorFragment e = edytor(51.76, 19.46, true);
		e.getView().findViewById(R.id.edytor_button_mapa).performClick();
		Intent doMapy = shadowOf(a).getNextStartedActivity();
		assertEquals(51.76, doMapy.getDoubleExtra("szerokosc", 0), 0);

		PobierzAdresZMapyActivity mapa = Robolectric.buildActivity(PobierzAdresZMapyActivity.class, doMapy).setup().get();
		View widok = mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		long t = SystemClock.uptimeMillis();
		// The tap goes to the centre of the map view, where the map opened at the fix. That is why
		// the returned coordinates are compared with the fix to within 0.01.
		float x = widok.getWidth() / 2f, y = widok.getHeight() / 2f;
		widok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		widok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(mapa.isFinishing());
		Intent wynik = shadowOf(mapa).getResultIntent();
		assertEquals(51.76, wynik.getDoubleExtra("szerokosc", 0), 0.01);
		assertEquals(19.46, wynik.getDoubleExtra("dlugosc", 0), 0.01);

		ShadowGeocoder.zPolozenia = Arrays.asList(Aplikacja.adres("łódzkie", "Łódź", "Piotrkowska 1", 51.76, 19.46));
		// Hands the picker's result back to MainActivity with the same request intent, as the
		// platform would.
		shadowOf(a).receiveResult(doMapy, Activity.RESULT_OK, wynik);
		Aplikacja.czekaj(() -> e.zGPS);
		assertEquals("Piotrkowska 1", e.adresEdytor.getText().toString());
		assertEquals("łódzkie", e.wojewodztwoEdytor.getSelectedItem());
	}

	@Test
	public void bledyEdytora() {
		EdytorFragment e = edytor(50.04, 22.0, false);
		e.nazwaEdytor.setText("Orlen");
		e.ok.performClick();
		assertNotNull(Aplikacja.dialog("Zaloguj się w ustawieniach, aby dodawać stacje."));

		// Logging in after the fragment exists lets the next click pass the login check, so the
		// login is read at click time.
		Aplikacja.zaloguj();
		e.nazwaEdytor.setText("");
		e.ok.performClick();
		assertNotNull(Aplikacja.dialog("Podaj nazwę stacji."));

		e.nazwaEdytor.setText("Orlen");
		e.wojewodztwoEdytor.setSelection(9);
		e.miastoEdytor.setText("Rzeszów");
		e.adresEdytor.setText("Nieistniejąca 99");
		e.ok.performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("Nie znaleziono adresu.") != null);
		// An empty JSON array means nothing was saved near the fix.
		assertEquals("[]", Aplikacja.stacjeWPoblizu(50.04, 22.0, 1));
	}
}
