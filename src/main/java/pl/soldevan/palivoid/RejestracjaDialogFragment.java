/*
 * Shows a registration form with an e-mail and a password typed twice. When OK is pressed, the
 * form is checked and the password is hashed with SHA-256, then posted to the registration script
 * by a background task. A successful reply saves the login and hash to the default preferences and
 * asks the settings screen to refresh. Bad input opens an error dialog whose OK button shows a new
 * registration dialog. Fields captured in onCreate and onCreateDialog are read later by the
 * listeners and by the task's callback.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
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
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.EditText;

public class RejestracjaDialogFragment extends DialogFragment {
	// tracker
	private Tracker mTracker;
	
	/**
	 * Bound in onCreateDialog, then read by the OK handler, the Done-key handler and
	 * onPostExecute.
	 */
	EditText login;
	EditText haslo;
	EditText phaslo;
	Activity ustawieniaA;
	Context context;
	
	/**
	 * Greedy, so it takes everything from the first '{' to the last '}', e.g.
	 * "ok{\"result\":true}\n" yields {"result":true}, dropping any text the script prints around
	 * the JSON.
	 */
	static Pattern responsePattern = Pattern.compile("\\{.*\\}");
	
	SharedPreferences ustawienia;
	
	/**
	 * Set by the OK handler before the task starts, and stored to preferences by onPostExecute on
	 * success.
	 */
	String hasloHash = "";
	
	/**
	 * Kept so the error dialog's OK button can show a new registration dialog after this one is
	 * gone.
	 */
	FragmentManager fm;
	
	/**
	 * Arguments are empty; the fragment needs no input state.
	 */
	static RejestracjaDialogFragment newInstance() {
		RejestracjaDialogFragment f = new RejestracjaDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //tracker
        mTracker = ((PalivoidApplication) getActivity().getApplication()).getDefaultTracker();
		// Captured here because the click listeners and the task's onPostExecute need a Context,
		// the host activity and the fragment manager after onCreateDialog returns.
		context = getActivity();
		ustawienia = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		ustawieniaA = (Activity) getActivity();
		fm = getActivity().getSupportFragmentManager();
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.title_ustawienia_rejestracja);
		builder.setNegativeButton(R.string.anuluj, null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(haslo.getText().toString().equals( phaslo.getText().toString() ) && haslo.getText().toString().length() != 0 && login.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-_\\.]+\\.+[a-z]+") && login.getText().toString().length() != 0) {
					try {
			            byte[] bytesOfMessage = haslo.getText().toString().getBytes("UTF-8");
			            MessageDigest md = MessageDigest.getInstance("SHA-256");
			            // Signum 1 reads the digest as a positive number, so toString(16) gives
			            // lowercase hex with no sign and no leading zeros, which can leave it
			            // shorter than 64 characters.
			            BigInteger bigInt = new BigInteger(1,md.digest(bytesOfMessage));
			            hasloHash = bigInt.toString(16);
					} catch (UnsupportedEncodingException e) {
			            e.printStackTrace();
			        	} catch (NoSuchAlgorithmException e) {
			        		// w sumie nie ma prawa
			        		e.printStackTrace();
			        	}
					
					
					List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
					daneDoWyslania.add(new BasicNameValuePair("palivoid_palivoid", ""));
					daneDoWyslania.add(new BasicNameValuePair("palivoid_action", "rejestracja"));
					daneDoWyslania.add(new BasicNameValuePair("palivoid_login", login.getText().toString()));
					// Only the hash is sent, never the typed password.
					daneDoWyslania.add(new BasicNameValuePair("palivoid_haslo", hasloHash));
					
					// Local class, so it can read the enclosing fields; doInBackground does the
					// network work off the UI thread and onPostExecute runs on it.
					final class ZarejestrujAsyncTask extends AsyncTask<List<NameValuePair>, ProstaOdpowiedzSerwera, ProstaOdpowiedzSerwera> {
						@Override
						protected ProstaOdpowiedzSerwera doInBackground(List<NameValuePair>... params) {
							
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(Dane.SKRYPT_REJESTRACJA); 
							StringBuilder result = new StringBuilder();
							String resultJson = "";
							ProstaOdpowiedzSerwera res = new ProstaOdpowiedzSerwera();
							try {
								// Form-encodes the four pairs as UTF-8 so an address with
								// non-ASCII characters survives the trip.
								httppost.setEntity(new UrlEncodedFormEntity(params[0], "UTF-8"));
								HttpResponse response = httpclient.execute(httppost);
								HttpEntity ht = response.getEntity();
								BufferedHttpEntity buf = new BufferedHttpEntity(ht);
								InputStream is = buf.getContent();
								BufferedReader r = new BufferedReader(new InputStreamReader(is));
								String line = null;
								while ((line = r.readLine()) != null) {
									// Lines are joined without separators, so the JSON regex below
									// can span text the server sent over several lines.
									result.append(line);
								}
								Matcher matcher = responsePattern.matcher(result);
								if (matcher.find()) {
									resultJson = matcher.group(0);
								}
							} catch (ClientProtocolException e) {
								res.error = e.getLocalizedMessage();
							} catch (IOException e) {
								res.error = e.getLocalizedMessage();
							}
							
							// If parsing succeeds, its object replaces res and any network error
							// noted above; if it throws, the exception is logged and res is
							// returned as built so far.
							ObjectMapper mapper = new ObjectMapper();
							try{
								res = mapper.readValue(resultJson, ProstaOdpowiedzSerwera.class);
							} catch(JsonGenerationException e) {
	 		        			e.printStackTrace();
	 		        			Log.e("json_1", e.getMessage());
	 		        		} catch(JsonMappingException e) {
	 		        			e.printStackTrace();
	 		        			Log.e("json_2", e.getMessage());
	 		        		} catch(IOException e) {
	 		        			e.printStackTrace();
	 		        			Log.e("json_3", e.getMessage());
	 		        		}
							return res;
						}
						@Override
					    protected void onPostExecute(ProstaOdpowiedzSerwera result) {
							super.onPostExecute(result);
							// A false result shows a generic error with the error text, from the
							// server's reply or from a network exception, appended.
							if(!result.result) {
								AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
								errorDialogBuilder.setTitle(R.string.title_blad);
								errorDialogBuilder.setMessage(context.getString(R.string.niespodziewany_blad_spronuj_ponownie) + " " + result.error);
								errorDialogBuilder.setPositiveButton(R.string.ok, null);
								errorDialogBuilder.create().show();
							} else {
								SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(Dane.S_LOGIN, login.getText().toString());
								editor.putString(Dane.S_HASLO, hasloHash);
								// The settings screen refreshes only when the preferences were
								// written and the host really is an UstawieniaActivity.
								if (editor.commit() && ustawieniaA instanceof UstawieniaActivity) {
									((UstawieniaActivity)ustawieniaA).aktualizujPowiazanie();
								}
								mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("rejestracja").build());
							}
						}
					}
					
					new ZarejestrujAsyncTask().execute(daneDoWyslania);
				} else {
					// niepoprawne dane
					
					AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
					errorDialogBuilder.setTitle(R.string.title_blad);
					// Checks run in order: a bad e-mail wins over a bad password, and an empty
					// password wins over a mismatch, e.g. a valid e-mail, empty password and any
					// repeat text gives the empty-password message.
					if(login.getText().toString().length() == 0 || !login.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-_\\.]+\\.+[a-z]+")) {
						errorDialogBuilder.setMessage(context.getString(R.string.ustawienia_blad_niepoprawny_email));
					} else {
						if(haslo.getText().toString().length() == 0) {
							errorDialogBuilder.setMessage(context.getString(R.string.ustawienia_blad_puste_haslo));
						} else {
							errorDialogBuilder.setMessage(context.getString(R.string.ustawienia_blad_rozne_hasla));
						}
					}
					errorDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// The clicked dialog is closing, so a new instance is shown to let the
							// user try again.
							RejestracjaDialogFragment dialogR = RejestracjaDialogFragment.newInstance();
							dialogR.show(fm, (FragmentTransaction) null);
						}
					});
					errorDialogBuilder.create().show();
				}
			}
		});
		
		
		 
		LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inf.inflate(R.layout.ustawienia_rejestracja, null);
		
		builder.setView(dialogLayout);
		
		login = (EditText)dialogLayout.findViewById(R.id.ustawienia_rejestracja_login);
		haslo = (EditText)dialogLayout.findViewById(R.id.ustawienia_rejestracja_haslo);
		
		phaslo = (EditText)dialogLayout.findViewById(R.id.ustawienia_rejestracja_haslo_powtorz);
		// Pressing Done in the repeat field acts as OK, but only when all three fields have text;
		// otherwise the key event is left to the default handling.
		phaslo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId==EditorInfo.IME_ACTION_DONE){
					if(!login.getText().toString().isEmpty() && !haslo.getText().toString().isEmpty() && !phaslo.getText().toString().isEmpty()) {
						// dialog is assigned when the builder creates it, before any key event can
						// arrive.
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
						handled = true;
					}
				}
				return handled;
			}
		});
		
		dialog = builder.create();
		
		return dialog;
	}
	
	/**
	 * Set in onCreateDialog; read by the Done-key handler.
	 */
	AlertDialog dialog;
}
