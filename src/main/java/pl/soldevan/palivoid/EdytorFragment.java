package pl.soldevan.palivoid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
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
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.AutoCompleteTextView;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Spinner;
import org.osmdroid.bonuspack.location.GeocoderNominatim;

public class EdytorFragment extends Fragment implements AsyncGPS.AsyncGPSDependency {

	/**
	 * Opened in onCreateView and closed in onDestroy; the name autocomplete queries it on every
	 * filter run, so it must stay open while the view lives.
	 */
	private DB db;

	/**
	 * Values that OK actually sends; filled by GeocoderAsyncTask, by the edited-station branch or
	 * from the typed fields, and replaced with a fresh instance by czyscEdytor.
	 */
	class DaneStacji {
		String wojewodztwo = null;
		int wojewodztwoID = 0;
		String miasto = null;
		String adres = null;
		double szerokosc = 0.0;
		double dlugosc = 0.0;

		@Override
		public String toString() {
			return miasto + " " + adres + " " + szerokosc + " " + dlugosc + " ";
		}
	}

	/**
	 * Null means a new station is being added; non-null means its id, address and coordinates are
	 * reused and the server action becomes an update.
	 */
	InformacjeStacji daneEdycji = null;

	Address gps_adres = null;
	AutoCompleteTextView nazwaEdytor;
	EditText miastoEdytor, adresEdytor;
	Spinner wojewodztwoEdytor;
	ProgressBar GPSProgressBar;
	ImageButton gps;
	ImageButton ok;
	DaneStacji dane = new DaneStacji();

	ProgressDialog progressDialog;
	boolean zGPS = false; // czy dane z GPS
	boolean adresOK = false; // czy pobrano adres
	/**
	 * True while the edited station's address is unchanged, so OK reuses its stored coordinates
	 * instead of geocoding again.
	 */
	boolean staryAdres = false;
	boolean adresZGeokodera = false; // czy adres zgeokodowany w tle dla tego klikniecia OK
	/**
	 * Starts empty so the price loops and the price map do nothing until prices are set.
	 */
	InformacjePaliwa[] paliwa = new InformacjePaliwa[0];

	/**
	 * Request code passed to the map activity and matched again in onActivityResult.
	 */
	public static int ADRES_Z_MAPY_REQUEST = 42;

	Context context;

	private Tracker mTracker;

	// do wycinania wyniku
	static Pattern responsePattern = Pattern.compile("\\{.*\\}");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// google analytics tracker
		mTracker = ((PalivoidApplication) getActivity().getApplication()).getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The tag is stored in MainActivity.edytorFragmentTag, so the activity can look this
		// fragment up later.
		final View widok = inflater.inflate(R.layout.edytor_fragment, container, false);
		((MainActivity) getActivity()).edytorFragmentTag = this.getTag();

		// Kept in a field because the async tasks and dialogs below need a context after this
		// method returns.
		context = widok.getContext();

		// Edit mode starts by reusing the stored address until the city or address is changed.
		if (daneEdycji != null) {
			// edytujemy dane
			staryAdres = true;
		}

		nazwaEdytor = (AutoCompleteTextView) widok.findViewById(R.id.edytor_nazwa);
		miastoEdytor = (EditText) widok.findViewById(R.id.edytor_miasto);
		adresEdytor = (EditText) widok.findViewById(R.id.edytor_adres);
		wojewodztwoEdytor = (Spinner) widok.findViewById(R.id.edytor_wojewodztwo);
		GPSProgressBar = (ProgressBar) widok.findViewById(R.id.edytor_gps_progressbar);
		gps = (ImageButton) widok.findViewById(R.id.edytor_button_gps);
		ImageButton edytor_button_mapa = (ImageButton) widok.findViewById(R.id.edytor_button_mapa);
		ImageButton edytor_button_lista = (ImageButton) widok.findViewById(R.id.edytor_button_lista);
		ok = (ImageButton) widok.findViewById(R.id.edytor_button_ok);
		ImageButton anuluj = (ImageButton) widok.findViewById(R.id.edytor_button_anauluj);

		db = new DB(context).open();

		// adapter dla zamieniania cursora na string
		Cursor nazwyStacjiCursor = db.pobierzNazwyStacji();
		// Suggestions show the "nazwa" column of the station-name cursor from the database.
		SimpleCursorAdapter nazwyStacjiAdapter = new SimpleCursorAdapter(context, R.layout.prosta_lista,
				nazwyStacjiCursor, new String[] { "nazwa" }, new int[] { R.id.prosta_lista_textView });

