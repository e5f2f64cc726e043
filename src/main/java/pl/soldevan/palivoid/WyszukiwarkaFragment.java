/*
 * Collects a fuel-station search (an entry of Dane.WOJEWODZTWA, city, street address and fuel
 * type) either from the form or from the device location reverse-geocoded with Geocoder, turns it
 * into coordinates, POSTs it as form fields to Dane.SKRYPT_WYSZUKIWARKI and shows the parsed
 * InformacjeStacji list in a WyszukiwarkaListaStacjiFragment. The shared DaneWyszukiwania object
 * and the daneZGPS flag carry the state between the UI listeners and three AsyncTasks. Control
 * runs onCreateView, then onStart, which may call szukajLokalizacji(true); that fills the form and
 * can call szukaj. szukaj forward-geocodes typed input unless daneZGPS is set, then starts
 * WyslijZapytanieAsyncTask, which swaps in the results fragment, fetches, parses and fills in fuel
 * names.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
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
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.Spinner;

/**
 * Acts as the AsyncGPS dependency: gpsButtonShowHide swaps the GPS button and its progress bar.
 */
public class WyszukiwarkaFragment extends Fragment implements AsyncGPS.AsyncGPSDependency {
	
	Context context;
	Spinner wojewodztwo;
	EditText miasto;
	EditText adres;
	ImageButton gps;
	ImageButton szukaj;
	RadioGroup paliwa;
	RadioButton innePaliwo;
	ProgressBar gpsProgressBar;
	
	/**
	 * Values stored under Dane.S_SZUKAJ_PO_STARCIE; the default read in onCreateView is 1, so a
	 * location search runs at start unless the setting is 0.
	 */
	static final int SZUKAJ_PO_STARCIE_NIE = 0;
	static final int SZUKAJ_PO_STARCIE_Z_AKTUALNEJ_POZYCJI = 1;
	
	/**
	 * Greedy match: it spans from the first "[{" to the last "}]" in the response body, dropping
	 * any text around the JSON array.
	 */
	static Pattern responsePattern = Pattern.compile("\\[\\{.*\\}\\]");
	
	private SharedPreferences ustawienia;
	
	/**
	 * Written on the UI thread by listeners and by the geocoding tasks' background and
	 * post-execute steps, then read to build the request.
	 */
	DaneWyszukiwania dane;	
	DB db;
	Address gpsAdres = null;
	/**
	 * Set once the form has been filled from the device location; szukaj then skips reading the
	 * form and forward geocoding. An editor action in the city or address field clears it.
	 */
	boolean daneZGPS = false;
	private boolean pierwszeWyszukanie = true;
	
    private Tracker mTracker; 
	
	
	/**
	 * Zero IDs mean unset. paliwoID 1 to 4 are the radio-button fuels; larger values are a
	 * database fuel id plus Dane.PALIWA_PODSTAWOWE.length, the same scheme used for the fuel-name
	 * map in WyslijZapytanieAsyncTask.
	 */
	class DaneWyszukiwania {
		String wojewodztwo = null;
		int wojewodztwoID = 0;
		String miasto = null;
		int miastoID = 0;
		String adres = null;
		double szerokosc = 0;
		double dlugosc = 0;
		String paliwo = null;
		int paliwoID = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		PalivoidApplication application = (PalivoidApplication)getActivity().getApplication();
		
		mTracker = application.getDefaultTracker();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        final View view = inflater.inflate(R.layout.wyszukiwarka_fragment, container, false);
	        
	        ((MainActivity)getActivity()).wyszukiwarkaFragmentTag = this.getTag();
	        
	        context = view.getContext();
	        
	        dane = new DaneWyszukiwania();
	        
	        db = new DB(getActivity().getApplicationContext());
	        
    		ustawienia = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    		// A fragment created by WyslijZapytanieAsyncTask gets "nastepne" = true, so it does
    		// not start another automatic location search.
    		if(getArguments()!=null) {
    			pierwszeWyszukanie = !getArguments().getBoolean("nastepne");
    		}
    		
    		if(ustawienia.getInt(Dane.S_SZUKAJ_PO_STARCIE, SZUKAJ_PO_STARCIE_Z_AKTUALNEJ_POZYCJI)==SZUKAJ_PO_STARCIE_NIE)
    			pierwszeWyszukanie = false;
	        
