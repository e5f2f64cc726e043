/*
 * Shared constants and helpers for the app. Every SKRYPT_ constant is the same server URL, which
 * the system property palivoid.serwer can override. The S_ constants are preference keys and the
 * SD_ constants their default values. Several lookup arrays are read by index, and many reserve
 * index 0 as an empty entry. aktualizujPaliwa builds the POST fields for a fuel-list request and
 * starts AktualizujAsyncTask. The other helpers turn a seconds timestamp into a count of days ago
 * or a display text, and map a text to a WOJEWODZTWA index.
 */
package pl.soldevan.palivoid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Dane {

	static final String SERWER = System.getProperty("palivoid.serwer", "https://fuel-server.example/server/server.php");
	static final String SKRYPT_LOGOWANIE = SERWER;
	static final String SKRYPT_REJESTRACJA = SERWER;
	static final String SKRYPT_USUN_STACJE = SERWER;
	static final String SKRYPT_EDYCJA_STACJI = SERWER;
	static final String SKRYPT_AKTUALIZACJA_CEN = SERWER;
	static final String SKRYPT_LISTA_PALIW = SERWER;
	static final String SKRYPT_DANE_DO_EDYTORA_CEN = SERWER;
	static final String SKRYPT_WYSZUKIWARKI = SERWER;

	static final String S_LASTUPDATE = "ostatnia_aktualizacja_bazy";
	static final String S_PROMIEN = "promien_wyszukiwania";
	static final String S_TYP_LISTY_WYSZUKIWARKI = "typ_listy_wyszukiwarki";
	static final String S_DOMYSLNY_TYP_PALIWA = "domyslny_typ_paliwa";
	static final String S_SZUKAJ_PO_STARCIE = "szukaj_po_starcie";
	static final String S_WALUTA = "waluta";
	static final String S_JEDNOSTKA = "jednostka";
	static final String S_ILOSC_STACJI = "ilosc_stacji";
	static final String S_WAZNOSC_CEN = "waznosc_cen";
	
	static final String S_LOGIN = "login_email";
	static final String S_HASLO = "haslo";

	static final int SD_PROMIEN = 42;
	static final int SD_TYP_LISTY_WYSZUKIWARKI = 1;
	static final int SD_DOMYSLNY_TYP_PALIWA = 1;
	static final int SD_SZUKAJ_PO_STARCIE = 1;
	static final int SD_WALUTA = 1;
	static final int SD_JEDNOSTKA = 1;
	static final int SD_ILOSC_STACJI = 20;
	static final int SD_WAZNOSC_CEN = 3;

	/**
	 * Index 0 is empty so real entries start at 1 and 0 can mean "not found", as
	 * wojewodztwoNaWojId returns.
	 */
	static final String[] WOJEWODZTWA = {"", "dolnośląskie", "kujawsko-pomorskie",
		"lubelskie", "lubuskie", "łódzkie", "małopolskie", "mazowieckie",
		"opolskie", "podkarpackie", "podlaskie", "pomorskie", "śląskie",
		"świętokrzyskie", "warmińsko-mazurskie", "wielkopolskie", "zachodniopomorskie"};
	/**
	 * Its length, four, is the offset AktualizujAsyncTask subtracts from server fuel ids.
	 */
	static final String[] PALIWA_PODSTAWOWE = {"E95","E98", "ON", "LPG"};
	/**
	 * LOGA_STACJI_KLUCZ, LOGA_STACJI and NAZWY_STACJI are parallel, twelve entries each, so one
	 * index gives a station's key, logo drawable and display name.
	 */
	static final String[] LOGA_STACJI_KLUCZ = {"bliska", "bp", "carrefour", "lotos", "lukoil", "neste", "optima", "orlen", "shell", "statoil", "statoil 1-2-3", "tesco"};
	static final int[] LOGA_STACJI = {R.drawable.stacje_logo_bliska, R.drawable.stacje_logo_bp, R.drawable.stacje_logo_carrefour, R.drawable.stacje_logo_lotos, R.drawable.stacje_logo_lukoil, R.drawable.stacje_logo_neste, R.drawable.stacje_logo_optima, R.drawable.stacje_logo_orlen, R.drawable.stacje_logo_shell, R.drawable.stacje_logo_statoil, R.drawable.stacje_logo_statoil123, R.drawable.stacje_logo_tesco};
	static final String[] NAZWY_STACJI = {"Bliska", "BP", "Carrefour", "Lotos", "Lukoil", "Neste", "Optima", "Orlen", "Shell", "Statoil", "Statoil 1-2-3", "Tesco"};
	/**
	 * Index 0 is empty in these currency and unit tables, so the default SD_WALUTA and
	 * SD_JEDNOSTKA of 1 select PLN and litres.
	 */
	static final String[] WALUTY_NAZWY = {"", "PLN", "EUR", "GBP"};
	static final String[] WALUTY_SYMBOLE = {"", "zł", "", ""};
	static final String[] WALUTYP_SYMBOLE = {"", "gr", "", ""};
	static final String[] JEDNOSTKI_NAZWY = {"", "litry"};
	static final String[] JEDNOSTKI_SYMBOLE = {"", "l"};

	/**
	 * Every POST field name is built with this prefix, e.g. "palivoid_action".
	 */
	static final String POST_PREFIX = "palivoid_";

	static Pattern responsePattern = Pattern.compile("\\[\\{.*\\}\\]");
	
	public static void aktualizujPaliwa(Context context) {
		aktualizujPaliwa(context, null);
	}

	public static void aktualizujPaliwa(Context context, Activity activity) {

		SharedPreferences ustawienia = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
		daneDoWyslania.add(new BasicNameValuePair(POST_PREFIX + "palivoid", ""));
		daneDoWyslania.add(new BasicNameValuePair(POST_PREFIX + "action", "lista_paliw"));
		// The stored marker is sent as text, and "0" is sent when nothing has been saved yet.
		daneDoWyslania.add(new BasicNameValuePair(POST_PREFIX + "lastupdate", ""+ustawienia.getInt(Dane.S_LASTUPDATE, 0)));

		// Each call creates a new DB and a new task, and the task opens and closes that DB itself.
		DB db = new DB(context);

		new AktualizujAsyncTask(db, activity, ustawienia).execute(daneDoWyslania);
	}

	public static String timestampNaTekstDniTemu(Context context, long timestamp) {

		int ilDni = timestampNaDniTemu(timestamp);
		
		// 0 days gives the "today" string, 1 gives "yesterday", and 5 gives "5 " followed by the
		// days-ago string.
		return ilDni < 1 ? context.getString(R.string.data_edycji_dzis) :
			ilDni < 2 ? context.getString(R.string.data_edycji_wczoraj) :
				"" + ilDni + " " + context.getString(R.string.data_edycji_dni_temu); 

	}
	
	/**
	 * The timestamp is in seconds, hence the multiplication by 1000. Midnight crossings count as
	 * days: an edit at 23:00 yesterday checked at 01:00 today is only 2 hours old, but the dates
	 * differ, so the edit time is moved to 00:00 yesterday, giving 25 hours and a result of 1.
	 */
	public static int timestampNaDniTemu(long timestamp) {
		
		Calendar dataEdycji = Calendar.getInstance();
		Calendar tera = Calendar.getInstance();
		dataEdycji.setTimeInMillis(timestamp * 1000);
		
		int ilDni = 0;
		if((tera.getTimeInMillis() - dataEdycji.getTimeInMillis()) / (1440 * 60 * 1000) >= 1 || (dataEdycji.get(Calendar.DATE) != tera.get(Calendar.DATE))) {
			dataEdycji.set(Calendar.HOUR_OF_DAY, 0);
			dataEdycji.set(Calendar.MINUTE, 0);
			dataEdycji.set(Calendar.SECOND, 0);
			ilDni = (int) Math.floor((tera.getTimeInMillis() - dataEdycji.getTimeInMillis()) / (1440 * 60 * 1000));
		}
		
		return ilDni;
		
	}
	
	public static int wojewodztwoNaWojId(String wojewodztwo) {

		int wojId = 1;
		// leading space lets a name match only at a word start, e.g. "pomorskie" not inside "zachodniopomorskie"
		wojewodztwo = " " + wojewodztwo;
		// Scanning goes from index 1 and stops at the first name found after a space, e.g.
		// "województwo pomorskie" stops at 11.
		while(wojId > 0 && wojId < Dane.WOJEWODZTWA.length && wojewodztwo != null && !wojewodztwo.isEmpty() && !wojewodztwo.contains(" " + Dane.WOJEWODZTWA[wojId])) {
			wojId++;
		}
		// Running off the end of the array means no name matched, so the result is 0.
		return (wojId >= Dane.WOJEWODZTWA.length) ? 0 : wojId;
	}
	
}