		// Each typed constraint runs a fresh filtered query against the open database.
		nazwyStacjiAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				return db.pobierzNazwyStacji(constraint.toString());
			}
		});

		// Without this converter, picking a suggestion would put the cursor's string form into the
		// field instead of the station name.
		nazwyStacjiAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

			@Override
			public CharSequence convertToString(Cursor cursor) {
				return cursor.getString(cursor.getColumnIndexOrThrow("nazwa"));
			}
		});

		nazwaEdytor.setAdapter(nazwyStacjiAdapter);

		// jesli Google Play Services niedostępne to nie ma przycisku mapy
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			// The map picker is hidden when Google Play Services report anything other than
			// SUCCESS.
			edytor_button_mapa.setVisibility(View.GONE);
		}

		ArrayAdapter<String> adapter_wojewodztw = new ArrayAdapter<String>(widok.getContext(), R.layout.prosta_lista,
				Dane.WOJEWODZTWA);
		wojewodztwoEdytor.setAdapter(adapter_wojewodztw);

		gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// TODO zrobic ze gdyby nie było geocodera to ikonka gps będzie
				// wyszarzona
				if (((MainActivity) getActivity()).location != null) {
					// The button does nothing when MainActivity has no location yet or no Geocoder
					// is present on the device.
					if (Geocoder.isPresent()) {

						// Geocoding using Android built in Geocoder
						new GeocoderAsyncTask(getString(R.string.gps_progressdialog_title),
								getString(R.string.gps_progressdialog_tekst), new LatLng(((MainActivity) getActivity()).location.getLatitude(),
										((MainActivity) getActivity()).location.getLongitude())).execute();
					}
				}

			} // end onClick

		});

		edytor_button_mapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When no location is known the bundle stays empty and the map activity is started
				// without coordinates.
				Bundle loc = new Bundle();
				if (((MainActivity) getActivity()).location != null) {
					loc.putDouble("szerokosc", ((MainActivity) getActivity()).location.getLatitude());
					loc.putDouble("dlugosc", ((MainActivity) getActivity()).location.getLongitude());
				}

				startActivityForResult(new Intent(context, PobierzAdresZMapyActivity.class).putExtras(loc),
						ADRES_Z_MAPY_REQUEST);

			}
		});

		edytor_button_lista.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Zero is sent for a new station; an edited station passes its own id to the price
				// dialog.
				int idStacji = 0;
				if (daneEdycji != null) {
					idStacji = daneEdycji.id;
				}

				// Prices are keyed by fuel id; if two entries share an id, the later one in paliwa
				// wins.
				HashMap<Integer, InformacjePaliwa> protoPaliwa = new HashMap<Integer, InformacjePaliwa>();

				for (int i = 0; i < paliwa.length; i++) {
					protoPaliwa.put(paliwa[i].id, paliwa[i]);
				}

				// okienko dialogowe z cenami - DialogFragment
				EdytorCenyPaliwaDialogFragment cenyDialog = EdytorCenyPaliwaDialogFragment.newInstance(idStacji, 1,
						protoPaliwa);
				// Making this fragment the target lets the price dialog hand its result back to
				// it.
				cenyDialog.setTargetFragment(EdytorFragment.this, 0);
				cenyDialog.show(getActivity().getSupportFragmentManager(), (FragmentTransaction) null);
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// czy zalogowany?
				SharedPreferences ustawienia = PreferenceManager.getDefaultSharedPreferences(context);

				// Logged in means both the stored login and the stored password are non-empty
				// strings.
				boolean zalogowany = !ustawienia.getString(Dane.S_LOGIN, "").isEmpty()
						&& !ustawienia.getString(Dane.S_HASLO, "").isEmpty();

				int idStacji = 0;

				// TODO sprawdzic czy nazwa prawidłowa
				if (zalogowany) {

					if (daneEdycji != null) {
						// edytujemy dane
						idStacji = daneEdycji.id;

					}

					// wyrzucamy kursor z pola edycji ze spinnera i autocvompleteEdita
					wojewodztwoEdytor.clearFocus();
					miastoEdytor.clearFocus();
					adresEdytor.clearFocus();
					
					// czy zmieniamy miasto lub adres we edycji czyli jednak znow pobieramy
					if (daneEdycji != null) {
						// Any difference from the stored city or address forces the typed-address
						// branch, which geocodes again.
						if (!adresEdytor.getText().toString().equals(daneEdycji.adres)
								|| !miastoEdytor.getText().toString().equals(daneEdycji.miasto)) {
							staryAdres = false;
						}
					}

					if (staryAdres) {
						// TODO sprawdzic czy zmieniono adres

						dane.wojewodztwo = wojewodztwoEdytor.getSelectedItem().toString();
						// Here the voivodeship name comes from the spinner, but its id and the
						// coordinates come from the edited station.
						dane.wojewodztwoID = daneEdycji.wojewodztwoId;
						dane.miasto = daneEdycji.miasto;
						dane.adres = daneEdycji.adres;

						dane.szerokosc = daneEdycji.szerokosc;
						dane.dlugosc = daneEdycji.dlugosc;
						adresOK = true;

					}

					// When zGPS is set, dane was already filled by GeocoderAsyncTask, so the typed
					// fields are not read again.
					if (!zGPS && !staryAdres) {

						dane.wojewodztwo = wojewodztwoEdytor.getSelectedItem().toString();
						dane.miasto = miastoEdytor.getText().toString();
						dane.adres = adresEdytor.getText().toString();

						// id wojewodztwa wg pozycji na liscie wojewodztw
						for (int i = 0; i < Dane.WOJEWODZTWA.length; i++) {

							// The id is the spinner entry's index in Dane.WOJEWODZTWA, e.g. a
							// match at index 3 gives 3; with no match the previous id is kept,
							// which is 0 in a fresh DaneStacji.
							if (Dane.WOJEWODZTWA[i].equals(dane.wojewodztwo)) {
								dane.wojewodztwoID = i;
							}
						}

						// tworzymy adres stacji
						// geokodowanie w tle, a po nim OK wcisniete ponownie juz z gotowym adresem
						if (!adresZGeokodera && !dane.adres.isEmpty() && !dane.miasto.isEmpty() && Geocoder.isPresent()) {
							// First OK click with a city and address: geocodes them off the UI
							// thread, fills dane's coordinates and sets adresOK on success, then
							// re-clicks OK with adresZGeokodera set, so the second pass skips this
							// block and goes on to sending.
							final class GeokodujAdresAsyncTask extends AsyncTask<Void, Void, Void> {
								@Override
								protected Void doInBackground(Void... params) {
									// The Polish locale and the appended voivodeship and ",
									// Polska" narrow the lookup, e.g. "Długa 5, Gdańsk, pomorskie,
									// Polska".
									Geocoder makeLocation = new Geocoder(context, new Locale("pl", "PL"));

									// pobra adres i ustawić szerokosc i dlugosc
									try {
										List<Address> address = makeLocation.getFromLocationName(dane.adres + ", " + dane.miasto + ", "
												+ dane.wojewodztwo + ", Polska", 1);

										// An empty result from the platform geocoder falls back to
										// the Nominatim geocoder from osmdroid bonuspack.
										if (!address.isEmpty()) {

											Address slocation = address.get(0);

											dane.szerokosc = slocation.getLatitude();
											dane.dlugosc = slocation.getLongitude();
											adresOK = true;
										}
										else { // probojemy geocoderNominatim

											// Returns null when the Nominatim lookup throws
											// IOException, which the null check below handles.
											final class GetGeocoderNominatimAddress extends AsyncTask<Void, Void, List<Address>> {
												@Override
												protected List<Address> doInBackground(Void... params) {
													List<Address> address = null;
													GeocoderNominatim geocoderOSM = new GeocoderNominatim(context, new Locale("pl", "PL"));
													try {
														address = geocoderOSM.getFromLocationName(dane.adres + ", " + dane.miasto + ", "
																+ dane.wojewodztwo + ", Polska", 1);
													}
													catch (IOException e1) {
														e1.printStackTrace();
													}
													return address;
												}
											}

											try {
												// get() blocks until the nested task finishes; this
												// already runs on a background thread, so the UI
												// thread does not wait.
												List<Address> list = new GetGeocoderNominatimAddress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

												if (list != null && !list.isEmpty()) {
													dane.szerokosc = list.get(0).getLatitude();
													dane.dlugosc = list.get(0).getLongitude();
													adresOK = true;
												}

											}
											catch (InterruptedException e) {
												e.printStackTrace();
											}
											catch (ExecutionException e) {
												e.printStackTrace();
											}

										}

									}
									catch (IOException e) {
										Log.e("geocoder", e.getMessage());
										e.printStackTrace();
									}

									// Even when every lookup fails, onPostExecute still clicks OK,
									// and that second pass shows the wrong-address dialog because
									// adresOK stays false.
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Set before performClick so the re-entered handler skips
									// geocoding and reaches the send step.
									adresZGeokodera = true;
									ok.setEnabled(true);
									ok.performClick();
								}
							}

							// OK is disabled while geocoding so further clicks cannot start a
							// second task; onPostExecute enables it again.
							ok.setEnabled(false);
							new GeokodujAdresAsyncTask().execute();
							return;
						}
						// Reset after the pass that used the geocoded result, so the next OK click
						// with new text geocodes again.
						adresZGeokodera = false;
					}
				}

				// Sending needs login data, a station name and coordinates from either a checked
				// address or the GPS or map lookup; otherwise the else branch explains which check
				// failed.
				if (zalogowany && !nazwaEdytor.getText().toString().isEmpty() && (adresOK || zGPS)) {

					// google analytics
					if (daneEdycji != null) {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("edycja stacji")
								.build());
					}
					else {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("nowa stacja")
								.build());
					}

					// Form fields posted as URL-encoded UTF-8 by EdytujStacjeAsyncTask.
					List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();

					// haslo
					daneDoWyslania.add(new BasicNameValuePair("palivoid_palivoid", ""));

					// akcja
					if (daneEdycji != null) {
						daneDoWyslania.add(new BasicNameValuePair("palivoid_action", "aktualizacja_stacji"));
					}
					else {
						daneDoWyslania.add(new BasicNameValuePair("palivoid_action", "nowa_stacja"));
					}

					// Zero for a new station, otherwise the edited station's id.
					daneDoWyslania.add(new BasicNameValuePair("palivoid_id", idStacji + ""));

					// login i haslo
					daneDoWyslania
							.add(new BasicNameValuePair("palivoid_login", ustawienia.getString(Dane.S_LOGIN, "")));
					daneDoWyslania.add(new BasicNameValuePair("palivoid_haslo", ustawienia.getString(Dane.S_HASLO, "")));

					// ostatnia aktualizacja bazy - timestamp
					daneDoWyslania.add(new BasicNameValuePair("palivoid_lastupdate", ustawienia.getInt(
							Dane.S_LASTUPDATE, 0)
							+ ""));

					// * waluta i jednostka
					daneDoWyslania.add(new BasicNameValuePair("palivoid_waluta", Dane.WALUTY_NAZWY[ustawienia.getInt(
							Dane.S_WALUTA, Dane.SD_WALUTA)]));
					// The unit is sent as its stored integer, while the currency above is sent as
					// a name from Dane.WALUTY_NAZWY, so the stored currency index must lie within
					// that array.
					daneDoWyslania
							.add(new BasicNameValuePair("palivoid_jednostka", ustawienia.getInt(Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA) + ""));

					// * nazwa
					nazwaEdytor.clearFocus();
					// Focus is cleared first so the autocomplete field stops editing before its
					// text is read.
					daneDoWyslania.add(new BasicNameValuePair("palivoid_nazwa", nazwaEdytor.getText().toString()));

					// * wojewodztwo
					daneDoWyslania.add(new BasicNameValuePair("palivoid_wojewodztwo", dane.wojewodztwoID + ""));

					// * miasto
					daneDoWyslania.add(new BasicNameValuePair("palivoid_miasto", dane.miasto));

					// * adres
					daneDoWyslania.add(new BasicNameValuePair("palivoid_adres", dane.adres));

					// szerokosc i dlugosc
					daneDoWyslania.add(new BasicNameValuePair("palivoid_szerokosc", dane.szerokosc + ""));
					// Doubles go out in Java's default text form, e.g. 52.2297 becomes "52.2297".
					daneDoWyslania.add(new BasicNameValuePair("palivoid_dlugosc", dane.dlugosc + ""));

					// dodajemy ceny jesli nie pobierane

					if (daneEdycji == null) {
						// Prices are added only for a new station, and only those above zero.
						for (int i = 0; i < paliwa.length; i++) {
							if (paliwa[i].cena > 0) {

								// The key joins i and "1" as text, so i = 0 gives
								// "palivoid_paliwa[01][id]" and i = 12 gives
								// "palivoid_paliwa[121][id]".
								daneDoWyslania.add(new BasicNameValuePair("palivoid_paliwa[" + i + "1][id]",
										paliwa[i].id + ""));
								daneDoWyslania.add(new BasicNameValuePair("palivoid_paliwa[" + i + "1][nazwa]",
										paliwa[i].nazwa));
								daneDoWyslania.add(new BasicNameValuePair("palivoid_paliwa[" + i + "1][cena]",
										paliwa[i].cena + ""));
							}
						}
					}

					// NA KONCU
					// akcja ktora wyslac dane i nastepnie zamknac fragment
					final class EdytujStacjeAsyncTask extends AsyncTask<List<NameValuePair>, ProstaOdpowiedzSerwera, ProstaOdpowiedzSerwera> {

						/**
						 * Posts the form, reads the whole body, cuts out the JSON and maps it to
						 * ProstaOdpowiedzSerwera; on a network error res keeps the error text
						 * unless parsing still succeeds.
						 */
						@Override
						protected ProstaOdpowiedzSerwera doInBackground(List<NameValuePair>... arg0) {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(Dane.SKRYPT_EDYCJA_STACJI);

							// String for storing source returned by server
							StringBuilder result = new StringBuilder();
							// put post data (parameters) and send that with request
							String resultJson = "";
							ProstaOdpowiedzSerwera res = new ProstaOdpowiedzSerwera();
							try {

								// The pairs list is passed as the single execute argument, so
								// arg0[0] is daneDoWyslania.
								httppost.setEntity(new UrlEncodedFormEntity(arg0[0], "UTF-8"));
								// Create client request to server
								HttpResponse response = httpclient.execute(httppost);

								// get response from server
								HttpEntity ht = response.getEntity();

								// Buffering the entity reads the whole response before it is
								// scanned line by line.
								BufferedHttpEntity buf = new BufferedHttpEntity(ht);

								InputStream is = buf.getContent();

								BufferedReader r = new BufferedReader(new InputStreamReader(is));

								// read every line
								String line;

								// Lines are joined without separators, so the greedy pattern can
								// span the whole body, e.g. "<p>x</p>{\"result\":true}" yields
								// "{\"result\":true}", from the first brace to the last.
								while ((line = r.readLine()) != null) {
									result.append(line);
								}

								// ostatnie nawiasy klamrowe to JSON
								Matcher matcher = responsePattern.matcher(result);

								if (matcher.find()) {
									resultJson = matcher.group(0);
								}

							}
							catch (ClientProtocolException e) {
								res.error = e.getLocalizedMessage();
							}
							catch (IOException e) {
								res.error = e.getLocalizedMessage();
							}

							ObjectMapper mapper = new ObjectMapper();

							try {
								// When no braces were found, resultJson stays empty, parsing
								// throws, and the earlier res with any network error is returned
								// instead.
								res = mapper.readValue(resultJson, ProstaOdpowiedzSerwera.class);

							}
							catch (JsonGenerationException e) {
								e.printStackTrace();

								Log.e("json_1", e.getMessage());
							}
							catch (JsonMappingException e) {
								e.printStackTrace();

								Log.e("json_2", e.getMessage());
							}

							catch (IOException e) {
								e.printStackTrace();

								Log.e("json_3", e.getMessage());
							}

							return res;
						}

						@Override
						protected void onPostExecute(ProstaOdpowiedzSerwera result) {
							super.onPostExecute(result);

							// A false result flag, including a failed request, shows the error
							// text from the reply or from the network exception.
							if (!result.result) {
								// stracilmy dane

								AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);

								errorDialogBuilder.setTitle(R.string.title_blad);
								errorDialogBuilder.setMessage(context.getString(R.string.niespodziewany_blad) + " "
										+ (result.error != null ? result.error : ""));
								errorDialogBuilder.setPositiveButton(R.string.ok, null);
								errorDialogBuilder.create().show();

							}
							else {
								// sukces
								AlertDialog.Builder OKDialogBuilder = new AlertDialog.Builder(context);

								OKDialogBuilder.setTitle(R.string.title_ok);
								
								// The success message differs for an update and for a new station.
								if (daneEdycji != null) {
									OKDialogBuilder.setMessage(context.getString(R.string.edytor_statusok_edycja));
								}
								else {
									OKDialogBuilder.setMessage(context.getString(R.string.edytor_statusok_dodaj));
								}
								
								OKDialogBuilder.setPositiveButton(R.string.ok, null);
								OKDialogBuilder.create().show();

								// TODO dane poprawnie wyslane na serwer
								// pobrac i zachowac timestamp
								// jesli bylem w edycji wyświetlić listę

								if (daneEdycji != null) {
									// jesli w edycji to pokaz liste
									((MainActivity) getActivity()).mPager.setCurrentItem(0, true);
								}
								// wyczyscic pola

								czyscEdytor();

							}

						}

					}

					// Runs the network request off the UI thread; the dialogs come from
					// onPostExecute on the UI thread.
					new EdytujStacjeAsyncTask().execute(daneDoWyslania);

				}
				else { // nie zalogowany albo niw podano nazwy lub adresu
					AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);

					errorDialog.setTitle(R.string.title_blad);

					if (!zalogowany) {
						errorDialog.setMessage(R.string.edytor_blad_nie_zalogowany);
					}
					else {

						// czy podano nazwe
						if (nazwaEdytor.getText().toString().isEmpty()) {
							errorDialog.setMessage(R.string.edytor_blad_brak_nazwy);
						}
						else {
							if (!adresOK && !zGPS) {
								errorDialog.setMessage(R.string.edytor_blad_bledny_adres);
							}
						}

					}

					errorDialog.setPositiveButton(R.string.ok, null);

					errorDialog.create().show();

				}
			}
		});

		// Cancel also leaves edit mode by returning the pager to page 0 before clearing the form.
		anuluj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// czyscimy fragment
				if (daneEdycji != null) {
					((MainActivity) getActivity()).mPager.setCurrentItem(0, true); // edytor
																					// będzie
																					// [0]
				}
				czyscEdytor();

			}
		});

		// usun informacje o gps jesli zmiana adresu rycznie
		miastoEdytor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action in the city field drops the GPS source, so the next OK reads the
				// typed fields.
				zGPS = false;

				// czy zmieniono miasto i stary adres to zmiana adresu
				if (daneEdycji != null) {
					if (v != null && !v.getText().toString().equals(daneEdycji.miasto)) {
						staryAdres = false;
					}
				}

				// Returning false lets the default editor action still run.
				return false;
			}
		});

		adresEdytor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same rule as the city field: typing an address drops the GPS source and, when
				// editing, the reuse of stored coordinates if the text differs.
				zGPS = false;

				// czy zmieniono miasto i stary adres to zmiana adresu
				if (daneEdycji != null) {
					if (v != null && !v.getText().toString().equals(daneEdycji.adres)) {
						staryAdres = false;
					}
				}

				return false;
			}
		});

		return widok;
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreateView, which the name adapter's cursor and filter
		// queries depend on.
		db.close();
		super.onDestroy();
	}

	/**
	 * Metody odpowiedzialna za wypelnianie pol w edytorze wszystkimi
	 * informacjami
	 */
	public void ustawPola() {

		// Loads the edited station into the fields; the spinner index is the stored voivodeship
		// id.
		nazwaEdytor.setText(daneEdycji.nazwa);
		wojewodztwoEdytor.setSelection(daneEdycji.wojewodztwoId, true);
		miastoEdytor.setText(daneEdycji.miasto);
		adresEdytor.setText(daneEdycji.adres);

		// Stored coordinates are reused on OK unless the city or address is later changed.
		staryAdres = true;

	}

	/**
	 * Czysci pola w edytorze
	 */
	void czyscEdytor() {
		// Returns the form to add mode; zGPS and adresZGeokodera keep their current values.
		daneEdycji = null;
		paliwa = new InformacjePaliwa[0];
		dane = new DaneStacji();
		nazwaEdytor.setText("");
		wojewodztwoEdytor.setSelection(0, true);
		miastoEdytor.setText("");
		adresEdytor.setText("");
		staryAdres = false;
		adresOK = false;
	}

	/**
	 * Asynk task pobierajacy adres z geokodowania i wypełniajacy pola w edytorze
	 */
	private class GeocoderAsyncTask extends AsyncTask<Void, List<Address>, List<Address>> implements DialogInterface.OnDismissListener {

		/**
		 * Title and text of the progress dialog, and the point that is reverse-geocoded.
		 */
		private String title;
		private String text;
		private LatLng point;

		public GeocoderAsyncTask(String title, String text, LatLng point) {
			this.title = title;
			this.text = text;
			this.point = point;
		}

		@Override
		protected void onPreExecute() {
			// The dialog can be cancelled by the back key but not by touching outside; dismissing
			// it cancels this task through onDismiss.
			progressDialog = ProgressDialog.show(context, title, text);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnDismissListener(this);
		}

		@Override
		protected List<Address> doInBackground(Void... params) {
			// Starts as an empty list, so an IOException from the platform geocoder leads straight
			// to the Nominatim fallback.
			List<Address> addresses = new LinkedList<Address>();
			Geocoder geocoder = new Geocoder(context, new Locale("pl", "PL"));

			try {
				addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
			}
			catch (IOException e) {
				Log.e("geocoder", e.getMessage());
				e.printStackTrace();
			}

			// jesli Address Geocodera niedostepny lub nie zwrocil wyniku to uzyjemy nominatimowego geocodera
			if (addresses.isEmpty()) {
				try {
					GeocoderNominatim geocoderOSM = new GeocoderNominatim(context, new Locale("pl", "PL"));

					addresses = geocoderOSM.getFromLocation(point.latitude, point.longitude, 1);

					// usuwanie z adminarea "wojewodztwo" jako że OSMNominatim zwraca adminarea jako "wojewodztwo kujawsko-pomorskie"
					if (!addresses.isEmpty() && addresses.get(0).getAdminArea() != null) {
						// Nominatim returns the admin area with a "województwo " prefix, which is
						// stripped so it matches the names looked up by Dane.wojewodztwoNaWojId.
						addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("województwo ", ""));
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			// This dismiss also calls onDismiss, but cancel(true) has no effect once the task has
			// finished.
			progressDialog.dismiss();

			if (!result.isEmpty()) {
				// A negative id means the admin area did not match, and the spinner keeps its
				// selection.
				int wojID = Dane.wojewodztwoNaWojId(result.get(0).getAdminArea());
				if (wojID >= 0) {
					wojewodztwoEdytor.setSelection(wojID);
				}
				wojewodztwoEdytor.clearFocus();
				// miasto
				miastoEdytor.setText(result.get(0).getLocality());
				miastoEdytor.clearFocus();
				// adres
				adresEdytor.setText(result.get(0).getAddressLine(0));
				adresEdytor.clearFocus();

				// przygotowanie
				dane.szerokosc = point.latitude; // szerokosc
				dane.dlugosc = point.longitude; // dlugosc
				dane.adres = result.get(0).getAddressLine(0);
				dane.miasto = result.get(0).getLocality();
				// An unmatched voivodeship is stored as an empty name and its negative id as is.
				dane.wojewodztwo = (wojID >= 0) ? Dane.WOJEWODZTWA[wojID] : "";
				dane.wojewodztwoID = wojID;

				// Marks dane as filled from a coordinate lookup, so OK sends these values without
				// geocoding the text.
				zGPS = true;
				staryAdres = false;

			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Cancelling stops onPostExecute from running, so a dismissed lookup leaves the fields
			// unchanged.
			cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// wybieranie adresu z mapy
		if (requestCode == ADRES_Z_MAPY_REQUEST && resultCode == Activity.RESULT_OK) {

			// A map result without both coordinates is ignored; otherwise the picked point is
			// reverse-geocoded like the GPS location.
			if (data.hasExtra("szerokosc") && data.hasExtra("dlugosc")) {
				new GeocoderAsyncTask(getString(R.string.edytor_adres_z_mapy_progress_title),
						getString(R.string.edytor_adres_z_mapy_progress_text), new LatLng(data.getDoubleExtra(
								"szerokosc", 0.0), data.getDoubleExtra("dlugosc", 0.0))).execute();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void gpsButtonShowHide(boolean show) {

		if (show) {

			// Shows the GPS button when show is true, or replaces it with the progress bar when
			// show is false, through AsyncGPS.AsyncGPSDependency.
			GPSProgressBar.setVisibility(View.GONE);
			gps.setVisibility(View.VISIBLE);
		}
		else {
			gps.setVisibility(View.GONE);
			GPSProgressBar.setVisibility(View.VISIBLE);
		}

	}

}