	        wojewodztwo = (Spinner)view.findViewById(R.id.input_wojewodztwo);
	        miasto = (EditText)view.findViewById(R.id.input_miasto);
	        adres = (EditText)view.findViewById(R.id.input_adres);
	        gps = (ImageButton)view.findViewById(R.id.button_gps);
	        szukaj = (ImageButton)view.findViewById(R.id.button_szukaj);
	        paliwa = (RadioGroup)view.findViewById(R.id.paliwa);
	        innePaliwo = (RadioButton)view.findViewById(R.id.radio4);
	        gpsProgressBar = (ProgressBar)view.findViewById(R.id.wyszukiwarka_gps_progressbar);
	        
	        // Restores the user's default fuel and checks its radio button; ids above the basic
	        // range take the database branch below.
	        dane.paliwoID = ustawienia.getInt(Dane.S_DOMYSLNY_TYP_PALIWA, Dane.SD_DOMYSLNY_TYP_PALIWA);
	        
	        if (dane.paliwoID == 1) {
	        	dane.paliwo = context.getString(R.string.paliwo_e95);
	            ((RadioButton)view.findViewById(R.id.radio0)).setChecked(true);
	        } else if (dane.paliwoID == 2) {
	        	dane.paliwo = context.getString(R.string.paliwo_e98);
	            ((RadioButton)view.findViewById(R.id.radio1)).setChecked(true);
	        } else if (dane.paliwoID == 3) {
	        	dane.paliwo = context.getString(R.string.paliwo_on);
	            ((RadioButton)view.findViewById(R.id.radio2)).setChecked(true);
	        } else if (dane.paliwoID == 4) {
	        	dane.paliwo = context.getString(R.string.paliwo_lpg);
	            ((RadioButton)view.findViewById(R.id.radio3)).setChecked(true);
	        } else if(dane.paliwoID-Dane.PALIWA_PODSTAWOWE.length>0) {
	        	
	        	db.open();
	        	Cursor query = db.pobierzPaliwo(dane.paliwoID-Dane.PALIWA_PODSTAWOWE.length);
	        	// Column 1 holds the fuel name, as in the map built in onPostExecute.
	        	dane.paliwo = query.getString(1);
	        	query.close();
	        	
	            paliwa.clearCheck();
	            innePaliwo.setChecked(true);
	            innePaliwo.setText(dane.paliwo);
	            db.close();
	        }
	        
	        // If the database holds no extra fuels, the "other fuel" button is hidden.
	        db.open();
	        Cursor query = db.fetchAllPaliwa(false);
	        if(!query.moveToFirst())
	        	innePaliwo.setVisibility(View.GONE);
	        query.close();
	        db.close();
	        
	        
	        ArrayAdapter<String> adapter_wojewodztw = new ArrayAdapter<String>(context, R.layout.prosta_lista, Dane.WOJEWODZTWA);
	        wojewodztwo.setAdapter(adapter_wojewodztw);
	        
	        gps.setOnClickListener(new View.OnClickListener() {			
	        	@Override
	        	public void onClick(View v) {
	        		szukajLokalizacji(false);
	        	}
	        });
	        
	        szukaj.setOnClickListener(new View.OnClickListener() {			
	        	@Override
	        	public void onClick(View v) {
	        		// With GPS data, dane already holds the address and coordinates from reverse
	        		// geocoding, so the form is not read again.
	        		if(!daneZGPS) {
	                	wojewodztwo.clearFocus();
	                	miasto.clearFocus();
	                	adres.clearFocus();    		
	                	dane.wojewodztwo = wojewodztwo.getSelectedItem().toString();
	                	dane.miasto = miasto.getText().toString();
	                	dane.adres = adres.getText().toString();
	                	
	                	// Stores the index of the selected entry. Index 0 counts as no choice, and
	                	// the search is abandoned.
	                	for(int i=0; i<Dane.WOJEWODZTWA.length; i++) {
	                		if(Dane.WOJEWODZTWA[i].equals(dane.wojewodztwo)) 
	                    		dane.wojewodztwoID = i;
	                    }
	                	
	                	if(dane.wojewodztwoID==0) {
	                		return;
	                	}
	        		} 
	        			
                	szukaj();
	        	}
	        });
	        
	        innePaliwo.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Leaves the button unchecked while a basic fuel is checked; the choice is
					// made in ListaPaliwDialogFragment, which gets this fragment as its target.
					if(paliwa.getCheckedRadioButtonId()!=-1)
						innePaliwo.setChecked(false);
					
