/*
 * Builds the contents of a Google Maps marker info window for a fuel station. It shows the name,
 * address, price with currency, a price-change arrow, edit age and an optional brand logo. One
 * constructor looks the station up per marker through two shared maps, marker to id and id to
 * station. The other always shows one fixed station. A single inflated view is filled in and
 * returned on every call.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Locale;

import org.holoeverywhere.widget.TextView;

public class StacjaInfoWindow implements GoogleMap.InfoWindowAdapter{
	private final View view;
	private final Context context;
	/**
	 * Replaced by the caller's maps in the map constructor, so markers and stations added to them
	 * later are still found.
	 */
	private HashMap<Integer, InformacjeStacji> mapaStacji = new HashMap<Integer, InformacjeStacji>();
	private HashMap<Marker, Integer> markery = new HashMap<Marker, Integer>();
	
	private InformacjeStacji stacja = null;
	/**
	 * True selects the fixed station from the second constructor and skips the marker lookup.
	 */
	private boolean jednaStacja = false;
	
	private SharedPreferences ustawienia;
	
	public StacjaInfoWindow(Context context, LayoutInflater layoutInflater, HashMap<Integer, InformacjeStacji> mapaStacji, HashMap<Marker, Integer> markery) {
		this.context = context;
		this.view = layoutInflater.inflate(R.layout.wyszukiwarka_mapa_info_window, null);
		this.mapaStacji = mapaStacji;
		this.markery = markery;
		ustawienia = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public StacjaInfoWindow(Context context, LayoutInflater layoutInflater, InformacjeStacji stacja) {
		this.context = context;
		this.view = layoutInflater.inflate(R.layout.wyszukiwarka_mapa_info_window, null);
		jednaStacja = true;
		this.stacja = stacja;
		ustawienia = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the standard window frame and puts getInfoContents' view inside it.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		if(!jednaStacja) {
			// An unknown marker gives a null id, the station lookup then gives null, and the check
			// below returns null so the map uses its default contents.
			stacja = mapaStacji.get(markery.get(marker));
		}
		
		if (marker == null || stacja == null) {
	        return null;
	    }
		
		// The saved currency index picks a display name from WALUTY_NAZWY.
		String jednostka = Dane.WALUTY_NAZWY[ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA)];
		
		ImageView logo = (ImageView)view.findViewById(R.id.wmapa_logo);
		TextView nazwaStacji = (TextView)view.findViewById(R.id.wmapa_nazwaStacji);
		TextView adresStacji = (TextView)view.findViewById(R.id.wmapa_adresStacji);
		TextView cenaPaliwa = (TextView)view.findViewById(R.id.wmapa_cenaPaliwa);
		TextView jednostkaP = (TextView)view.findViewById(R.id.wmapa_wyniki_wyszukiwania_jednostka);
		ImageView zmianaCeny = (ImageView)view.findViewById(R.id.wmapa_zmiana_ceny_img);
		TextView dataEdycji = (TextView)view.findViewById(R.id.wmapa_wyniki_wyszukiwania_data_edycji);
		
		dataEdycji.setText(Dane.timestampNaTekstDniTemu(context, stacja.dataEdycji));
		
		nazwaStacji.setText(stacja.nazwa);
		adresStacji.setText(stacja.adres);
		// Two decimals in the default locale, e.g. 5.489 shows as 5.49 or 5,49.
		cenaPaliwa.setText(String.format("%.2f", stacja.cena));
		jednostkaP.setText(jednostka);
		
		// Only codes 0, 1 and 2 set an arrow; any other code leaves the image from the last
		// station shown, since the view is reused.
		if(stacja.zmianaCeny == 0) {
			zmianaCeny.setImageResource(R.drawable.arrow_orange);
		}
		if(stacja.zmianaCeny == 1) {
			zmianaCeny.setImageResource(R.drawable.arrow_green);
		}
		if(stacja.zmianaCeny == 2) {
			zmianaCeny.setImageResource(R.drawable.arrow_red);
		}
		
		// Lowercased with the Polish locale and matched whole against each logo key in turn; with
		// no match the index ends at the array length and the logo is hidden.
		String nazwa = stacja.nazwa.toLowerCase(new Locale("pl","PL"));
		int logoKey = 0;
		while(logoKey < Dane.LOGA_STACJI_KLUCZ.length && !nazwa.equals(Dane.LOGA_STACJI_KLUCZ[logoKey])){
			logoKey += 1;
		}
		if(logoKey >= Dane.LOGA_STACJI_KLUCZ.length) {
			logo.setVisibility(View.GONE);
		} else {
			logo.setImageResource(Dane.LOGA_STACJI[logoKey]);
			logo.setVisibility(View.VISIBLE);
		}
		
		int dni = ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN);
		// A setting of 0 or below turns the check off; e.g. with 3, a price edited 5 days ago is
		// drawn in the old-price colour.
		if(dni > 0 && dni < Dane.timestampNaDniTemu(stacja.dataEdycji)) {
			cenaPaliwa.setTextColor(context.getResources().getColor(R.color.stara_cena));
			jednostkaP.setTextColor(context.getResources().getColor(R.color.stara_cena));
		} else {
			cenaPaliwa.setTextColor(context.getResources().getColor(R.color.czcionka));
			jednostkaP.setTextColor(context.getResources().getColor(R.color.czcionka));
		}
		
        return view;
	}
}
