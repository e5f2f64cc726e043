/*
 * Edits a station's fuel prices in a dialog and sends the changes to a server. listaCenPaliw,
 * keyed by fuel id, holds every price. It is filled by the caller, by setCenyPaliw, or by a POST
 * that onStart runs in the background when the map is empty. The controls show one fuel at a time:
 * zmienCene loads a price into them, aktualizujCene writes them back, and dodajNowePaliwo stores a
 * newly named fuel type in the local DB. On OK the dialog either opens the next queued fuel with
 * the same map, hands the list to an EdytorFragment target for an unsaved station (idStacji 0), or
 * posts the edited and deleted entries to the update script.
 */
package pl.soldevan.palivoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;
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
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.NumberPicker;
import org.holoeverywhere.widget.TextView;

/**
 * The map and the listener are passed through constructors, not the arguments Bundle, so a
 * fragment that the framework recreates with the no-argument constructor starts with an empty map
 * and no listener.
 */
@SuppressLint("ValidFragment")
class EdytorCenyPaliwaDialogFragment extends DialogFragment {
	/**
	 * Called after the server accepts a price update, unless the target fragment is an
	 * EdytorFragment or a WyszukiwarkaListaStacjiFragment.
	 */
	public interface OkWInformacjeOStacjiEventListener {
		public void aktualizujListePaliw();
	}

	private Tracker mTracker;

	private OkWInformacjeOStacjiEventListener onOkWInformacjeOStacjiEventListener = null;

	/**
	 * The two zmianaCeny values this class sets; entries carrying either one are the only entries
	 * the OK button sends to the server.
	 */
	private static final int PALIWO_DO_USUNIECIA = -1;
	private static final int PALIWO_EDYTOWANE = 10;

	/**
	 * Read from the arguments in onStart; 0 means the station has no server id, so nothing is
	 * fetched and the edited list goes back to the target fragment.
	 */
	public int idStacji = 0;
	public int idPaliwa;
	/**
	 * Fuel id the dialog was opened with; it stays fixed while idPaliwa moves to new fuels, so the
	 * retry dialog after a failed upload reopens on the same fuel.
	 */
	int idOPaliwa;
	String aktualnePaliwo;

	/**
	 * maxIdPaliwa is the highest fuel id known. nowePaliwaOd is moved to max+1 whenever loaded
	 * data raises the max, but zmienCene(0) raises only maxIdPaliwa. So ids from nowePaliwaOd to
	 * maxIdPaliwa are exactly the fuels created in this dialog.
	 */
	int maxIdPaliwa = 4;
	int nowePaliwaOd = 5;

	/**
	 * The same map instance is handed to each chained dialog and to the retry dialog, so edits
	 * made in one dialog are seen by the next.
	 */
	HashMap<Integer, InformacjePaliwa> listaCenPaliw = new HashMap<Integer, InformacjePaliwa>();

	EditText nowePaliwoNazwa;
	CheckBox paliwoDostepne;

	/**
	 * Queue of fuel ids still to edit; OK removes the head and opens a dialog for it, and only a
	 * dialog with an empty or null queue sends the results.
	 */
	private ArrayList<Integer> multiEdycja;

	/**
	 * Set when zmienCene(0) creates a fuel and cleared once dodajNowePaliwo saves its name, so the
	 * name is written to the DB once.
	 */
	private boolean nowePaliwo = false;

	DB db;

	SharedPreferences ustawienia;

	/**
	 * Both patterns are greedy: they take the span from the first "[{" (or "{") to the last "}]"
	 * (or "}"), which drops any text the server prints around the JSON.
	 */
	static Pattern responsePattern = Pattern.compile("\\[\\{.*\\}\\]");
	static Pattern simpleResponsePattern = Pattern.compile("\\{.*\\}");

	/**
	 * Whole units (0–10) and hundredths (0–99) of the price; ustawCene splits a double into them
	 * and aktualizujCene joins them again.
	 */
	NumberPicker npZlotowki;
	NumberPicker npGrosze;

	public EdytorCenyPaliwaDialogFragment() {

	}

	/**
	 * The map is stored by reference, not copied, so this dialog's edits change the caller's map.
	 */
	public EdytorCenyPaliwaDialogFragment(
			HashMap<Integer, InformacjePaliwa> lista) {
		listaCenPaliw = lista;
	}

