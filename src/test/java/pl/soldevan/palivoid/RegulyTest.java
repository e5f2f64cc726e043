/*
 * Tests small rules that do not need the server: edit timestamps shown as days ago, geocoder
 * voivodeship names mapped to ids, and greying of prices older than the validity setting. The
 * greying check covers both adapters that show prices.
 */
package pl.soldevan.palivoid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegulyTest {

	/**
	 * Timestamps here are Unix seconds, so a day is 86400 and the current time is divided by 1000.
	 */
	static final long DZIEN = 24 * 3600;

	@Test
	public void dataEdycjiJakoDniTemu() {
		Context c = RuntimeEnvironment.getApplication();
		long teraz = System.currentTimeMillis() / 1000;
		assertEquals("dziś", Dane.timestampNaTekstDniTemu(c, teraz));
		assertEquals("wczoraj", Dane.timestampNaTekstDniTemu(c, teraz - DZIEN));
		assertEquals("5 dni temu", Dane.timestampNaTekstDniTemu(c, teraz - 5 * DZIEN));
	}

	@Test
	public void wojewodztwoZNazwyGeokodera() {
		assertEquals(11, Dane.wojewodztwoNaWojId("pomorskie"));
		assertEquals(2, Dane.wojewodztwoNaWojId("kujawsko-pomorskie"));
		// The "województwo " prefix from the geocoder is accepted. A name outside the list, such
		// as Bayern, gives 0.
		assertEquals(16, Dane.wojewodztwoNaWojId("województwo zachodniopomorskie"));
		assertEquals(0, Dane.wojewodztwoNaWojId("Bayern"));
	}

	/**
	 * A priced station last edited the given number of days ago.
	 */
	static InformacjeStacji stacja(long dniTemu) {
		InformacjeStacji s = new InformacjeStacji();
		s.nazwa = "Orlen";
		s.cena = 5.5;
		s.dataEdycji = System.currentTimeMillis() / 1000 - dniTemu * DZIEN;
		return s;
	}

	@Test
	public void cenyStarszeNizWaznoscSaWyszarzone() {
		Context c = RuntimeEnvironment.getApplication();
		int stara = c.getResources().getColor(R.color.stara_cena);
		// With a validity of 3 days, the 4-day-old price in row 1 must take the stara_cena colour
		// and today's price in row 0 must not.
		Aplikacja.ustawienia().edit().putInt(Dane.S_WAZNOSC_CEN, 3).commit();
		WynikiWyszukiwaniaArrayAdapter wyniki = new WynikiWyszukiwaniaArrayAdapter(c,
				new InformacjeStacji[] { stacja(0), stacja(4) }, new LinkedHashMap<Integer, String>(), "PLN");
		InformacjePaliwa paliwo = new InformacjePaliwa();
		paliwo.dataEdycji = stacja(4).dataEdycji;
		ListaPaliwAdapter ceny = new ListaPaliwAdapter(c, Arrays.asList(paliwo), "PLN");

		assertEquals(stara, cena(wyniki.getView(1, null, null), R.id.cenaPaliwa));
		assertEquals(stara, cena(ceny.getView(0, null, null), R.id.lista_paliw_cena));
		assertEquals(false, cena(wyniki.getView(0, null, null), R.id.cenaPaliwa) == stara);
		// validity 0: prices never get old
		Aplikacja.ustawienia().edit().putInt(Dane.S_WAZNOSC_CEN, 0).commit();
		// The same 4-day-old row, now not greyed.
		assertEquals(false, cena(wyniki.getView(1, null, null), R.id.cenaPaliwa) == stara);
	}

	/**
	 * The text colour of the price view in a row, compared with stara_cena.
	 */
	static int cena(android.view.View wiersz, int id) {
		return ((TextView) wiersz.findViewById(id)).getCurrentTextColor();
	}
}
