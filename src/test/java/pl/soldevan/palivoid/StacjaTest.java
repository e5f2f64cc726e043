/*
 * Robolectric tests of the station info screen, InformacjeOStacji, each reaching it the same way.
 * A station is set up with Aplikacja.stacja, and the geocoder is made to answer with an address at
 * the station's own coordinates. A list search is then run through the WyszukiwanieTest helpers,
 * and the first result row is opened. The tests drive the screen's buttons and dialogs: navigation
 * and map intents, editing the station, deleting it after a confirmation, and the price editor
 * with its fuel type list. Results are checked on screen or through Aplikacja.serwer and
 * Aplikacja.stacjeWPoblizu. otworz sets glowna and doInformacji, which a test reads later to hand
 * a result back to the main activity.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.NumberPicker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.soldevan.palivoid.shadows.ShadowGeocoder;

/**
 * Runs under RobolectricTestRunner so the activities, dialogs and shadows used below work on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StacjaTest {

	/**
	 * The main activity from the last otworz call; edycjaInformacjiZEkranuStacji delivers the info
	 * screen's result to it.
	 */
	MainActivity glowna;
	/**
	 * The intent that opened the info screen; receiveResult needs it to match the returned result
	 * to that request.
	 */
	Intent doInformacji;

	/**
	 * ShadowGeocoder keeps its addresses, recorded queries and UI-thread flag in static fields, so
	 * they are cleared before each test or one test's answers would leak into the next.
	 */
	@Before
	public void czysc() {
		ShadowGeocoder.reset();
	}

	/** Finds the station by a search from its own position and opens its info screen from the list. */
	InformacjeOStacji otworz(String nazwa, double szerokosc, double dlugosc, int paliwo, boolean zalogowany) {
		// The name lookup answers with an address on the station's own coordinates, so the search
		// centre is the station itself. That is why the first test sees a distance of 0.00km and
		// why clicking row 0 reaches this station.
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("mazowieckie", "Warszawa", nazwa + " 1", szerokosc, dlugosc));
		// Starts the app at the same position with results shown as a list, so a ListView exists
		// to click.
		glowna = WyszukiwanieTest.naLiscie(szerokosc, dlugosc);
		// All the tests except the first pass true, because they edit, delete or reprice the
		// station.
		if (zalogowany) {
			Aplikacja.zaloguj();
		}
		WyszukiwanieTest.szukaj(glowna, 7, "Warszawa", nazwa + " 1", paliwo);
		ListView lista = WyszukiwanieTest.wyniki(glowna).lista;
		// Clicking the row makes the main activity start the info screen. Robolectric only records
		// that intent, so it is taken and the activity is built by hand with setup() to run its
		// lifecycle.
		lista.performItemClick(null, 0, 0);
		doInformacji = shadowOf(glowna).getNextStartedActivity();
		final InformacjeOStacji info = Robolectric.buildActivity(InformacjeOStacji.class, doInformacji).setup().get();
		// Prices load in the background; returning only once infoProgressBar is GONE lets callers
		// read listaPaliw straight away.
		Aplikacja.czekaj(() -> info.infoProgressBar.getVisibility() == View.GONE);
		return info;
	}

	/**
	 * Works only on HoloEverywhere AlertDialogs, because of the cast. The czekaj(null) call after
	 * the click gives the work the button started a chance to finish before the caller's next
	 * assertion.
	 */
	static void kliknij(Dialog d, int przycisk) {
		((AlertDialog) d).getButton(przycisk).performClick();
		Aplikacja.czekaj(null);
	}

	@Test
	public void informacjeICenyNawigacjaIMapa() {
		// Seeds two prices, so the list has two rows, with E95 at 5.59 priced today first.
		Aplikacja.stacja("Lotos", 52.01, 20.01, 1, 5.59, 3, 6.19);
		InformacjeOStacji info = otworz("Lotos", 52.01, 20.01, R.id.radio0, false);

		// The first three texts on the screen are the name, the geocoded "city, street" line and
		// the voivodeship.
		assertEquals(Arrays.asList("Lotos", "Warszawa, Lotos 1", "mazowieckie"),
				Aplikacja.teksty(info.findViewById(R.id.info_nazwa).getRootView()).subList(0, 3));
		assertTrue(((android.widget.TextView) info.findViewById(R.id.info_odleglosc)).getText().toString().endsWith(" 0.00km"));
		assertEquals(2, info.listaPaliw.getAdapter().getCount());
		assertEquals(Arrays.asList("E95", "dziś", "5.59", "PLN"), WyszukiwanieTest.wiersz(info.listaPaliw.getAdapter(), 0));
		// In this logged-out run the edit panel is not shown.
		assertEquals(View.GONE, info.findViewById(R.id.info_edytor_panel).getVisibility());

		// a reload leaves the shown prices alone until the new ones are in
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// With the AsyncTask executor paused, the reload cannot finish, so a count still at 2
		// proves the rows were not cleared at its start. reset then restores normal execution for
		// the later steps.
		info.pobierzPaliwaStacji();
		assertEquals(2, info.listaPaliw.getAdapter().getCount());
		ShadowPausedAsyncTask.reset();

		info.findViewById(R.id.info_button_prowadz_do).performClick();
		Intent nawigacja = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nawigacja.getAction());
		// The navigation URI carries the station's coordinates as "lat,lng", here 52.01,20.01.
		assertEquals("google.navigation:q=52.01,20.01", nawigacja.getDataString());

		info.findViewById(R.id.info_button_pokaz_na_mapie).performClick();
		// The map activity is built from the intent the button started; its texts must include the
		// station's name and price.
		PokazDanaStacjeNaMapieActivity mapa = Robolectric
				.buildActivity(PokazDanaStacjeNaMapieActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(Aplikacja.teksty(mapa.getWindow().getDecorView()).containsAll(Arrays.asList("Lotos", "5.59")));
	}

	@Test
	public void edycjaInformacjiZEkranuStacji() {
		Aplikacja.stacja("Bliska", 52.11, 20.51, 1, 5.39);
		InformacjeOStacji info = otworz("Bliska", 52.11, 20.51, R.id.radio0, true);

		// Editing does not happen on this screen: it finishes and returns a result, and the main
		// activity uses that to open its editor tab filled with the station's data.
		info.findViewById(R.id.info_button_edytuj).performClick();
		assertTrue(info.isFinishing());
		// Robolectric does not deliver activity results by itself, so the info screen's result
		// intent is passed to the main activity by hand.
		shadowOf(glowna).receiveResult(doInformacji, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		EdytorFragment edytor = (EdytorFragment) glowna.mAdapter.getFragment(AppFragmentAdapter.EDYTOR);
		assertEquals(AppFragmentAdapter.EDYTOR_I, glowna.mPager.getCurrentItem());
		assertEquals("Bliska", edytor.nazwaEdytor.getText().toString());
		assertEquals("mazowieckie", edytor.wojewodztwoEdytor.getSelectedItem());

		edytor.nazwaEdytor.setText("Bliska Plus");
		// Saving shows a confirmation dialog and moves the pager back to the search card. The
		// server's nearby-stations reply then carries the new name.
		edytor.ok.performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("Stacja została zaktualizowana.") != null);
		assertEquals(AppFragmentAdapter.KARTA_WYSZUKIWARKI_I, glowna.mPager.getCurrentItem());
		assertTrue(Aplikacja.stacjeWPoblizu(52.11, 20.51, 1).contains("\"nazwa\":\"Bliska Plus\""));
	}

	@Test
	public void usuniecieStacjiPoPotwierdzeniu() {
		Aplikacja.stacja("Carrefour", 52.21, 21.51, 4, 2.99);
		InformacjeOStacji info = otworz("Carrefour", 52.21, 21.51, R.id.radio3, true);

		info.findViewById(R.id.info_button_usun).performClick();
		Dialog pytanie = Aplikacja.dialog("Usuń stację");
		// Cancelling leaves the screen open; only the positive button of a second, fresh
		// confirmation deletes the station and finishes the screen.
		kliknij(pytanie, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(info.isFinishing());
		info.findViewById(R.id.info_button_usun).performClick();
		kliknij(Aplikacja.dialog("Usuń stację"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(info.isFinishing());
		// The nearby query for that area answers with an empty JSON array once the deletion has
		// reached the server.
		Aplikacja.czekaj(() -> Aplikacja.stacjeWPoblizu(52.21, 21.51, 4).equals("[]"));
	}

	/**
	 * Price editor titles are "Cena " plus the fuel name. This waits for one to appear and returns
	 * it, so tests also use it to check which fuel the editor has moved on to.
	 */
	static Dialog edytorCen(String paliwo) {
		Aplikacja.czekaj(() -> Aplikacja.dialog("Cena " + paliwo) != null);
		return Aplikacja.dialog("Cena " + paliwo);
	}

	/**
	 * Sets whole zloty and grosze separately: 5, 69 stands for 5.69, and 4, 9 for 4.09.
	 */
	static void cena(Dialog d, int zl, int gr) {
		((NumberPicker) d.findViewById(R.id.edytor_ceny_zlotowki_numberpicker)).setValue(zl);
		((NumberPicker) d.findViewById(R.id.edytor_ceny_grosze_numberpicker)).setValue(gr);
	}

	@Test
	public void edytorCenZmianaINowyTyp() {
		Aplikacja.stacja("Statoil", 52.31, 22.01, 1, 5.79);
		InformacjeOStacji info = otworz("Statoil", 52.31, 22.01, R.id.radio0, true);
		info.findViewById(R.id.info_button_edytuj_ceny).performClick();

		// The editor opens on the station's fuel with its current price split across the pickers,
		// 5.79 showing as 5 and 79.
		Dialog d = edytorCen("E95");
		assertEquals(5, ((NumberPicker) d.findViewById(R.id.edytor_ceny_zlotowki_numberpicker)).getValue());
		assertEquals(79, ((NumberPicker) d.findViewById(R.id.edytor_ceny_grosze_numberpicker)).getValue());
		cena(d, 5, 69);
		// The new-type button reveals a name field. The price set before it (5.69) stays with E95,
		// and the one set after it (4.09) goes with the new type. The reloaded list then has two
		// rows.
		d.findViewById(R.id.edytor_ceny_nowy_typ_paliwa).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.edytor_ceny_nowe_paliwo_nazwa).getVisibility());
		((android.widget.EditText) d.findViewById(R.id.edytor_ceny_nowe_paliwo_nazwa)).setText("Bio100");
		cena(d, 4, 9);
		kliknij(d, DialogInterface.BUTTON_POSITIVE);

		// the list reloads with the new prices: E95 went down
		Aplikacja.czekaj(() -> info.listaPaliw.getAdapter().getCount() == 2);
		// The arrow is checked by the resource id the drawable was created from, read through its
		// shadow.
		ImageView strzalka = (ImageView) info.listaPaliw.getAdapter().getView(0, null, null).findViewById(R.id.lista_paliw_zmiana_img);
		assertEquals(R.drawable.arrow_green, shadowOf(strzalka.getDrawable()).getCreatedFromResId());
		assertEquals("5.69", WyszukiwanieTest.wiersz(info.listaPaliw.getAdapter(), 0).get(2));
		// the new type reaches every device's fuel list
		assertTrue(Aplikacja.serwer("action", "lista_paliw", "lastupdate", "0").contains("\"Bio100\""));
	}

	@Test
	public void listaPaliwIEdycjaKilku() {
		// Three fuels seeded, so the type list starts with the station's own three before the
		// rest.
		Aplikacja.stacja("Shell", 52.41, 22.51, 1, 5.89, 2, 6.29, 3, 6.09);
		InformacjeOStacji info = otworz("Shell", 52.41, 22.51, R.id.radio0, true);
		info.findViewById(R.id.info_button_edytuj_ceny).performClick();
		Dialog d = edytorCen("E95");

		d.findViewById(R.id.edytor_cen_pokaz_liste).performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("Typy paliw") != null);
		AlertDialog lista = (AlertDialog) Aplikacja.dialog("Typy paliw");
		List<String> typy = Aplikacja.teksty(lista.getWindow().getDecorView());
		// the station's fuels first, then the others
		assertEquals(Arrays.asList("Typy paliw", "E95", "E98", "ON"), typy.subList(0, 4));
		assertTrue(typy.contains("LPG"));
		// List row 2 is ON, since the dialog title is not a row. Picking it switches the same
		// editor dialog to ON, whose zloty picker then reads 6.
		lista.getListView().performItemClick(null, 2, 0);
		assertNotNull(edytorCen("ON"));
		assertEquals(6, ((NumberPicker) d.findViewById(R.id.edytor_ceny_zlotowki_numberpicker)).getValue());

		// a long press on a type opens the list to edit several at once
		d.findViewById(R.id.edytor_cen_pokaz_liste).performClick();
		// The old "Typy paliw" dialog can still be found by that title, so the wait also requires
		// a different dialog object.
		Aplikacja.czekaj(() -> Aplikacja.dialog("Typy paliw") != lista && Aplikacja.dialog("Typy paliw") != null);
		AlertDialog druga = (AlertDialog) Aplikacja.dialog("Typy paliw");
		// The long-click listener is called directly on row 0 (E95); a multi-choice dialog with
		// the same title replaces the list.
		druga.getListView().getOnItemLongClickListener().onItemLongClick(druga.getListView(), null, 0, 0);
		Aplikacja.czekaj(null);
		AlertDialog wiele = (AlertDialog) Aplikacja.dialog("Typy paliw");
		// Row 0 was long-pressed and row 1 (E98) is checked, so confirming makes the editor step
		// through both. E95 is saved at 5.99, then the next editor for E98 is saved at 6.19.
		wiele.getListView().performItemClick(wiele.getListView().getChildAt(1), 1, 1);
		kliknij(wiele, DialogInterface.BUTTON_POSITIVE);
		cena(d, 5, 99);
		kliknij(d, DialogInterface.BUTTON_POSITIVE);
		Dialog nastepny = edytorCen("E98");
		cena(nastepny, 6, 19);
		kliknij(nastepny, DialogInterface.BUTTON_POSITIVE);
		// The regex needs id 1 before id 2 in the reply, each with its price inside the same JSON
		// object, so both saves must have reached the server.
		Aplikacja.czekaj(() -> Aplikacja.serwer("action", "ceny_paliw", "id", "" + info.idStacji)
				.matches(".*\"id\":1,[^}]*\"cena\":5.99.*\"id\":2,[^}]*\"cena\":6.19.*"));
	}

	@Test
	public void odrzuconaZmianaCenDajePonowienie() {
		Aplikacja.stacja("BP", 52.51, 23.01, 1, 5.59);
		Aplikacja.zaloguj();
		InformacjeOStacji info = otworz("BP", 52.51, 23.01, R.id.radio0, true);
		// Overwrites the stored password hash after logging in, so the price change goes out with
		// credentials the server rejects.
		Aplikacja.ustawienia().edit().putString(Dane.S_HASLO, Aplikacja.hash("inne")).commit();
		info.findViewById(R.id.info_button_edytuj_ceny).performClick();
		Dialog d = edytorCen("E95");
		cena(d, 5, 49);
		kliknij(d, DialogInterface.BUTTON_POSITIVE);

		Aplikacja.czekaj(() -> Aplikacja.dialog("Błąd") != null);
		Dialog blad = Aplikacja.dialog("Błąd");
		assertTrue(Aplikacja.teksty(blad.getWindow().getDecorView())
				.contains("Wystąpił niespodziewany błąd, spróbuj ponownie. Błędny e-mail lub hasło"));
		// Confirming the error reopens the E95 editor so the change can be tried again.
		kliknij(blad, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(edytorCen("E95"));
	}
}
