package pl.soldevan.palivoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class UstawieniaActivity extends Activity {
	
	Context context;
	SharedPreferences ustawienia;
	List<List<String>> listaUstawien = new LinkedList<List<String>>();
	ListView lista;
	
	BaseAdapter adapter;
	
	AlertDialog jednostkaDialog;
	AlertDialog walutaDialog;
	AlertDialog iloscDialog;
	AlertDialog typListyDialog;
	AlertDialog szukajPoStarcieDialog;
	
	static final String POKAZ_PROGRESSBAR = "pokaz";
	static final String UKRYJ_PROGRESSBAR = "ukryj";
	
	// Zakomentuj jeśli niechcesz
	private Tracker mTracker;
	
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zakomentuj jeśli niechcesz
		mTracker = ((PalivoidApplication) getApplication()).getDefaultTracker();
        
        setContentView(R.layout.ustawienia);
        
        // Pobierz zapisane ustawienia
        ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
        
        lista = (ListView) findViewById(R.id.ustawienia_lista);
        
        context = this;
        
        // Dodaj opcje listy
        
        List<String> opcja = new LinkedList<String>();
        // Domyślny typ paliwa
        opcja.add(getString(R.string.ustawienia_domyslne_paliwo));
        
        // Pobierz nazwę domyślnego paliwa
        int idPaliwa = ustawienia.getInt(Dane.S_DOMYSLNY_TYP_PALIWA, Dane.SD_DOMYSLNY_TYP_PALIWA);
        
        if (idPaliwa <= Dane.PALIWA_PODSTAWOWE.length) {
        	// Podstawowe paliwo
        	opcja.add(Dane.PALIWA_PODSTAWOWE[idPaliwa - 1]);
        	
        } else {
        	DB db = new DB(getApplicationContext());
        	// Otwórz połączenie z bazą danych
        	db.open();
        	
        	// Pobranie nazwy paliwa z bazy danych
			Cursor wynik = db.pobierzPaliwo(idPaliwa - Dane.PALIWA_PODSTAWOWE.length);
			
			if (wynik == null) {
				// Jeśli zapisane ustawienie domyślnego paliwa wykracza poza pole
				// bezołowiowe to ustaw je na to paliwo.
				opcja.add(Dane.PALIWA_PODSTAWOWE[0]);
			} else {
				if (wynik.moveToFirst()) {
					// Sukcess
					opcja.add(wynik.getString(1));
					
				} else {
					// Blad bazy danych
					opcja.add(getString(R.string.title_blad));
				}
				wynik.close();
			}
        	// Zamknij połączenie z bazą danych
        	db.close();
        }
        listaUstawien.add(opcja);
        
        opcja = new LinkedList<String>();
        // Ilość stacji
        opcja.add(getString(R.string.ustawienia_ilosc_stacji));
        opcja.add(String.valueOf(ustawienia.getInt(Dane.S_ILOSC_STACJI, Dane.SD_ILOSC_STACJI)));
        listaUstawien.add(opcja);
        
        // Promień wyszukiwania w km
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_promien));
        opcja.add(String.valueOf(ustawienia.getInt(Dane.S_PROMIEN, Dane.SD_PROMIEN)) + getString(R.string.km));
        listaUstawien.add(opcja);
        
        // Aktualność cen
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_waznosc_cen));
        int dni = ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN);
        if (dni > 0) {
        	Formatter format = new Formatter();
        	format.format(new Locale("PL","pl"), getString(R.string.ustawienia_waznosc_cen_info), dni);
        	opcja.add(format.toString());
        	format.close();
        } else {
        	opcja.add(getString(R.string.ustawienia_waznosc_cen_info_zawsze));
        }
        listaUstawien.add(opcja);
        
        // Lista czy mapa
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_typ_listy_wyszukiwarki));
        
        int typ = ustawienia.getInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, Dane.SD_TYP_LISTY_WYSZUKIWARKI);
        
        if (typ == 1)
        	opcja.add(getString(R.string.ustawienia_typ_listy_wyszukiwarki_lista));
        else
        	opcja.add(getString(R.string.ustawienia_typ_listy_wyszukiwarki_mapa));
        
        listaUstawien.add(opcja);
        
        // Wyszukiwaj po włączeniu zakładki
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_szukaj_po_starcie));
        if (ustawienia.getInt(Dane.S_SZUKAJ_PO_STARCIE, Dane.SD_SZUKAJ_PO_STARCIE) == 1)
        	opcja.add(getString(R.string.tak));
        else
        	opcja.add(getString(R.string.nie));
        listaUstawien.add(opcja);
        
        // Konto użytkownika
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_konto));
        
        if (!ustawienia.getString(Dane.S_LOGIN, "").equals(""))
        	opcja.add(ustawienia.getString(Dane.S_LOGIN, ""));
        else
            opcja.add(getString(R.string.ustawienia_brak_powiazania));
        
        listaUstawien.add(opcja);
        
        // Aktualizowanie bazy danych paliw
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_aktualizuj_paliwa));
        opcja.add("");
        listaUstawien.add(opcja);
        
        // Informacje prawne, licencje
        opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_informacje_prawne));
        opcja.add("");
        listaUstawien.add(opcja);
        
        // Ustaw listę ustawień
        adapter = new ListaUstawienAdapter(this, listaUstawien);
        lista.setAdapter(adapter);
        
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Domyślny typ paliwa
					ListaPaliwDialogFragment dialog = ListaPaliwDialogFragment.newInstance(true);
					dialog.setTargetFragment(new ZaslepkaFragment(), 0);
					dialog.show(getSupportFragmentManager(), (FragmentTransaction) null);
					
					break;
					
				case 1:
					// Ilość stacji
					zmienIloscStacji();
					break;
					
				case 2:
					// Promień wyszukiwania
					UstawieniaEdytorPromieniaDialogFragment dialogPromien = UstawieniaEdytorPromieniaDialogFragment.newInstance();
					dialogPromien.show(getSupportFragmentManager(), (FragmentTransaction) null);
					
					break;
					
				case 3:
					// Ustawienia aktualności cen
					UstawieniaEdytorAktualnosciCenDialogFragment dialogWaznoscCen = UstawieniaEdytorAktualnosciCenDialogFragment.newInstance();
					dialogWaznoscCen.show(getSupportFragmentManager(), (FragmentTransaction) null);
					
					break;
					
				case 4:
					// Lista czy mapa
					zmienTypListyWyszukiwarki();
					break;
					
				case 5:
					// Szukaj po włączeniu zakładki
					zmienSzukajPoStarcie();
					break;
					
				case 6:
					// Powiązanie konta
					LogowanieDialogFragment dialogLogowania = LogowanieDialogFragment.newInstance();
					dialogLogowania.show(getSupportFragmentManager(), (FragmentTransaction) null);
					break;
					
				case 7:
					// Aktualizuj bazę danych paliw
					Dane.aktualizujPaliwa(context, UstawieniaActivity.this);
					break;

				case 8:
					// Dialog z informacjami o licencjach
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.ustawienia_informacje_prawne)
					.setMessage(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context))
					.setPositiveButton(R.string.ok, null);
					builder.create().show();
					break;
				
				default:
					break;
				}
			}
		});
    }
    
    /**
     * Metoda aktualizująca domyślny ustawiony typ paliwa.
     * 
     * @param id int reprezentujący identyfikator (klucz w bazie danych) paliwa.
     * @param nazwa String reprezentujący nazwę paliwa.
     */
    void aktualizujDomyslnePaliwo(int id, String nazwa) {
    	// Pobierz domyślne ustawienia
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		// Ustaw wybrane paliwo jako domyślne
		editor.putInt(Dane.S_DOMYSLNY_TYP_PALIWA, id);
		
		// Jeśli zapis zakończy się sukcesem
		if (editor.commit()) {
			// Odśwież element listy
			List<String> opcja = new LinkedList<String>();
			opcja.add(getString(R.string.ustawienia_domyslne_paliwo));
			opcja.add(nazwa);
			listaUstawien.set(0, opcja);
			adapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Metoda tworząca i wyświetlająca modalne okno do wyboru domyślnej waluty
     */
    void zmienWalute() {
    	// Stwórz dialog wyboru waluty i wyświetl go
		AlertDialog.Builder walutaDialogBuilder = new AlertDialog.Builder(context);
		walutaDialogBuilder.setTitle(R.string.title_ustawienia_waluta);
		walutaDialogBuilder.setNegativeButton(R.string.anuluj, null);
		
		List<String> waluty = new LinkedList<String>();
		for (int i = 1; i < Dane.WALUTY_NAZWY.length; ++i)
			waluty.add(Dane.WALUTY_NAZWY[i]);
		
		walutaDialogBuilder.setSingleChoiceItems(waluty.toArray(new String[0]), ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA) - 1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Pobierz utawienia domyślne
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sharedPref.edit();

				// Ustaw walutę
				editor.putInt(Dane.S_WALUTA, (which + 1));

				// Zapisz w plikach preferencji
				if (editor.commit()) {
					// Odśwież element listy
					List<String> opcja = new LinkedList<String>();
					opcja.add(getString(R.string.ustawienia_waluta));
					opcja.add(Dane.WALUTY_NAZWY[which + 1]);
					listaUstawien.set(1, opcja);
					adapter.notifyDataSetChanged();
				}
				walutaDialog.dismiss();
			}
		});

		walutaDialog = walutaDialogBuilder.create();
		walutaDialog.show();
    }
    
    /**
     * Metoda tworząca i wyświetlająca modalne okno do wyboru domyślnej jednostki
     */
    void zmienJednostke() {
    	// Stwórz dialog wyboru jednostki pojemności i wyświetl go
		AlertDialog.Builder jednostkaDialogBuilder = new AlertDialog.Builder(context);
		jednostkaDialogBuilder.setTitle(R.string.title_ustawienia_jednostka);
		jednostkaDialogBuilder.setNegativeButton(R.string.anuluj, null);
		
		List<String> jednostki = new LinkedList<String>();
		for (int i = 1; i < Dane.JEDNOSTKI_NAZWY.length; ++i)
			jednostki.add(Dane.JEDNOSTKI_NAZWY[i]);
		
		jednostkaDialogBuilder.setSingleChoiceItems(jednostki.toArray(new String[0]),
				ustawienia.getInt(Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA) - 1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Pobierz defaultowe ustawienia
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharedPref.edit();

						// Ustaw jednostkę
						editor.putInt(Dane.S_JEDNOSTKA, (which + 1));

						// Zapisz w plikach preferencji
						if (editor.commit()) {
							// Odśwież element listy
							List<String> opcja = new LinkedList<String>();
							opcja.add(getString(R.string.ustawienia_waluta));
							opcja.add(Dane.JEDNOSTKI_NAZWY[which + 1]);
							listaUstawien.set(2, opcja);
							adapter.notifyDataSetChanged();
						}
						jednostkaDialog.dismiss();
					}
				});
		
		jednostkaDialog = jednostkaDialogBuilder.create();
		jednostkaDialog.show();
    }
    
    /**
     * Metoda tworząca i wyświetlająca modalne okno do wyboru ilości stacji do wyświetlenia
     */
    void zmienIloscStacji() {
		AlertDialog.Builder iloscDialogBuilder = new AlertDialog.Builder(context);
		iloscDialogBuilder.setTitle(R.string.title_ustawienia_ilosc_stacji);
		iloscDialogBuilder.setNegativeButton(R.string.anuluj, null);
		
		final int[] ilosc = { 5, 10, 15, 20, 25, 30, 50 };
		final String[] iloscS = { "5", "10", "15", "20", "25", "30", "50" };
		
		// Ustaw pozycję domyślną elementu
		int iloscId = 0;
		while (iloscId < ilosc.length && ilosc[iloscId] != ustawienia.getInt(
				Dane.S_ILOSC_STACJI, Dane.SD_ILOSC_STACJI))
			++iloscId;

		iloscDialogBuilder.setSingleChoiceItems(iloscS, iloscId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Pobierz defaultowe ustawienia
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						getSharedPreferences("soldevan.palivoid.ustawienia", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();

						// Ustaw ilość stacji
						editor.putInt(Dane.S_ILOSC_STACJI, ilosc[which]);
						
						// Zapisz w plikach preferencji
						if (editor.commit()) {
							// Odśwież element listy
							List<String> opcja = new LinkedList<String>();
							opcja.add(getString(R.string.ustawienia_ilosc_stacji));
							opcja.add(iloscS[which]);
							listaUstawien.set(1, opcja);
							adapter.notifyDataSetChanged();
						}
						iloscDialog.dismiss();
					}
				});
		
		iloscDialog = iloscDialogBuilder.create();
		iloscDialog.show();
    }
    
    /**
     * Metoda tworząca i wyświetlająca modalne okno do wyboru sposobu wyświetlania cen stacji
     * (mapa lub zwykła lista).
     * Mapa wyświetlana tylko gdy Google Play Services są zainstalowane.
     */
    void zmienTypListyWyszukiwarki() {
    	AlertDialog.Builder typListyDialogBuilder = new AlertDialog.Builder(context);
    	typListyDialogBuilder.setTitle(R.string.ustawienia_typ_listy_wyszukiwarki_title);
    	typListyDialogBuilder.setNegativeButton(R.string.anuluj, null);
    	
    	final List<String> typy = new LinkedList<String>();
    	typy.add(getString(R.string.ustawienia_typ_listy_wyszukiwarki_lista));
    	
    	// Wyświetlanie mapy jako wybór jako jedyny typ jest dostępny 
    	// przy zainstalowanych GooglePlayServices
    	if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
    		typy.add(getString(R.string.ustawienia_typ_listy_wyszukiwarki_mapa));
		
		int wybrana = ustawienia.getInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, Dane.SD_TYP_LISTY_WYSZUKIWARKI);
		
		if (wybrana == 1)
			wybrana = 0;
		else
			wybrana = 1;
		
		typListyDialogBuilder.setSingleChoiceItems(typy.toArray(new String[0]), wybrana, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pobierz utawienia domyślne
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sharedPref.edit();

				// Ustaw wybrany sposób wyświetlania
				editor.putInt(Dane.S_TYP_LISTY_WYSZUKIWARKI, (which == 0)? 1 : 2);

				// Zapisz w plikach preferencji
				if (editor.commit()) {
					// Odśwież element listy
					List<String> opcja = new LinkedList<String>();
					opcja.add(getString(R.string.ustawienia_typ_listy_wyszukiwarki));
					opcja.add(typy.get(which));
					listaUstawien.set(4, opcja);
					adapter.notifyDataSetChanged();
				}
				typListyDialog.dismiss();
			}
		});
		
		typListyDialog = typListyDialogBuilder.create();
		typListyDialog.show();
    }
    
    /**
     * Metoda tworząca i wyświetlająca modalne okno do opcji wyszukiwania stacji przy starcie aplikacji.
     */
    void zmienSzukajPoStarcie() {
    	AlertDialog.Builder szukajPoStarcieDialogBuilder = new AlertDialog.Builder(context);
    	szukajPoStarcieDialogBuilder.setTitle(R.string.ustawienia_szukaj_po_starcie_title);
    	szukajPoStarcieDialogBuilder.setNegativeButton(R.string.anuluj, null);
    	
    	final List<String> typy = new LinkedList<String>();
    	typy.add(getString(R.string.tak));
    	typy.add(getString(R.string.nie));
		
		int wybrana = ustawienia.getInt(Dane.S_SZUKAJ_PO_STARCIE, Dane.SD_SZUKAJ_PO_STARCIE);
		
		if (wybrana == 1)
			wybrana = 0;
		else
			wybrana = 1;
		
		szukajPoStarcieDialogBuilder.setSingleChoiceItems(typy.toArray(new String[0]), wybrana, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pobierz utawienia domyślne
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sharedPref.edit();

				// Ustaw wybrane ustawienie
				editor.putInt(Dane.S_SZUKAJ_PO_STARCIE, (which == 0)? 1 : 0);

				// Zapisz w plikach preferencji
				if (editor.commit()) {
					// Odśwież element listy
					List<String> opcja = new LinkedList<String>();
					opcja.add(getString(R.string.ustawienia_szukaj_po_starcie));
					opcja.add(typy.get(which));
					listaUstawien.set(5, opcja);
					adapter.notifyDataSetChanged();
				}
				szukajPoStarcieDialog.dismiss();
			}
		});
		
		szukajPoStarcieDialog = szukajPoStarcieDialogBuilder.create();
		szukajPoStarcieDialog.show();
    }
    
    /**
     * Metoda aktualizująca element z informacją o powiązaniu.
     */
    void aktualizujPowiazanie() {
		List<String> opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_konto));
        
        String login = ustawienia.getString(Dane.S_LOGIN, "");
        
        if (login.equals(""))
            opcja.add(getString(R.string.ustawienia_brak_powiazania));
        else
        	opcja.add(login);
        
        listaUstawien.set(6, opcja);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Metoda aktualizująca element z promieniem.
     */
    void aktualizujPromien() {
		List<String> opcja = new LinkedList<String>();
		opcja.add(getString(R.string.ustawienia_promien));
		opcja.add(String.valueOf(ustawienia.getInt(Dane.S_PROMIEN, Dane.SD_PROMIEN)) + getString(R.string.km));
		listaUstawien.set(2, opcja);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Metoda aktualizująca element z ważnością cen.
     */
    void aktualizujWaznoscCen() {
    	List<String> opcja = new LinkedList<String>();
        opcja.add(getString(R.string.ustawienia_waznosc_cen));
        int dni = ustawienia.getInt(Dane.S_WAZNOSC_CEN, Dane.SD_WAZNOSC_CEN);
        if (dni > 0) {
        	Formatter format = new Formatter();
        	format.format(new Locale("PL","pl"), getString(R.string.ustawienia_waznosc_cen_info), dni);
        	opcja.add(format.toString());
        	format.close();
        } else {
        	opcja.add(getString(R.string.ustawienia_waznosc_cen_info_zawsze));
        }
        listaUstawien.set(3, opcja);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Metoda aktualizująca element Aktualizuj bazę danych paliw.
     * Odpowiada za wyświetlenie/usunięcie progress bar'a podczas aktualizacji bazy danych.
     * 
     * @param pokaz boolean reprezentujący informację, czy dodać element
     * 				Aktualizuj bazę danych paliwa czy dodać progress bar.
     * 				True -> wyświetl progresbar / 
     * 				False -> wyświetl element "aktualizuj bazę danych paliw"
     */
    void aktualizujPaliwaProgressBar(boolean pokaz) {
    	List<String> opcja = new LinkedList<String>();
		opcja.add(getString(R.string.ustawienia_aktualizuj_paliwa));
		if (pokaz)
			opcja.add(POKAZ_PROGRESSBAR);
		else
			opcja.add(UKRYJ_PROGRESSBAR);
		listaUstawien.set(7, opcja);
		adapter.notifyDataSetChanged();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Zakomentuj jeśli chcesz
		mTracker.setScreenName("Ustawienia");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
}
