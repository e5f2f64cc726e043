/*
 * Robolectric tests of the settings screen. Each list item is tapped and its dialog answered, then
 * both the stored preference and the item's value line are checked. The fuel-type update is run
 * once from the settings list and once after a search whose reply marks the app's list as out of
 * date. Helpers wait for a dialog by title through Aplikacja.dialog before returning it. The
 * static wybierz and ustawienia need no test instance, while linia and the instance wybierz read
 * the field u.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import java.util.Arrays;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.NumberPicker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.soldevan.palivoid.shadows.ShadowGeocoder;

/**
 * Runs under RobolectricTestRunner so the settings activity and its dialogs work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UstawieniaTest {

	/**
	 * The settings activity under test. Each test must set it before calling linia or the instance
	 * wybierz.
	 */
	UstawieniaActivity u;

	@Before
	public void czysc() {
		// Clears the static geocoder answers and queries so they do not carry over from another
		// test.
		ShadowGeocoder.reset();
	}

	/**
	 * Builds a fresh activity on each call, so its lines show the preferences stored at that
	 * moment.
	 */
	static UstawieniaActivity ustawienia() {
		return Robolectric.buildActivity(UstawieniaActivity.class).setup().get();
	}

	/** The value line of a settings item. */
	String linia(int pozycja) {
		// Text 1 of a row view is its value line, such as "E95" or "10km".
		return Aplikacja.teksty(u.lista.getAdapter().getView(pozycja, null, null)).get(1);
	}

	AlertDialog wybierz(int pozycja, String tytul) {
		return wybierz(u, pozycja, tytul);
	}

	/** Taps a settings item and gives the dialog it opens. */
	static AlertDialog wybierz(UstawieniaActivity u, int pozycja, String tytul) {
		// The click opens the item's dialog asynchronously, so the helper waits for a dialog with
		// the expected title before returning it.
		u.lista.performItemClick(null, pozycja, 0);
		Aplikacja.czekaj(() -> Aplikacja.dialog(tytul) != null);
		return (AlertDialog) Aplikacja.dialog(tytul);
	}

	/**
	 * For number items: opens the dialog, sets the picker with the given id and confirms with the
	 * positive button.
	 */
	void ustawLiczbe(int pozycja, String tytul, int id, int wartosc) {
		AlertDialog d = wybierz(pozycja, tytul);
		((NumberPicker) d.findViewById(id)).setValue(wartosc);
		StacjaTest.kliknij(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void kazdaPozycjaZmieniaUstawienieILinie() {
		Aplikacja.uruchom(49.82, 19.05);
		u = ustawienia();
		assertEquals("E95", linia(0));

		wybierz(0, "Typy paliw").getListView().performItemClick(null, 2, 0);
		// Picking row 2 stores 3 and the line reads ON.
		assertEquals(3, Aplikacja.ustawienia().getInt(Dane.S_DOMYSLNY_TYP_PALIWA, 0));
		assertEquals("ON", linia(0));

		wybierz(1, "Ilość stacji").getListView().performItemClick(null, 0, 0);
		assertEquals(5, Aplikacja.ustawienia().getInt(Dane.S_ILOSC_STACJI, 0));
		assertEquals("5", linia(1));

		ustawLiczbe(2, "Promień wyszukiwania", R.id.ustawienia_promien_edytor, 10);
		assertEquals(10, Aplikacja.ustawienia().getInt(Dane.S_PROMIEN, 0));
		assertEquals("10km", linia(2));

		ustawLiczbe(3, "Ważność cen", R.id.ustawienia_waznosc_cen_edytor, 7);
		assertEquals("7 dni", linia(3));
		// Zero days is accepted and shown as "zawsze". The getInt default of -1 makes sure a
		// stored 0 is really read back.
		ustawLiczbe(3, "Ważność cen", R.id.ustawienia_waznosc_cen_edytor, 0);
		assertEquals(0, Aplikacja.ustawienia().getInt(Dane.S_WAZNOSC_CEN, -1));
		assertEquals("zawsze", linia(3));

		assertEquals("mapie", linia(4));
		wybierz(4, "Pokazuj wyniki na").getListView().performItemClick(null, 0, 0);
		// Position 0 in this dialog stores 1 and turns the line from "mapie" to "liście".
		assertEquals(1, Aplikacja.ustawienia().getInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, 0));
		assertEquals("liście", linia(4));

		wybierz(5, "Szukać po starcie?").getListView().performItemClick(null, 1, 0);
		// With 1 as the getInt default, reading 0 shows that the "Nie" answer was written.
		assertEquals(0, Aplikacja.ustawienia().getInt(Dane.S_SZUKAJ_PO_STARCIE, 1));
		assertEquals("Nie", linia(5));

		assertEquals("Brak powiązania", linia(6));
		assertNotNull(wybierz(6, "Logowanie"));

		AlertDialog prawne = wybierz(8, "Informacje prawne");
		assertTrue(Aplikacja.teksty(prawne.getWindow().getDecorView()).get(1).startsWith("Google Play services stand-in"));
	}

	@Test
	public void aktualizacjaTypowPaliwZUstawienIPoWyszukiwaniu() {
		int id = Aplikacja.stacja("Lukoil", 50.81, 19.12, 1, 5.65);
		// The extra prices use new fuel type names, made unique with the station id, so each one
		// shows whether a type update has run.
		Aplikacja.cena(id, 89, "E10 " + id, 5.09);
		Aplikacja.uruchom(50.81, 19.12);
		Aplikacja.czekaj(() -> Aplikacja.ustawienia().getInt(Dane.S_LASTUPDATE, 0) != 0);
		// E85 is added only after the first sync has set S_LASTUPDATE, so it stays missing until
		// another update runs.
		Aplikacja.cena(id, 90, "E85 " + id, 4.19);

		// from the settings, with the item's progress bar while it runs
		u = ustawienia();
		// Item 7 starts the update. Its row shows a progress bar right after the click, and the
		// bar is gone once E85 is in the local list.
		u.lista.performItemClick(null, 7, 0);
		View wiersz = u.lista.getAdapter().getView(7, null, null);
		assertEquals(View.VISIBLE, wiersz.findViewById(R.id.ustawienia_lista_progressBar).getVisibility());
		Aplikacja.czekaj(() -> Aplikacja.typyPaliw().contains("E85 " + id));
		Aplikacja.czekaj(null);
		wiersz = u.lista.getAdapter().getView(7, null, null);
		assertEquals(View.GONE, wiersz.findViewById(R.id.ustawienia_lista_progressBar).getVisibility());

		// on its own, when a search answers that the app's list is out of date
		Aplikacja.cena(id, 91, "B7 " + id, 4.29);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("śląskie", "Częstochowa", "Aleje 1", 50.81, 19.12));
		MainActivity a = WyszukiwanieTest.naLiscie(50.81, 19.12);
		WyszukiwanieTest.szukaj(a, 12, "Częstochowa", "Aleje 1", R.id.radio0);
		assertTrue(WyszukiwanieTest.wyniki(a).lista_stacji.get(0).outofdate);
		Aplikacja.czekaj(() -> Aplikacja.typyPaliw().contains("B7 " + id));
	}
}
