/*
 * Robolectric tests of the station search. szukaj fills in and submits the form, the geocoder
 * shadow answers the address lookup, and wyniki waits until the results fragment tagged
 * "ListaStacji" has hidden its loader. The tests cover search by address and fuel, a search
 * without a voivodeship, the start-time and GPS-button searches from a position, another fuel type
 * picked from a dialog, and map markers with their info window. The station and settings tests
 * also call naLiscie, szukaj, wyniki and wiersz.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.soldevan.palivoid.shadows.ShadowGeocoder;

/**
 * Runs under RobolectricTestRunner so the main activity, fragments and maps used below work on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class WyszukiwanieTest {

	@Before
	public void czysc() {
		// Clears the static geocoder answers, queries and UI-thread flag left by another test.
		ShadowGeocoder.reset();
	}

	/** The search form: on the card, or after a search in the drawer over the results. */
	static WyszukiwarkaFragment formularz(MainActivity a) {
		// The card holds the form until a search; after that it holds something else, and the form
		// in the drawer is used instead.
		Object f = a.getSupportFragmentManager().findFragmentById(R.id.karta_wyszukiwarki);
		return (WyszukiwarkaFragment) (f instanceof WyszukiwarkaFragment ? f
				: a.getSupportFragmentManager().findFragmentById(R.id.wysowana_wyszukiwarka));
	}

	/** Waits for the results of a search and gives their fragment. */
	static WyszukiwarkaListaStacjiFragment wyniki(final MainActivity a) {
		// Results are ready only when the tagged fragment exists, its loader view exists and that
		// view is GONE.
		Aplikacja.czekaj(() -> {
			WyszukiwarkaListaStacjiFragment f = (WyszukiwarkaListaStacjiFragment) a.getSupportFragmentManager()
					.findFragmentByTag("ListaStacji");
			return f != null && f.loader != null && f.loader.getVisibility() == View.GONE;
		});
		return (WyszukiwarkaListaStacjiFragment) a.getSupportFragmentManager().findFragmentByTag("ListaStacji");
	}

	static MainActivity naLiscie(double szerokosc, double dlugosc) {
		// The list preference is written after the app starts, so later searches show a ListView,
		// which the list-based tests click and read.
		MainActivity a = Aplikacja.uruchom(szerokosc, dlugosc);
		Aplikacja.ustawienia().edit().putInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, WyszukiwarkaListaStacjiFragment.TYP_LISTY_LISTA).commit();
		return a;
	}

	static void szukaj(MainActivity a, int wojewodztwo, String miasto, String adres, int paliwo) {
		WyszukiwarkaFragment f = formularz(a);
		// The voivodeship is a spinner position, and the fuel is the id of a radio button in the
		// form's view, clicked to select it.
		f.wojewodztwo.setSelection(wojewodztwo);
		f.miasto.setText(miasto);
		f.adres.setText(adres);
		f.getView().findViewById(paliwo).performClick();
		f.szukaj.performClick();
	}

	static List<String> wiersz(ListAdapter adapter, int i) {
		return Aplikacja.teksty(adapter.getView(i, null, null));
	}

	@Test
	public void poAdresieIPaliwie() {
		// The later 6.19 price for Shell shows in its row with a green arrow against its earlier
		// 6.29. Orlen is priced only for the other fuel, so two stations match.
		int tansza = Aplikacja.stacja("Shell", 51.12, 17.03, 3, 6.29);
		Aplikacja.stacja("BP", 51.16, 17.03, 3, 6.09, 1, 6.49);
		Aplikacja.stacja("Orlen", 51.11, 17.03, 1, 6.59);
		Aplikacja.cena(tansza, 3, "", 6.19);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("dolnośląskie", "Wrocław", "Rynek 1", 51.11, 17.03));
		MainActivity a = naLiscie(51.11, 17.03);

		szukaj(a, 1, "Wrocław", "Rynek 1", R.id.radio2);

		ListAdapter lista = wyniki(a).lista.getAdapter();
		// The geocoder query is built as "address, city, voivodeship, Polska" and, per the flag,
		// is never made on the UI thread.
		assertEquals(Arrays.asList("Rynek 1, Wrocław, dolnośląskie, Polska"), ShadowGeocoder.zapytania);
		assertFalse(ShadowGeocoder.wWatkuUi);
		assertEquals(2, lista.getCount());
		assertEquals(Arrays.asList("Shell", "Warszawa, Shell 1", "dziś", "6.19", "PLN"), wiersz(lista, 0));
		assertEquals("BP", wiersz(lista, 1).get(0));
		ImageView strzalka = (ImageView) lista.getView(0, null, null).findViewById(R.id.zmiana_ceny_img);
		assertEquals(R.drawable.arrow_green, shadowOf(strzalka.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void poZamknieciuLogowaniaPrzyPierwszymStarcie() {
		Aplikacja.stacja("Bliska", 50.061, 19.937, 1, 5.79);
		Aplikacja.stacja("Statoil", 50.062, 19.938, 1, 5.69);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("małopolskie", "Kraków", "Rynek Główny 1", 50.0617, 19.9373));
		MainActivity a = naLiscie(50.0617, 19.9373);
		// On first start a login dialog is shown. Dismissing it with the negative button must
		// still let the search return both nearby stations.
		StacjaTest.kliknij(Aplikacja.dialog("Logowanie"), DialogInterface.BUTTON_NEGATIVE);

		szukaj(a, 6, "Kraków", "Rynek Główny 1", R.id.radio0);

		ListAdapter lista = wyniki(a).lista.getAdapter();
		List<String> nazwy = new ArrayList<String>();
		for (int i = 0; i < lista.getCount(); i++) {
			nazwy.add(wiersz(lista, i).get(0));
		}
		assertTrue(nazwy.containsAll(Arrays.asList("Bliska", "Statoil")));
	}

	@Test
	public void bezWojewodztwaNieSzukaBezWynikowMowiTo() {
		MainActivity a = naLiscie(49.30, 19.95);
		// Spinner position 0 runs no search: no results fragment is added and the geocoder gets no
		// query.
		szukaj(a, 0, "Zakopane", "Krupówki 1", R.id.radio0);
		Aplikacja.czekaj(null);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("ListaStacji"));
		assertTrue(ShadowGeocoder.zapytania.isEmpty());

		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("małopolskie", "Zakopane", "Krupówki 1", 49.30, 19.95));
		// With a voivodeship set but no station seeded near Zakopane, the results fragment shows
		// its no-results view.
		szukaj(a, 6, "Zakopane", "Krupówki 1", R.id.radio0);
		WyszukiwarkaListaStacjiFragment wyniki = wyniki(a);
		assertEquals(View.VISIBLE, wyniki.brakWynikow.getVisibility());
	}

	@Test
	public void zPozycjiGpsPoStarcieIPrzyciskiem() {
		Aplikacja.stacja("Lukoil", 53.13, 23.16, 1, 5.99);
		ShadowGeocoder.zPolozenia = Arrays.asList(Aplikacja.adres("podlaskie", "Białystok", "Lipowa 1", 53.13, 23.15));
		// Started without naLiscie, so the search the app runs at start shows its results on the
		// map.
		MainActivity a = Aplikacja.uruchom(53.13, 23.15);

		// the search at start: the form filled from the position, results on the map
		WyszukiwarkaListaStacjiFragment wyniki = wyniki(a);
		SupportMapFragment mapa = (SupportMapFragment) wyniki.getChildFragmentManager().findFragmentById(R.id.mapa_wyszukiwarki);
		assertEquals(2, mapa.getMap().getMarkers().size());

		// the GPS button of the next form fills it from the position too
		WyszukiwarkaFragment f = formularz(a);
		// A new address is set before the GPS button is pressed, so the form proves it was
		// refilled from the position.
		ShadowGeocoder.zPolozenia = Arrays.asList(Aplikacja.adres("podlaskie", "Białystok", "Sienkiewicza 2", 53.13, 23.15));
		f.gps.performClick();
		Aplikacja.czekaj(() -> f.daneZGPS);
		assertEquals("Sienkiewicza 2", f.adres.getText().toString());
		assertEquals("podlaskie", f.wojewodztwo.getSelectedItem());
		f.szukaj.performClick();
		// The new search replaces the results fragment, so the wait requires an object other than
		// the start-time one.
		Aplikacja.czekaj(() -> wyniki(a) != wyniki);
		assertEquals("Lukoil", wyniki(a).lista_stacji.get(0).nazwa);
	}

	@Test
	public void innyTypPaliwa() {
		int id = Aplikacja.stacja("Neste", 54.35, 18.65, 1, 5.79);
		Aplikacja.cena(id, 5, "AdBlue", 2.99);
		// The first start syncs fuel types including AdBlue, and S_LASTUPDATE shows that it is
		// done. A second start then builds a form that shows the other-fuel button.
		naLiscie(54.35, 18.65);
		Aplikacja.czekaj(() -> Aplikacja.ustawienia().getInt(Dane.S_LASTUPDATE, 0) != 0);
		MainActivity a = Aplikacja.uruchom(54.35, 18.65);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("pomorskie", "Gdańsk", "Długa 1", 54.35, 18.65));

		WyszukiwarkaFragment f = formularz(a);
		assertEquals(View.VISIBLE, f.innePaliwo.getVisibility());
		f.innePaliwo.performClick();
		Aplikacja.czekaj(() -> Aplikacja.dialog("AdBlue") != null);
		AlertDialog lista = (AlertDialog) Aplikacja.dialog("AdBlue");
		int pozycja = Aplikacja.teksty(lista.getListView()).indexOf("AdBlue");
		lista.getListView().performItemClick(null, pozycja, 0);
		assertEquals("AdBlue", f.innePaliwo.getText().toString());
		assertTrue(f.innePaliwo.isChecked());

		f.wojewodztwo.setSelection(11);
		f.miasto.setText("Gdańsk");
		f.adres.setText("Długa 1");
		f.szukaj.performClick();
		WyszukiwarkaListaStacjiFragment wyniki = wyniki(a);
		assertEquals(1, wyniki.lista_stacji.size());
		// The one match carries the AdBlue price, 2.99, not its E95 price of 5.79.
		assertEquals(2.99, wyniki.lista_stacji.get(0).cena, 0.001);
	}

	@Test
	public void naMapieNajtanszaIOknoInformacji() {
		Aplikacja.stacja("Orlen", 50.26, 19.02, 1, 5.69);
		Aplikacja.stacja("Tesco", 50.27, 19.02, 1, 5.49);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("śląskie", "Katowice", "Mariacka 1", 50.26, 19.02));
		MainActivity a = Aplikacja.uruchom(50.26, 19.02);
		szukaj(a, 12, "Katowice", "Mariacka 1", R.id.radio0);

		WyszukiwarkaListaStacjiFragment wyniki = wyniki(a);
		GoogleMap mapa = ((SupportMapFragment) wyniki.getChildFragmentManager().findFragmentById(R.id.mapa_wyszukiwarki)).getMap();
		Marker tesco = null;
		// Markers without a title are skipped. Tesco, at 5.49 against Orlen's 5.69, gets the
		// cheapest-station icon, and every other titled marker gets the normal one.
		for (Marker m : mapa.getMarkers()) {
			if ("Tesco".equals(m.getTitle())) {
				tesco = m;
			} else if (m.getTitle() != null) {
				assertEquals(R.drawable.oznaczenie1a2, m.getIcon().resourceId);
			}
		}
		assertEquals(R.drawable.oznaczenie1a2_najtansze, tesco.getIcon().resourceId);
		tesco.showInfoWindow();
		assertTrue(Aplikacja.teksty(wyniki.getView()).containsAll(Arrays.asList("Tesco", "5.49")));
		((View) wyniki.getView().findViewById(R.id.wmapa_nazwaStacji).getParent().getParent()).performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(InformacjeOStacji.class.getName(), info.getComponent().getClassName());
		assertEquals("Tesco", ((InformacjeStacji) info.getSerializableExtra("stacja")).nazwa);
	}

	@Test
	public void pokazNaMapieZListy() {
		Aplikacja.stacja("Optima", 52.41, 16.93, 1, 5.89);
		ShadowGeocoder.zNazwy = Arrays.asList(Aplikacja.adres("wielkopolskie", "Poznań", "Stary Rynek 1", 52.41, 16.93));
		MainActivity a = naLiscie(52.41, 16.93);
		szukaj(a, 15, "Poznań", "Stary Rynek 1", R.id.radio0);
		// The show-on-map button starts PokazStacjeNaMapieActivity, which is built from the
		// recorded intent and shows one marker for the one station.
		wyniki(a).wynikiNaMape.performClick();

		Intent mapa = shadowOf(a).getNextStartedActivity();
		PokazStacjeNaMapieActivity m = Robolectric.buildActivity(PokazStacjeNaMapieActivity.class, mapa).setup().get();
		GoogleMap map = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		map.getMarkers().get(0).showInfoWindow();
		assertTrue(Aplikacja.teksty(m.getWindow().getDecorView()).contains("Optima"));
	}
}