	public EdytorCenyPaliwaDialogFragment(
			OkWInformacjeOStacjiEventListener on,
			HashMap<Integer, InformacjePaliwa> lista) {
		onOkWInformacjeOStacjiEventListener = on;
		listaCenPaliw = lista;
	}

	public EdytorCenyPaliwaDialogFragment(
			OkWInformacjeOStacjiEventListener on) {
		onOkWInformacjeOStacjiEventListener = on;
	}

	/**
	 * Each factory puts the station id, fuel id and optional queue into the arguments that onStart
	 * reads. The listener and map go through the matching constructor.
	 */
	static EdytorCenyPaliwaDialogFragment newInstance(int id, int idPaliwa,
			HashMap<Integer, InformacjePaliwa> lista,
			ArrayList<Integer> multiEdycja) {
		EdytorCenyPaliwaDialogFragment f = new EdytorCenyPaliwaDialogFragment(
				lista);
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("idPaliwa", idPaliwa);
		args.putIntegerArrayList("multiEdycja", multiEdycja);
		f.setArguments(args);
		return f;
	}

	static EdytorCenyPaliwaDialogFragment newInstance(int id, int idPaliwa,
			HashMap<Integer, InformacjePaliwa> lista) {
		EdytorCenyPaliwaDialogFragment f = new EdytorCenyPaliwaDialogFragment(
				lista);
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("idPaliwa", idPaliwa);
		f.setArguments(args);
		return f;
	}

	static EdytorCenyPaliwaDialogFragment newInstance(int id, int idPaliwa) {
		EdytorCenyPaliwaDialogFragment f = new EdytorCenyPaliwaDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("idPaliwa", idPaliwa);
		f.setArguments(args);
		return f;
	}

	static EdytorCenyPaliwaDialogFragment newInstance(
			OkWInformacjeOStacjiEventListener on, int id, int idPaliwa,
			HashMap<Integer, InformacjePaliwa> lista,
			ArrayList<Integer> multiEdycja) {
		EdytorCenyPaliwaDialogFragment f = new EdytorCenyPaliwaDialogFragment(
				on, lista);
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("idPaliwa", idPaliwa);
		args.putIntegerArrayList("multiEdycja", multiEdycja);
		f.setArguments(args);
		return f;
	}

	static EdytorCenyPaliwaDialogFragment newInstance(
			OkWInformacjeOStacjiEventListener on, int id, int idPaliwa,
			HashMap<Integer, InformacjePaliwa> lista) {
		EdytorCenyPaliwaDialogFragment f = new EdytorCenyPaliwaDialogFragment(
				on, lista);
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("idPaliwa", idPaliwa);
		f.setArguments(args);
		return f;
	}

	static EdytorCenyPaliwaDialogFragment newInstance(
			OkWInformacjeOStacjiEventListener on, int id, int idPaliwa) {
		EdytorCenyPaliwaDialogFragment f = new EdytorCenyPaliwaDialogFragment(
				on);
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("idPaliwa", idPaliwa);
		f.setArguments(args);
		return f;
	}

	/**
	 * Copies each entry with nazwa cleared and keys it by id, raising maxIdPaliwa and nowePaliwaOd
	 * so that fuel ids created later don't collide with loaded ones.
	 */
	public void setCenyPaliw(LinkedList<InformacjePaliwa> paliwa) {
		for (InformacjePaliwa p : paliwa) {
			InformacjePaliwa ip = new InformacjePaliwa();
			ip.cena = p.cena;
			ip.dataEdycji = p.dataEdycji;
			ip.id = p.id;
			ip.nazwa = null;
			ip.zmianaCeny = p.zmianaCeny;
			this.listaCenPaliw.put(ip.id, ip);

			if (p.id > maxIdPaliwa) {
				maxIdPaliwa = p.id;
				nowePaliwaOd = maxIdPaliwa + 1;
			}
		}
	}

