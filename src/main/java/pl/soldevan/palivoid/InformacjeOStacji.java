/*
 * Shows one fuel station received in the launching intent and loads that station's fuel prices
 * from a server into a list. pobierzPaliwaStacji sends a form POST from a background task, which
 * also reads local fuel names from DB, cuts the JSON array out of the reply, maps it to
 * InformacjePaliwa and fills in their names. onPostExecute then swaps the results into
 * listaCenPaliw on the UI thread and sets a fresh ListaPaliwAdapter. When a login and a password
 * are stored, an edit panel lets the user hand the station back to the caller, edit prices (which
 * reloads the list) or delete it. The navigation and map buttons are hidden without Google Play
 * Services.
 */
package pl.soldevan.palivoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class InformacjeOStacji extends Activity {

	/**
	 * Holds this activity so the anonymous listeners, dialogs and the adapter can use it where
	 * `this` would mean the inner class.
	 */
	Context context;
	/**
	 * Replaced by a new DB on every pobierzPaliwaStacji call; that call's task opens it in
	 * onPreExecute and closes it in onPostExecute.
	 */
	DB db;
	/**
	 * Copy of stacja.id, assigned in onCreate before the first pobierzPaliwaStacji call, which
	 * sends it as palivoid_id.
	 */
	int idStacji;
	ListView listaPaliw;
	SharedPreferences ustawienia;
	/**
	 * The same instance is given to the adapter and to the price editor dialog, so reloads change
	 * its contents in place (only in onPostExecute) rather than replacing it.
	 */
	LinkedList<InformacjePaliwa> listaCenPaliw = new LinkedList<InformacjePaliwa>();
	ProgressBar infoProgressBar;
    /**
     * Greedy match from the first "[{" to the last "}]". The reply lines are joined without
     * newlines, so the dot also spans what were line breaks, and any text around the array is
     * dropped.
     */
    static Pattern responsePattern = Pattern.compile("\\[\\{.*\\}\\]");
	/**
	 * Null until onCreate reads it from the intent extras; every listener below dereferences it.
	 */
	private InformacjeStacji stacja = null;
    private Tracker mTracker;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pobierz obiekt tracker-a do wysylania zdarzen
        mTracker = ((PalivoidApplication) getApplication()).getDefaultTracker();
        
		setContentView(R.layout.karta_informacje_o_stacji_fragment);
		
		context = this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Pobierz odniesienia do komponentow
		TextView infoNazwa = (TextView)findViewById(R.id.info_nazwa);
		TextView infoAdres = (TextView)findViewById(R.id.info_adres);
		TextView infoWojewodztwo = (TextView)findViewById(R.id.info_wojewodztwo);
		TextView infoOdleglosc = (TextView)findViewById(R.id.info_odleglosc);
		infoProgressBar = (ProgressBar)findViewById(R.id.info_progressbar);
		listaPaliw = (ListView)findViewById(R.id.info_lista_paliw);
		LinearLayout panelEdycji = (LinearLayout)findViewById(R.id.info_edytor_panel);
		ImageButton edytujStacje = (ImageButton)findViewById(R.id.info_button_edytuj);
		ImageButton edytujCeny = (ImageButton)findViewById(R.id.info_button_edytuj_ceny);
		ImageButton usunStacje = (ImageButton)findViewById(R.id.info_button_usun);
		ImageButton prowadzDo = (ImageButton)findViewById(R.id.info_button_prowadz_do);
		ImageButton pokazNaMapie = (ImageButton)findViewById(R.id.info_button_pokaz_na_mapie);
		
		// Jesli Google Play Services nie sa dostepne ukryj przyciski nawigacji i mapy
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
		{
			// Both buttons depend on Play Services features (Google navigation and the map
			// activity). Their listeners are still attached further down, but hidden buttons
			// cannot be tapped.
			prowadzDo.setVisibility(View.GONE);
			pokazNaMapie.setVisibility(View.GONE);
		} 
		
		// The intent must carry extras holding an InformacjeStacji under "stacja". If there are no
		// extras, or the key is absent, a NullPointerException follows at the first use.
		stacja = (InformacjeStacji)getIntent().getExtras().getSerializable("stacja");
		
		// Ustaw pobrane informacje o stacji
		infoNazwa.setText(stacja.nazwa);
		infoAdres.setText(stacja.miasto+", "+stacja.adres);
		// wojewodztwoId indexes the array directly, so it must lie within Dane.WOJEWODZTWA.
		infoWojewodztwo.setText(Dane.WOJEWODZTWA[stacja.wojewodztwoId]);
		// The distance uses the default locale with two decimals, and the unit string follows with
		// no space. For example, 3.14159 becomes "3.14" (or "3,14" under a Polish locale).
		infoOdleglosc.setText(getString(R.string.stacja_odleglosc)+" "+String.format("%.2f", stacja.odleglosc)+getString(R.string.km));
		
		// Must be set before pobierzPaliwaStacji below, which reads idStacji and not stacja.
		idStacji = stacja.id;
		
		// Aby byl aktywny marquee
		infoNazwa.setSelected(true);
		infoAdres.setSelected(true);
		infoOdleglosc.setSelected(true);
		
		// Pobierz ustawienia
		ustawienia = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Pobierz dane z serwera
		pobierzPaliwaStacji();
		
		// Jesli podano login i haslo odblokuj panel edycji
		if(!ustawienia.getString(Dane.S_LOGIN, "").equals("") && !ustawienia.getString(Dane.S_HASLO, "").equals(""))
		{
			// The three edit listeners are attached only in this branch, so without both
			// credentials the panel and its actions stay inactive.
			panelEdycji.setVisibility(View.VISIBLE);
			
			// Edytuj stacje korzystajac z mechanizmu dodawania
			edytujStacje.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The caller receives the station back under the same "stacja" key and
					// RESULT_OK, and it decides how to edit it.
					Bundle b = new Bundle();
					b.putSerializable("stacja", stacja);
					Intent data = new Intent();
					data.putExtras(b);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			
			// Edytuj ceny
			edytujCeny.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The callback runs pobierzPaliwaStacji again so the list reflects the saved
					// prices. The editor also gets the station id and its paliwoId.
					EdytorCenyPaliwaDialogFragment dialog = EdytorCenyPaliwaDialogFragment.newInstance(new EdytorCenyPaliwaDialogFragment.OkWInformacjeOStacjiEventListener() {
						
						@Override
						public void aktualizujListePaliw() {
							// Po edycji zaladuj ponownie ceny paliw
							pobierzPaliwaStacji();
						}
					}, stacja.id, stacja.paliwoId);
					// This hands over the list instance the adapter shows, holding the last
					// completed load.
					dialog.setCenyPaliw(listaCenPaliw);
					dialog.show(getSupportFragmentManager(), (FragmentTransaction) null);
				}
			});
			
			// Usun stacje (po potwierdzeniu)
			usunStacje.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.title_usun_stacje);
					builder.setMessage(R.string.usun_stacje_info);
					builder.setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Wyslij zapytanie o usuniecie stacji
							List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
							// Same marker and field layout as the price request, plus credentials
							// read from preferences at the moment of confirmation.
							daneDoWyslania.add(new BasicNameValuePair("palivoid_palivoid", ""));
							daneDoWyslania.add(new BasicNameValuePair("palivoid_action", "usun_stacje"));
							daneDoWyslania.add(new BasicNameValuePair("palivoid_id", ""+stacja.id));
							daneDoWyslania.add(new BasicNameValuePair("palivoid_login", ustawienia.getString(Dane.S_LOGIN, "")));
							daneDoWyslania.add(new BasicNameValuePair("palivoid_haslo", ustawienia.getString(Dane.S_HASLO, "")));
							// Wykonaj zapytanie
							class UsunStacjeAsyncTask extends AsyncTask<List<NameValuePair>, Void, Void> {
								
								@SafeVarargs
								@Override
								protected final Void doInBackground(
										List<NameValuePair>... arg0) {
									HttpClient httpclient = new DefaultHttpClient();
									HttpPost httppost = new HttpPost(Dane.SKRYPT_USUN_STACJE);
									try 
									{
										httppost.setEntity(new UrlEncodedFormEntity(arg0[0], "UTF-8"));
										// The server's reply is not read, and an IOException is
										// caught and ignored.
										httpclient.execute(httppost);
									}
									catch (IOException e) 
									{
										
									}
									return null;
								}
							}
							// The activity finishes right after starting the task, without waiting
							// for it. No result is set, so the caller sees RESULT_CANCELED.
							new UsunStacjeAsyncTask().execute(daneDoWyslania);
							// I zakoncz te aktywnosc
							finish();
						}
					});
					builder.setNegativeButton(R.string.nie, null);
					builder.create().show();
				}
			});
		}
		
		// Wyznaczenie trasy do stacji
		prowadzDo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wywolaj nawigacje Google w celu pomocy uzytkownikowi w doprowadzeniu do stacji
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("google.navigation:q="+stacja.szerokosc+","+stacja.dlugosc)); 
				// Opens Google navigation in its own task, with a URI such as
				// "google.navigation:q=52.23,21.01" built from latitude then longitude.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		// Pokaz na mapie
		pokazNaMapie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the station under the "stacja" key to the map activity.
				Bundle info = new Bundle();
				info.putSerializable("stacja", stacja);
				// Przejdz do aktywnosci z mapa
				startActivityForResult(new Intent(context, PokazDanaStacjeNaMapieActivity.class).putExtras(info), 0);
			}
		});
	}

	/**
	 * Called from onCreate and again after each price edit. Each call creates a new DB and a new
	 * task. The progress bar is hidden when the first load ends and is not shown again on reloads.
	 */
	void pobierzPaliwaStacji()
	{
		// Baza z nazwami rodzajow paliw
		db = new DB(this);
		List<NameValuePair> daneDoWyslania = new ArrayList<>();
		daneDoWyslania.add(new BasicNameValuePair("palivoid_palivoid", ""));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_action", "ceny_paliw_info"));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_id", ""+idStacji));
		// The stored currency preference is an index into WALUTY_NAZWY and is sent as the currency
		// name. The unit and the last-update value are sent as integers, with 0 as the default for
		// lastupdate.
		daneDoWyslania.add(new BasicNameValuePair("palivoid_waluta", Dane.WALUTY_NAZWY[ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA)]));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_jednostka", ""+ustawienia.getInt(Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA)));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_lastupdate", ""+ustawienia.getInt(Dane.S_LASTUPDATE, 0)));
		class WyslijZapytanieAsyncTask extends AsyncTask<List<NameValuePair>, Void, Void>
		{
			/**
			 * Starts empty, so a failed request or parse gives an empty list instead of null.
			 */
			LinkedList<InformacjePaliwa> paliwa = new LinkedList<>();
			/**
			 * Keys are database ids shifted past the built-in fuels so they do not clash with ids
			 * 1..PALIWA_PODSTAWOWE.length.
			 */
			LinkedHashMap<Integer, String> listaNazwPaliw = new LinkedHashMap<>();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// Opened on the UI thread before doInBackground queries it.
				db.open();
			}
			
			@SafeVarargs
			@Override
			protected final Void doInBackground(List<NameValuePair>... arg0) {
				// Pobierz informacje o paliwach z bazy
				Cursor paliwaNazwy = db.fetchAllPaliwa(true);
				if(paliwaNazwy != null)
				{
					if(paliwaNazwy.moveToFirst())
					{
						do
						{
							// Example: with 5 built-in fuels, the database row with id 2 is stored
							// under key 7, the id the server uses for it.
							listaNazwPaliw.put((int)(paliwaNazwy.getLong(0))+Dane.PALIWA_PODSTAWOWE.length, paliwaNazwy.getString(1));
						}
						while(paliwaNazwy.moveToNext());
					}
					paliwaNazwy.close();
				}
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Dane.SKRYPT_DANE_DO_EDYTORA_CEN);
				StringBuilder result = new StringBuilder();
				try 
				{
					httppost.setEntity(new UrlEncodedFormEntity(arg0[0], "UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity ht = response.getEntity();
					BufferedHttpEntity buf = new BufferedHttpEntity(ht);
					InputStream is = buf.getContent();
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = r.readLine()) != null)
					{
						result.append(line);
					}
					// Without a match this stays "", and readValue then throws. The exception is
					// caught below and paliwa stays empty.
					String resultJson = "";
			    	Matcher matcher = responsePattern.matcher(result);
			    	if(matcher.find())
			    	{	
			    		// Wyodrebnij tylko wzorzec JSONa
			    		resultJson = matcher.group(0);
			    	}
					// I wrzuc go do obiektu
					ObjectMapper mapper = new ObjectMapper();
					try 
					{
						// The JSON objects must match InformacjePaliwa's public fields. With
						// Jackson's defaults, an unknown property raises JsonMappingException.
						paliwa = mapper.readValue(resultJson, new TypeReference<LinkedList<InformacjePaliwa>>() {} );
					} 
					catch (JsonGenerationException e) 
					{
						e.printStackTrace();
						Log.e("json_1", e.getMessage());
					} 
					catch (JsonMappingException e) 
					{
						e.printStackTrace();
						Log.e("json_2", e.getMessage());
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						Log.e("json_3", e.getMessage());
					}
					
				}
				catch (ClientProtocolException e)
				{
					
				}
				catch (IOException e) 
				{

				}
				
				// Przetworz pobrane paliwa
				ListIterator<InformacjePaliwa> it = paliwa.listIterator();
				// Ids 1..PALIWA_PODSTAWOWE.length take the built-in name at index id-1 (id 1 maps
				// to index 0). Higher ids found in the database map take that name. Any other id
				// keeps the nazwa parsed from JSON. Ids must be at least 1.
				while(it.hasNext())
				{
					InformacjePaliwa paliwo = it.next();
									
					// Za pomoca id paliwa ustaw nazwy paliw
					if(paliwo.id <= Dane.PALIWA_PODSTAWOWE.length)
						paliwo.nazwa = Dane.PALIWA_PODSTAWOWE[paliwo.id - 1];
					else if(listaNazwPaliw.containsKey(paliwo.id))
						paliwo.nazwa = listaNazwPaliw.get(paliwo.id);
				}
									
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Closed here, on the UI thread, only after doInBackground has finished with the
				// cursor.
				db.close();
				infoProgressBar.setVisibility(ProgressBar.GONE);
				
				// Lista wyswietlana przez adapter zmieniana tylko w watku UI
				listaCenPaliw.clear();
				listaCenPaliw.addAll(paliwa);
				
				// The currency name is shown as the unit beside each price, chosen from the same
				// preference index used in the request.
				String jednostka = Dane.WALUTY_NAZWY[ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA)];
								
				listaPaliw.setAdapter(new ListaPaliwAdapter(context, listaCenPaliw, jednostka));	
			}
			
		}
		new WyslijZapytanieAsyncTask().execute(daneDoWyslania);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button enabled in onCreate arrives as android.R.id.home and simply closes this
		// screen.
		switch(item.getItemId())
    	{
    	case android.R.id.home:
    		finish();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Reuses the main activity's menu, whose settings item is handled in onMenuItemSelected.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// Handles the settings entry here. Other items go to the superclass.
		switch(item.getItemId())
    	{
    	case R.id.menu_settings:
    		startActivity(new Intent(this, UstawieniaActivity.class));
    		return true;
    	default:
    		return super.onMenuItemSelected(featureId, item);
    	}
    }
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        
        // Przeslij informacje o uruchomieniu aktywnosci do Google Analytics
        mTracker.setScreenName("Informacje o stacji");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