					ListaPaliwDialogFragment dialog = ListaPaliwDialogFragment.newInstance();
					dialog.setTargetFragment(WyszukiwarkaFragment.this, 0);
					dialog.show(getActivity().getSupportFragmentManager(), (FragmentTransaction) null);
				}
			});
	        
	        // Maps the checked button's label back to ids 1 to 4 by comparing it with the string
	        // resources. checkedId is -1 after clearCheck, and dane is then left unchanged.
	        paliwa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        	@Override
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        		innePaliwo.setChecked(false);
	        		if(checkedId!=-1) {
			        	dane.paliwo = ((RadioButton)view.findViewById(paliwa.getCheckedRadioButtonId())).getText().toString();
			        	if(dane.paliwo.equals(context.getString(R.string.paliwo_e95)))
			    			dane.paliwoID = 1;
			        	if(dane.paliwo.equals(context.getString(R.string.paliwo_e98)))
			    			dane.paliwoID = 2;
			        	if(dane.paliwo.equals(context.getString(R.string.paliwo_on)))
			    			dane.paliwoID = 3;
			        	if(dane.paliwo.equals(context.getString(R.string.paliwo_lpg)))
			    			dane.paliwoID = 4;
				    }
	        	}
		    });
	        
	        // An editor action here means the user typed a location, so the next search uses the
	        // form instead of GPS data.
	        miasto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					daneZGPS = false;
					return false;
				}
			});
	        
	        adres.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					daneZGPS = false;
					return false;
				}
			});
	        
	        // AsyncGPS receives the activity and this fragment as its dependency, so it can call
	        // gpsButtonShowHide.
	        AsyncGPS async = new AsyncGPS(((MainActivity) getActivity()), this);
	        async.execute();
	        
	        return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs only on the first fragment, and only when the start-up setting allows it; the
		// location found is then searched at once.
		if(pierwszeWyszukanie)
			szukajLokalizacji(true);
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
	public void onStop() {
		// Detaches MainActivity's location listener when this fragment stops.
		if(((MainActivity)getActivity()).locationManager!=null)
			((MainActivity)getActivity()).locationManager.removeUpdates(((MainActivity)getActivity()).mAsLocationListener);
		super.onStop();
	}
	
	private void szukajLokalizacji(final boolean wyszukaj) {
		
		// Reverse-geocodes MainActivity.location into the form while a cancelable spinner dialog
		// is shown; dismissing the dialog cancels the task.
		final class GeocoderAsyncTask extends AsyncTask<Void , List<Address>, List<Address>> implements DialogInterface.OnDismissListener{
			
			private ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute () {
				progressDialog = ProgressDialog.show(context,context.getString(R.string.gps_progressdialog_title), context.getString(R.string.gps_progressdialog_tekst));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnDismissListener(this);
			}
			
			@Override
			protected List<Address> doInBackground(Void... dummy) {			
				List<Address> addresses = new LinkedList<Address>();	
				
				// czekanie na pierwszą pozycję z GPS
				while (((MainActivity) getActivity()).location == null) ;
				
				// The Polish locale sets the language of the returned address fields.
				Geocoder geocoder = new Geocoder(context, new Locale("pl","PL"));
				try {
					// Asks for at most one result. After an IOException the empty list is
					// returned, so onPostExecute leaves the form unchanged and only dismisses the
					// dialog.
					addresses = geocoder.getFromLocation(((MainActivity)getActivity()).location.getLatitude(), ((MainActivity)getActivity()).location.getLongitude(), 1);
				} catch (IOException e) {
					Log.e("geocoder",e.getMessage());
					e.printStackTrace();
				}
				
				return addresses;
			}
			
			@Override
			protected void onPostExecute (List<Address> addresses) {
				int wojID;
				
				if(addresses!=null && !addresses.isEmpty()) {					
					wojID =	Dane.wojewodztwoNaWojId(addresses.get(0).getAdminArea());			
					// A negative id means the admin area matched no entry; the spinner stays as it
					// was and dane.wojewodztwo becomes "".
					if(wojID>=0)
						wojewodztwo.setSelection(wojID);			
					wojewodztwo.clearFocus();
					miasto.setText(addresses.get(0).getLocality());
					miasto.clearFocus();
					adres.setText(addresses.get(0).getAddressLine(0));
					adres.clearFocus();				
					dane.szerokosc = ((MainActivity)getActivity()).location.getLatitude();
					dane.dlugosc = ((MainActivity)getActivity()).location.getLongitude();
					
					dane.miasto = addresses.get(0).getLocality();	
					dane.wojewodztwo = wojID>=0?Dane.WOJEWODZTWA[wojID]:"";
					dane.adres = addresses.get(0).getAddressLine(0);
					// Marks the coordinates as coming from the device, so szukaj will not
					// overwrite them by forward geocoding.
					daneZGPS = true;
					
					// Only the automatic start-up call passes true; the GPS button only fills the
					// form.
					if(wyszukaj)
						WyszukiwarkaFragment.this.szukaj();
				} 
			
				// Dismissing also fires onDismiss, which cancels the task; by this point it has
				// already finished.
				progressDialog.dismiss();
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
				this.cancel(true);
			}
		}
		
		new GeocoderAsyncTask().execute();
	}
	
	private void szukaj() {
		 // Sends one analytics event per search before any geocoding.
		 mTracker.send(new HitBuilders.EventBuilder()
         .setCategory("ui_action")
         .setAction("wyszukiwanie")
         .build());

		// geokodowanie adresu w tle, wyszukiwanie po nim
		final class GeokodujAdresAsyncTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... dummy) {
				// Forward geocodes the text "address, city, region, Polska". It is skipped for GPS
				// data or when no Geocoder is present, and then the previous coordinates (0, 0
				// before any fix) are sent.
				if (dane.adres!=null && dane.miasto!=null && Geocoder.isPresent() && !daneZGPS) {
				
					Geocoder makeLocation = new Geocoder(context, new Locale("pl","PL"));
					try {
						List<Address> address = makeLocation.getFromLocationName(dane.adres+", "+dane.miasto+", "+dane.wojewodztwo+", Polska", 1);
						if(!address.isEmpty()) {
							Address slocation = address.get(0);
							dane.szerokosc = slocation.getLatitude();
							dane.dlugosc = slocation.getLongitude();
						}	
					} catch (IOException e) {
						Log.e("geocoder",e.getMessage());
						e.printStackTrace();
					}				
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Both fields are set by the form or by GPS filling. Without them no request is
				// built.
				if (dane.adres!=null && dane.paliwo!=null) {
								
					List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_palivoid", ""));			 
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_action", "search"));
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_szerokosc", ""+dane.szerokosc));
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_dlugosc", ""+dane.dlugosc));
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_paliwo_id", ""+dane.paliwoID));
					 // The stored setting is an index into Dane.WALUTY_NAZWY; the name, not the
					 // index, is sent.
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_waluta", Dane.WALUTY_NAZWY[ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA)]));
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_jednostka", ""+ustawienia.getInt(Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA)));
					 // Defaults to 0 when the setting has never been stored.
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_lastupdate", ""+ustawienia.getInt(Dane.S_LASTUPDATE, 0)));
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_ilosc_stacji", ""+ustawienia.getInt(Dane.S_ILOSC_STACJI, Dane.SD_ILOSC_STACJI)));
					 daneDoWyslania.add(new BasicNameValuePair("palivoid_promien", ""+ustawienia.getInt(Dane.S_PROMIEN, Dane.SD_PROMIEN)));		
				 
					new WyslijZapytanieAsyncTask().execute(daneDoWyslania); 
				}
			}
		}

		new GeokodujAdresAsyncTask().execute();
	}
	
	@Override
	public void gpsButtonShowHide(boolean show) {
		if(show) {
			gpsProgressBar.setVisibility(View.GONE);
			gps.setVisibility(View.VISIBLE);
		} else {
			gps.setVisibility(View.GONE);
			gpsProgressBar.setVisibility(View.VISIBLE);
		}
			
	}
	
	/**
	 * onPreExecute swaps in the results fragment on the UI thread, doInBackground fetches and
	 * parses the stations off it, and onPostExecute adds fuel names and renders the list.
	 */
	final class WyslijZapytanieAsyncTask extends AsyncTask<List<NameValuePair>, Void, Void> 
	{
		/**
		 * Each search gets a new results fragment, which receives the parsed stations and fuel
		 * names.
		 */
		WyszukiwarkaListaStacjiFragment listaStacjiFragment = new WyszukiwarkaListaStacjiFragment();
		
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
							
			FragmentManager fm = getActivity().getSupportFragmentManager();
			
			// Each popBackStack call queues one pop, so calling it once per entry empties the back
			// stack.
			for(int i=0; i < fm.getBackStackEntryCount(); i++) 
				fm.popBackStack(); 
			
	        listaStacjiFragment.pozycjaWyszukiwania = new LatLng(dane.szerokosc,dane.dlugosc);
	        
	        listaStacjiFragment.showProgressBar();	      
	        
	        if(listaStacjiFragment.wyszukiwarka!=null)
				listaStacjiFragment.wyszukiwarka.animateClose();
	        	
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

			// The results replace the search card under the tag "ListaStacji", and a new search
			// form with "nastepne" set goes into wysowana_wyszukiwarka.
			ft.replace(R.id.karta_wyszukiwarki, listaStacjiFragment, "ListaStacji");
			// wyszukiwarka w szufladzie listy stacji - dopiero, gdy widok listy już jest
			ft.commit();
			ft = fm.beginTransaction();
			
			WyszukiwarkaFragment wf = new WyszukiwarkaFragment();
			Bundle b = new Bundle();
			b.putBoolean("nastepne", true);
			wf.setArguments(b);
			
			ft.replace(R.id.wysowana_wyszukiwarka, wf);
			ft.commit();
		}
		
		@Override
		protected Void doInBackground(List<NameValuePair>... arg0) {
			HttpClient httpclient = new DefaultHttpClient();
		 	HttpPost httppost = new HttpPost(Dane.SKRYPT_WYSZUKIWARKI);

		 	StringBuilder result = new StringBuilder();
		 	try {
        	
		 		// arg0[0] is the single parameter list passed to execute by
		 		// GeokodujAdresAsyncTask.
		 		httppost.setEntity(new UrlEncodedFormEntity(arg0[0],"UTF-8"));
			
		 		httppost.setHeader("Cache-Control", "no-cache");
			 	
			 	HttpResponse response = httpclient.execute(httppost);
			 	
			 	// A reply with a Content-Length of exactly 0 triggers one repeat of the same POST;
			 	// an unknown length (-1) does not.
			 	if(0 == response.getEntity().getContentLength()) {
			 		response = httpclient.execute(httppost);
			 	}
		        
			 	HttpEntity ht = response.getEntity();
		        BufferedHttpEntity buf = new BufferedHttpEntity(ht);
		        InputStream is = buf.getContent();
		        BufferedReader r = new BufferedReader(new InputStreamReader(is));		        
		        
		        String line;
		        // readLine drops line breaks, so the body is joined into one line and
		        // responsePattern, whose dot does not match newlines, can span all of it.
		        while ((line = r.readLine()) != null)  {	
		             result.append(line);
		        }
		        
		        String resultJson = "";
		        Matcher matcher = responsePattern.matcher(result);
		        if(matcher.find()) {
		        	resultJson = matcher.group(0);
		        }
		        
		        ObjectMapper mapper = new ObjectMapper();
		        try {		        	
		        	
		        	// The TypeReference keeps the generic element type so Jackson builds
		        	// InformacjeStacji objects rather than maps.
		        	listaStacjiFragment.lista_stacji = mapper.readValue(resultJson, new TypeReference<ArrayList<InformacjeStacji>>() {});
		        	
		        } catch (JsonGenerationException e) {
		        	e.printStackTrace();
		        	Log.e("json_1",e.getMessage());
		        } catch (JsonMappingException e) {
		        	e.printStackTrace();
		        	Log.e("json_2",e.getMessage());
		        } catch (IOException e) {
		        	e.printStackTrace();
		        	Log.e("json_3",e.getMessage());
		        }
				
			} catch (ClientProtocolException e) {	
				// błąd połączenia jest pomijany
			} catch (IOException e) {
				// błąd połączenia jest pomijany
			}
		 
		 // The first station's outofdate flag triggers Dane.aktualizujPaliwa, still on the
		 // background thread.
		 if(!listaStacjiFragment.lista_stacji.isEmpty() && listaStacjiFragment.lista_stacji.get(0).outofdate) {
			 Dane.aktualizujPaliwa(context);
		 }
		 
		 return null;
		}
		
		@Override
		protected void onPostExecute (Void result) {
			super.onPostExecute(result);
			
			// Wczytywanie paliw
			db.open();
			Cursor paliwa = db.fetchAllPaliwa(true);
			
			// Keys 1 to n are the basic fuels; database fuels are keyed by their id plus n,
			// matching the paliwoID scheme.
			for(int i=0;i<Dane.PALIWA_PODSTAWOWE.length;i++)
				listaStacjiFragment.paliwa.put(i+1, Dane.PALIWA_PODSTAWOWE[i]);
			
			if(paliwa!=null) {
				if(paliwa.moveToFirst()) {
					do {
						listaStacjiFragment.paliwa.put(paliwa.getInt(0)+Dane.PALIWA_PODSTAWOWE.length, paliwa.getString(1));
					} while(paliwa.moveToNext());
				}
				paliwa.close();
			}					
				

	        listaStacjiFragment.hideProgressBar();
	        // An empty result shows the no-results view, and the adapter is still set.
	        if(listaStacjiFragment.lista_stacji.isEmpty())
	        	listaStacjiFragment.showBrakWynikow();
	        
	        listaStacjiFragment.setAdapter();
			
	        db.close();
		}
	}

}