	/**
	 * The analytics tracker is taken from the application object before super.onCreate; the
	 * default preferences supply currency, unit, last update and login data for both requests.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Obtain the shared Tracker instance.
		PalivoidApplication application = (PalivoidApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();
		super.onCreate(savedInstanceState);
		this.ustawienia = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
	}

	@Override
	public void onStart() {
		super.onStart();

		// The arguments are read again on every onStart. Missing ints read as 0 and a missing
		// queue reads as null.
		idStacji = getArguments().getInt("id");
		idPaliwa = getArguments().getInt("idPaliwa");
		idOPaliwa = idPaliwa;
		multiEdycja = getArguments().getIntegerArrayList("multiEdycja");

		db = new DB(getActivity());

		// The form fields for the price request: action "ceny_paliw", the station id, the currency
		// name chosen by the stored index, the unit index and the last-update value.
		List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
		daneDoWyslania
				.add(new BasicNameValuePair("palivoid_palivoid", ""));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_action",
				"ceny_paliw"));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_id", idStacji
				+ ""));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_waluta",
				Dane.WALUTY_NAZWY[ustawienia.getInt(Dane.S_WALUTA, Dane.SD_WALUTA)]));
		daneDoWyslania.add(new BasicNameValuePair("palivoid_jednostka",
				ustawienia.getInt(Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA) + ""));
		daneDoWyslania.add(new BasicNameValuePair(
				"palivoid_lastupdate", ustawienia.getInt(
						Dane.S_LASTUPDATE, 0) + ""));

		// The dialog already exists in onStart, so its context is used for the progress dialog and
		// string lookups in the task.
		final Context context = this.getDialog().getContext();

		// Loads the fuel name and, if needed, the station's prices off the main thread, then fills
		// the controls on the main thread. It is also the progress dialog's dismiss listener, so
		// dismissing that dialog cancels the task.
		final class WyslijZapytanieAsyncTask extends
				AsyncTask<List<NameValuePair>, Void, Void> implements
				DialogInterface.OnDismissListener {
			LinkedList<InformacjePaliwa> paliwa = new LinkedList<InformacjePaliwa>();
			private ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// A spinner is shown only when a download will follow. Its dismiss listener
				// cancels the task, and onCancelled then closes the DB that is opened below.
				if (listaCenPaliw.isEmpty()) {
					progressDialog = ProgressDialog
							.show(context,
									context.getString(R.string.title_edytor_ceny_paliw),
									context.getString(R.string.edytor_ceny_progressdialog_text));
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnDismissListener(this);
				}

				db.open();
			}

			@Override
			protected Void doInBackground(List<NameValuePair>... arg0) {
				// Ids above the count of basic fuels are user-defined types stored in the DB under
				// id minus that count. Lower ids index the basic names from 1, so id 1 maps to
				// PALIWA_PODSTAWOWE[0].
				if (idPaliwa - Dane.PALIWA_PODSTAWOWE.length > 0) {
					Cursor paliwo = db.pobierzPaliwo(idPaliwa - Dane.PALIWA_PODSTAWOWE.length);
					if (paliwo != null && paliwo.moveToFirst()) {
						aktualnePaliwo = paliwo.getString(1);
					}
					if (paliwo != null) {
						paliwo.close();
					}
				} else {
					aktualnePaliwo = Dane.PALIWA_PODSTAWOWE[idPaliwa - 1];
				}

				// onStart wraca po powrocie do aplikacji: liczba paliw z bazy liczona raz
				Cursor bpaliwa = db.fetchAllPaliwa(false);
				// Math.max keeps values already raised by loaded prices. For example, if there are
				// 4 basic fuels and 2 DB rows, the values become at least 6 and 7.
				maxIdPaliwa = Math.max(maxIdPaliwa, Dane.PALIWA_PODSTAWOWE.length + bpaliwa.getCount());
				nowePaliwaOd = Math.max(nowePaliwaOd, Dane.PALIWA_PODSTAWOWE.length + 1 + bpaliwa.getCount());
				bpaliwa.close();

				// No request is made for a station without a server id, or when prices were
				// already supplied by the caller or an earlier dialog.
				if (idStacji == 0 || !listaCenPaliw.isEmpty()) {
					return null;
				}

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						Dane.SKRYPT_DANE_DO_EDYTORA_CEN);

				StringBuilder result = new StringBuilder();
				try {
					httppost.setEntity(new UrlEncodedFormEntity(arg0[0],
							"UTF-8"));
					HttpResponse response = httpclient.execute(httppost);

					HttpEntity ht = response.getEntity();

					BufferedHttpEntity buf = new BufferedHttpEntity(ht);

					InputStream is = buf.getContent();

					BufferedReader r = new BufferedReader(
							new InputStreamReader(is));

					String line;
					while ((line = r.readLine()) != null) {
						result.append(line);
					}

					// Odczytujemy tylko tę część zawierającą JSON
					String resultJson = "";
					// If no JSON array is found, resultJson stays empty and readValue throws,
					// leaving paliwa empty. Network exceptions also leave it empty, so nothing is
					// merged.
					Matcher matcher = responsePattern.matcher(result);
					if (matcher.find()) {
						resultJson = matcher.group(0);
					}
					ObjectMapper mapper = new ObjectMapper();
					try {
						paliwa = mapper.readValue(resultJson,
								new TypeReference<LinkedList<InformacjePaliwa>>() {
								});
					} catch (JsonGenerationException e) {
						e.printStackTrace();
						Log.e("json_1", e.getMessage());
					} catch (JsonMappingException e) {
						e.printStackTrace();
						Log.e("json_2", e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("json_3", e.getMessage());
					}
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}

				// Merges the downloaded prices in the same way as setCenyPaliw.
				for (ListIterator<InformacjePaliwa> it = paliwa
						.listIterator(); it.hasNext();) {
					InformacjePaliwa paliwo = it.next();
					paliwo.nazwa = null;
					listaCenPaliw.put(paliwo.id, paliwo);
					if (paliwo.id > maxIdPaliwa) {
						maxIdPaliwa = paliwo.id;
						nowePaliwaOd = maxIdPaliwa + 1;
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Runs on the main thread after the download or the early return, so the title and
				// the controls show the fuel the dialog was opened for.
				setDialogTitle(aktualnePaliwo);
				db.close();
				zmienCene(idPaliwa);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			/**
			 * The DB opened in onPreExecute must still be closed when the spinner's dismissal
			 * cancels the task before onPostExecute runs.
			 */
			@Override
			protected void onCancelled() {
				db.close();
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
				this.cancel(true);
			}
		}

		new WyslijZapytanieAsyncTask().execute(daneDoWyslania);
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title view is inflated by hand so setDialogTitle can later add the fuel name to the
		// same TextView by id.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View titleView = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.custom_dialog_title, null);
		((TextView) titleView.findViewById(R.id.dialog_title_text))
				.setText(R.string.title_edytor_ceny_paliw);
		((TextView) titleView.findViewById(R.id.dialog_title_text))
				.setSelected(true);
		builder.setCustomTitle(titleView);

		builder.setNegativeButton(R.string.anuluj,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel removes from the DB the fuel types this dialog created and leaves
						// the prices unsent.
						usunTymczasowePaliwa();
					}
				});
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saves a pending new fuel name, then stores the controls' state into the
						// current fuel's entry before deciding where the list goes.
						dodajNowePaliwo();
						aktualizujCene(listaCenPaliw.get(idPaliwa));
						// With no queued fuels left, this is the last dialog of a chain and it
						// delivers the results.
						if (multiEdycja == null || multiEdycja.size() <= 0) {
							usunTymczasowePaliwa();
							// For a station not yet on the server, the whole map is copied into
							// the EdytorFragment's paliwa array and nothing is sent.
							if (getTargetFragment() instanceof EdytorFragment
									&& idStacji == 0) {
								ArrayList<InformacjePaliwa> lista = new ArrayList<InformacjePaliwa>();
								Iterator<Integer> it = listaCenPaliw.keySet()
										.iterator();
								while (it.hasNext()) {
									lista.add(listaCenPaliw.get(it.next()));
								}
								EdytorFragment edytor = (EdytorFragment) getTargetFragment();
								edytor.paliwa = lista
										.toArray(new InformacjePaliwa[0]);
							} else {
								// The update request repeats the price request's currency and unit
								// fields, adds the stored login and password, and then adds one
								// indexed group per changed fuel.
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("aktualizacja cen").build());

								List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
								daneDoWyslania
										.add(new BasicNameValuePair(
												"palivoid_palivoid",
												""));
								daneDoWyslania
										.add(new BasicNameValuePair(
												"palivoid_action",
												"aktualizacja_cen"));
								daneDoWyslania.add(new BasicNameValuePair(
										"palivoid_login",
										ustawienia.getString(
												Dane.S_LOGIN,
												"")));
								daneDoWyslania
										.add(new BasicNameValuePair(
												"palivoid_haslo",
												ustawienia.getString(
														Dane.S_HASLO,
														"")));
								daneDoWyslania.add(new BasicNameValuePair(
										"palivoid_id", idStacji + ""));
								daneDoWyslania
										.add(new BasicNameValuePair(
												"palivoid_waluta",
												Dane.WALUTY_NAZWY[ustawienia
														.getInt(Dane.S_WALUTA,
																Dane.SD_WALUTA)]));
								daneDoWyslania
										.add(new BasicNameValuePair(
												"palivoid_jednostka",
												ustawienia
														.getInt(Dane.S_JEDNOSTKA,
																Dane.SD_JEDNOSTKA)
														+ ""));

								// The index i counts only the entries that are sent, so the groups
								// are numbered without gaps. For example, an edited fuel 1 and a
								// deleted fuel 3 are sent as palivoid_paliwa[0] with usun 0 and
								// palivoid_paliwa[1] with usun 1.
								int i = 0;
								for (Iterator<Integer> it = listaCenPaliw
										.keySet().iterator(); it.hasNext();) {
									int id = it.next();
									if (listaCenPaliw.containsKey(id)) {
										InformacjePaliwa paliwo = listaCenPaliw
												.get(id);
										if (paliwo.zmianaCeny == PALIWO_DO_USUNIECIA
												|| paliwo.zmianaCeny == PALIWO_EDYTOWANE) {
											daneDoWyslania
													.add(new BasicNameValuePair(
															"palivoid_paliwa[" + i
																	+ "][id]",
															paliwo.id + ""));
											daneDoWyslania
													.add(new BasicNameValuePair(
															"palivoid_paliwa[" + i
																	+ "][nazwa]",
															paliwo.nazwa));
											daneDoWyslania
													.add(new BasicNameValuePair(
															"palivoid_paliwa[" + i
																	+ "][cena]",
															paliwo.cena + ""));
											int usun = 0;
											if (paliwo.zmianaCeny == PALIWO_DO_USUNIECIA) {
												usun = 1;
											}
											daneDoWyslania
													.add(new BasicNameValuePair(
															"palivoid_paliwa[" + i
																	+ "][usun]",
															usun + ""));
											i++;
										}
									}
								}

								// The activity and target are captured now because the task's
								// callbacks run after this dialog has closed.
								final Context context = getActivity();
								final Fragment target = getTargetFragment();
								// Posts the changes and reads back a ProstaOdpowiedzSerwera. A
								// network exception records its message in error; a parsed reply
								// then replaces the whole object, and a parse failure keeps the
								// one holding that error.
								final class AktualizujCenyAsyncTask
										extends
										AsyncTask<List<NameValuePair>, ProstaOdpowiedzSerwera, ProstaOdpowiedzSerwera> {
									@Override
									protected ProstaOdpowiedzSerwera doInBackground(
											List<NameValuePair>... arg0) {
										HttpClient httpclient = new DefaultHttpClient();
										HttpPost httppost = new HttpPost(
												Dane.SKRYPT_AKTUALIZACJA_CEN);

										StringBuilder result = new StringBuilder();
										String resultJson = "";
										ProstaOdpowiedzSerwera res = new ProstaOdpowiedzSerwera();

										try {
											httppost.setEntity(new UrlEncodedFormEntity(
													arg0[0], "UTF-8"));
											HttpResponse response = httpclient
													.execute(httppost);

											HttpEntity ht = response
													.getEntity();

											BufferedHttpEntity buf = new BufferedHttpEntity(
													ht);

											InputStream is = buf.getContent();

											BufferedReader r = new BufferedReader(
													new InputStreamReader(is));

											String line;
											while ((line = r.readLine()) != null) {
												result.append(line);
											}

											// Odczytujemy tylko tę część
											// zawierającą
											// JSON
											Matcher matcher = simpleResponsePattern
													.matcher(result);
											if (matcher.find()) {
												resultJson = matcher.group(0);
											}
										} catch (ClientProtocolException e) {
											res.error = e.getLocalizedMessage();
										} catch (IOException e) {
											res.error = e.getLocalizedMessage();
										}

										ObjectMapper mapper = new ObjectMapper();
										try {
											res = mapper
													.readValue(
															resultJson,
															ProstaOdpowiedzSerwera.class);
										} catch (JsonGenerationException e) {
											e.printStackTrace();
											Log.e("json_1", e.getMessage());
										} catch (JsonMappingException e) {
											e.printStackTrace();
											Log.e("json_2", e.getMessage());
										} catch (IOException e) {
											e.printStackTrace();
											Log.e("json_3", e.getMessage());
										}

										return res;
									}

									@Override
									protected void onPostExecute(
											final ProstaOdpowiedzSerwera result) {
										super.onPostExecute(result);

										// A false result opens an error dialog. Its OK button
										// opens a fresh editor on the original fuel with the same
										// map, so the user's edits can be sent again.
										if (!result.result) {
											AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(
													context);
											errorDialogBuilder
													.setTitle(R.string.title_blad);
											errorDialogBuilder
													.setMessage(context
															.getString(R.string.niespodziewany_blad_spronuj_ponownie)
															+ " "
															+ (result.error != null ? result.error
																	: ""));
											errorDialogBuilder
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	EdytorCenyPaliwaDialogFragment nowyDialog = EdytorCenyPaliwaDialogFragment
																			.newInstance(
																					onOkWInformacjeOStacjiEventListener,
																					idStacji,
																					idOPaliwa,
																					listaCenPaliw);
																	nowyDialog
																			.setTargetFragment(
																					target,
																					0);
																	nowyDialog
																			.show(((FragmentActivity) context).getSupportFragmentManager(),
																					(FragmentTransaction) null);
																}
															});
											errorDialogBuilder
													.setNegativeButton(
															R.string.anuluj,
															null);
											errorDialogBuilder.create().show();
										} else {
											// On success the listener is called only when the
											// target is neither an EdytorFragment nor a
											// WyszukiwarkaListaStacjiFragment; the shared fuel
											// data is refreshed through Dane in every case.
											if (!(getTargetFragment() instanceof EdytorFragment) &&
													!(getTargetFragment() instanceof WyszukiwarkaListaStacjiFragment) &&
													onOkWInformacjeOStacjiEventListener != null) {
												onOkWInformacjeOStacjiEventListener
														.aktualizujListePaliw();
											}
											Dane.aktualizujPaliwa(context);
										}
									}
								}

								new AktualizujCenyAsyncTask()
										.execute(daneDoWyslania);
							}
						} else {
							// Takes the head of the queue and passes the shortened queue along, so
							// each dialog in the chain consumes one id.
							Integer idNext = multiEdycja.get(0);
							multiEdycja.remove(0);
							EdytorCenyPaliwaDialogFragment nowyDialog = EdytorCenyPaliwaDialogFragment
									.newInstance(
											onOkWInformacjeOStacjiEventListener,
											idStacji, idNext,
											listaCenPaliw, multiEdycja);
							nowyDialog.setTargetFragment(getTargetFragment(),
									0);
							nowyDialog.show(getActivity().getSupportFragmentManager(),
									(FragmentTransaction) null);
						}
					}
				});

		View dialogLayout = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.edytor_ceny_dialog_fragment, null);

		builder.setView(dialogLayout);

		// Both buttons save the controls into the current entry before changing which fuel is
		// shown, so no edit is lost when switching.
		ImageButton pokazListePaliw = (ImageButton) dialogLayout
				.findViewById(R.id.edytor_cen_pokaz_liste);
		Button nowyTypPaliwa = (Button) dialogLayout
				.findViewById(R.id.edytor_ceny_nowy_typ_paliwa);
		nowePaliwoNazwa = (EditText) dialogLayout
				.findViewById(R.id.edytor_ceny_nowe_paliwo_nazwa);
		paliwoDostepne = (CheckBox) dialogLayout
				.findViewById(R.id.edytor_ceny_paliwo_dostepne);

		TextView jednostka = (TextView) dialogLayout
				.findViewById(R.id.edytor_ceny_jednostka);
		jednostka.setText(Dane.JEDNOSTKI_SYMBOLE[ustawienia.getInt(
				Dane.S_JEDNOSTKA, Dane.SD_JEDNOSTKA)]);

		pokazListePaliw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dodajNowePaliwo();
				// The map is empty while prices are still loading, and then there is no entry to
				// save into.
				if (!listaCenPaliw.isEmpty()) {
					aktualizujCene(listaCenPaliw.get(idPaliwa));
				}

				// Fuels marked for deletion are left out of the picker; the TreeSet gives it ids
				// in ascending order.
				Set<Integer> dostepne = new TreeSet<Integer>();
				Iterator<Integer> it = listaCenPaliw.keySet().iterator();
				while (it.hasNext()) {
					int id = it.next();
					if (listaCenPaliw.get(id).zmianaCeny != PALIWO_DO_USUNIECIA) {
						dostepne.add(id);
					}
				}

				ListaPaliwDialogFragment dialog = ListaPaliwDialogFragment
						.newInstance(true, dostepne);
				dialog.setTargetFragment(EdytorCenyPaliwaDialogFragment.this, 0);
				dialog.show(getActivity().getSupportFragmentManager(),
						(FragmentTransaction) null);

				// Choosing from the list ends any queued multi-edit, so OK afterwards delivers
				// results instead of chaining.
				multiEdycja = null;
			}
		});

		nowyTypPaliwa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the shown fuel, stores any pending new name, then creates a fresh fuel
				// through zmienCene(0).
				aktualizujCene(listaCenPaliw.get(idPaliwa));
				dodajNowePaliwo();
				zmienCene(0);
			}
		});

		npZlotowki = (NumberPicker) dialogLayout
				.findViewById(R.id.edytor_ceny_zlotowki_numberpicker);
		npGrosze = (NumberPicker) dialogLayout
				.findViewById(R.id.edytor_ceny_grosze_numberpicker);
		// Prices from 0.00 to 10.99 can be entered.
		npZlotowki.setMinValue(0);
		npZlotowki.setMaxValue(10);
		npGrosze.setMinValue(0);
		npGrosze.setMaxValue(99);

		AlertDialog ad = builder.create();
		// Keeps the keyboard hidden when the dialog opens, since the name field starts hidden.
		ad.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return ad;
	}

	/**
	 * Called from onPostExecute once the fuel name is known; it appends the name to the dialog's
	 * base title.
	 */
	public void setDialogTitle(String text) {
		((TextView) getDialog().findViewById(R.id.dialog_title_text))
				.setText(getString(R.string.title_edytor_ceny_paliw) + " "
						+ text);
	}

	/**
	 * Splits the decimal text of the price at the dot. For 5.49 ("5.49", length 4) it reads gr=49.
	 * For 5.5 it reads "5" and scales it to 50 because one digit follows the dot. For 12.345
	 * (length above 4) it keeps two digits, giving 34. A price of 0 gives "0.0", so 0 and 0.
	 */
	@SuppressLint("NewApi")
	public void ustawCene(double cena) {
		String cenaS = Double.toString(cena);
		int zl = Integer.parseInt(cenaS.substring(0, cenaS.indexOf(".")));
		int gr;
		if (cenaS.length() > 4) {
			gr = Integer.parseInt(cenaS.substring(cenaS.indexOf(".") + 1,
					cenaS.indexOf(".") + 3));
		} else {
			gr = Integer.parseInt(cenaS.substring(cenaS.indexOf(".") + 1));
		}
		// A single fractional digit means tenths, so it is multiplied by ten to become hundredths.
		if (cenaS.substring(cenaS.indexOf(".") + 1).length() == 1) {
			gr *= 10;
		}

		npZlotowki.setValue(zl);
		npGrosze.setValue(gr);
	}

	/**
	 * Shows the price of fuel id in the controls, or creates a new fuel when id is 0. The
	 * availability box reflects whether the entry is marked for deletion.
	 */
	public void zmienCene(int id) {
		if (nowePaliwoNazwa.getVisibility() == View.VISIBLE) {
			nowePaliwoNazwa.setVisibility(View.GONE);
		}

		// A new fuel gets the id one above the highest known one. For example, maxIdPaliwa 6 gives
		// id 7 and an empty entry with price 0, and the name field is shown for it.
		if (id == 0) {
			ustawCene(0);

			paliwoDostepne.setChecked(true);
			maxIdPaliwa++;
			idPaliwa = maxIdPaliwa;
			InformacjePaliwa paliwo = new InformacjePaliwa();
			paliwo.id = idPaliwa;
			listaCenPaliw.put(idPaliwa, paliwo);
			nowePaliwoNazwa.setText("");
			nowePaliwoNazwa.setVisibility(View.VISIBLE);
			nowePaliwo = true;
		} else {
			paliwoDostepne.setChecked(false);

			if (npZlotowki != null) {
				if (listaCenPaliw.containsKey(id)) {
					ustawCene(listaCenPaliw.get(id).cena);
					if (listaCenPaliw.get(id).zmianaCeny != PALIWO_DO_USUNIECIA) {
						paliwoDostepne.setChecked(true);
					}
				} else {
					// An id with no entry gets one stored under the current idPaliwa, marked as
					// edited, with price 0.
					InformacjePaliwa paliwo = new InformacjePaliwa();
					paliwo.id = idPaliwa;
					paliwo.zmianaCeny = PALIWO_EDYTOWANE;
					listaCenPaliw.put(idPaliwa, paliwo);
					ustawCene(0);
				}
			}
		}
	}

	/**
	 * Acts only on a fuel created in this dialog, once a name has been typed. The DB type id is
	 * the fuel id minus the count of basic fuels. The entry's price is saved again after the name
	 * is set.
	 */
	void dodajNowePaliwo() {
		if (nowePaliwo && nowePaliwoNazwa.getVisibility() == View.VISIBLE
				&& nowePaliwoNazwa.getText().toString().length() > 0
				&& idPaliwa >= nowePaliwaOd) {
			nowePaliwoNazwa.clearFocus();
			String nazwa = nowePaliwoNazwa.getText().toString();
			nowePaliwo = false;
			listaCenPaliw.get(idPaliwa).nazwa = nazwa;
			db.open();
			db.dodajTypPaliwa(idPaliwa - Dane.PALIWA_PODSTAWOWE.length, nazwa);
			db.close();
			aktualizujCene(listaCenPaliw.get(idPaliwa));
		}
	}

	/**
	 * Deletes from the DB every fuel type whose id lies between nowePaliwaOd and maxIdPaliwa and
	 * has an entry in the map. These are the ids zmienCene(0) handed out in this dialog.
	 */
	void usunTymczasowePaliwa() {
		db.open();
		for (int i = 0; i <= maxIdPaliwa - nowePaliwaOd; i++) {
			if (listaCenPaliw.containsKey(nowePaliwaOd + i)) {
				db.usunTypPaliwa(nowePaliwaOd + i - Dane.PALIWA_PODSTAWOWE.length);
			}
		}
		db.close();
	}

	/**
	 * When the box is checked, the price is rebuilt from the pickers; for example, 5 and 49 give
	 * 5.49, and the entry is marked edited. Unchecking marks an entry present in the map for
	 * deletion, and its price is kept.
	 */
	@SuppressLint("NewApi")
	void aktualizujCene(InformacjePaliwa paliwo) {
		if (paliwo == null) {
			// ceny jeszcze nie wczytane (wczytywanie anulowane lub w toku)
			return;
		}
		if (paliwoDostepne.isChecked()) {
			// Clearing focus makes a number typed into a picker take effect before getValue reads
			// it.
			npZlotowki.clearFocus();
			npGrosze.clearFocus();
			int zl = npZlotowki.getValue();
			int gr = npGrosze.getValue();
			paliwo.cena = zl + (double) gr / 100;
			paliwo.zmianaCeny = PALIWO_EDYTOWANE;
		} else {
			if (listaCenPaliw.containsKey(paliwo.id)) {
				paliwo.zmianaCeny = PALIWO_DO_USUNIECIA;
			}
		}
	}

	/**
	 * The list is used as the queue directly; OK removes items from this same list.
	 */
	void setMultiEdycjaList(ArrayList<Integer> lista) {
		multiEdycja = lista;
	}
}
