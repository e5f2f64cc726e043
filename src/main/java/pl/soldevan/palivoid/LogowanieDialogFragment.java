/*
 * Shows a login dialog that checks the e-mail and password fields, hashes the password with
 * SHA-256 and posts the login to the server on a background task. On success it stores the login
 * and hash in the default shared preferences and asks the hosting settings activity to refresh its
 * text. On failure it shows an error dialog. Two extra buttons clear the stored credentials or
 * switch to the registration dialog. The hash is kept in a field so the background task's
 * completion step can save the same value that was sent.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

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
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

public class LogowanieDialogFragment extends DialogFragment {
	/**
	 * Argument key; when true, the clear-credentials button is hidden.
	 */
	public static final String HIDE_LOGOUT_KEY = "ukryj_wylogowanie";
	Context context;
	AlertDialog dialog;
	SharedPreferences ustawienia;
	Activity ustawieniaA;
	EditText login;
	EditText haslo;
	/**
	 * Filled by the OK handler and read later in onPostExecute. If hashing throws, it keeps its
	 * previous value, which starts as an empty string.
	 */
	String hasloHash = ""; 
	
	/**
	 * Starts with an empty arguments bundle, so getArguments() in onCreateDialog never returns
	 * null; callers may replace it with their own bundle before showing.
	 */
	static LogowanieDialogFragment newInstance() {
		LogowanieDialogFragment f = new LogowanieDialogFragment();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the click handlers and the background task need a context after the
		// dialog is built.
		context = getActivity();
        ustawienia = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        ustawieniaA = (Activity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		
		// dialog logowania
		AlertDialog.Builder logowanieDialogBuilder = new AlertDialog.Builder(getActivity());
		logowanieDialogBuilder.setTitle(R.string.title_ustawienia_logowanie);
		logowanieDialogBuilder.setNegativeButton(R.string.anuluj, null);
		
		// Runs only when both fields are non-empty; an empty field closes the dialog with no
		// message.
		logowanieDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        	
        		// sprawdzanie poprawnosci dla loginu i hasla
        		if(!login.getText().toString().isEmpty() && !haslo.getText().toString().isEmpty()){
        			if(login.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-_\\.]+\\.+[a-z]+")){ // jesli email poprawny
        				// hashowanie hasla sha256
        				try {
							byte[] bytesOfMessage;
							bytesOfMessage = haslo.getText().toString().getBytes("UTF-8"); // konwertuj na bytes
				            MessageDigest md = MessageDigest.getInstance("SHA-256"); // wybierz hash na sha256
				            BigInteger bigInt = new BigInteger(1, md.digest(bytesOfMessage)); // hashuj haslo
				            // BigInteger.toString(16) drops leading zeros, so a digest whose first
				            // byte is 0x0f gives 63 hex characters instead of 64.
				            hasloHash = bigInt.toString(16);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
				        
				        // akcja w post
						List<NameValuePair> daneDoWyslania = new ArrayList<NameValuePair>();
						daneDoWyslania.add(new BasicNameValuePair("palivoid_palivoid",""));
						daneDoWyslania.add(new BasicNameValuePair("palivoid_action","logowanie"));
						daneDoWyslania.add(new BasicNameValuePair("palivoid_login",login.getText().toString()));
						daneDoWyslania.add(new BasicNameValuePair("palivoid_haslo",hasloHash));	
						
						// Defined locally so it can read login, hasloHash and context from the
						// enclosing fragment after the dialog has closed.
						class ZalogujAsyncTask extends AsyncTask<List<NameValuePair>,ProstaOdpowiedzSerwera,ProstaOdpowiedzSerwera> {
							
							@Override
							protected ProstaOdpowiedzSerwera doInBackground(List<NameValuePair>... params) {

				    			HttpClient httpclient = new DefaultHttpClient();
				    			HttpPost httppost = new HttpPost(Dane.SKRYPT_LOGOWANIE);
				    			StringBuilder result = new StringBuilder();
				    			String resultJson = "";
				    			ProstaOdpowiedzSerwera res = new ProstaOdpowiedzSerwera();
				    			try {
				    				// params[0] is the list built just above; only the first
				    				// argument is used.
				    				httppost.setEntity(new UrlEncodedFormEntity(params[0], "UTF-8"));
				    				httppost.setHeader("Cache-Control", "no-cache");
				    				HttpResponse response = httpclient.execute(httppost);
				    				HttpEntity ht = response.getEntity();
				    				BufferedHttpEntity buf = new BufferedHttpEntity(ht);
				    				InputStream is = buf.getContent();

				    				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				    				 
				    				String line;
				    				// Lines are joined with no separator, so the brace pattern
				    				// below can match JSON that the server split over several
				    				// lines.
				    				while ((line = r.readLine()) != null) {
				    					result.append(line);
				    				}
				    				// regex json z response
				    				Matcher matcher = responsePattern.matcher(result);
				    				// With no match, resultJson stays empty and the parse below
				    				// fails, leaving res as the object that holds any network
				    				// error text.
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
				    			
				    			// json do odpowiedzi serwera
				    			ObjectMapper mapper = new ObjectMapper();
				    			try {
									// Replaces res only when parsing succeeds; on a parse
									// exception the earlier res, including its error field, is
									// returned.
									res = mapper.readValue(resultJson, ProstaOdpowiedzSerwera.class);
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
				    			
				    			return res;							
							}
							
							@Override
							protected void onPostExecute(ProstaOdpowiedzSerwera result) {
								super.onPostExecute(result);
								// czy logowanie sie powiodlo
								if(result.result == false){
									AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
									errorDialogBuilder.setTitle(R.string.title_blad);
									errorDialogBuilder.setMessage(context.getString(R.string.niespodziewany_blad_spronuj_ponownie)+" "+result.error);
									errorDialogBuilder.setPositiveButton(R.string.ok, null);
									AlertDialog errorDialog = errorDialogBuilder.create();
									errorDialog.show();
								}
								else{
									
							         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
							         SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString(Dane.S_LOGIN, login.getText().toString());
									editor.putString(Dane.S_HASLO, hasloHash);
									// The settings screen is refreshed only after the commit has
									// been written successfully.
									if(editor.commit()){
										// aktualizuj napis w ustawieniach
										if(ustawieniaA instanceof UstawieniaActivity){
											((UstawieniaActivity) ustawieniaA).aktualizujPowiazanie();
										}
									}
								}
							}
						}  
						new ZalogujAsyncTask().execute(daneDoWyslania);
        			}
        			else{
						AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
						errorDialogBuilder.setTitle(R.string.title_blad);
						errorDialogBuilder.setMessage(context.getString(R.string.ustawienia_blad_niepoprawny_email));
						errorDialogBuilder.setPositiveButton(R.string.ok, null);
						AlertDialog errorDialog = errorDialogBuilder.create();
						errorDialog.show();        				
        			}
        		}
        	}
        });

		// The layout is inflated after the listeners are set up; the listeners read the login and
		// haslo fields only when clicked, by which time the fields below are assigned.
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		
		View dialogLayout = inflater.inflate(R.layout.ustawienia_logowanie, null); 
		logowanieDialogBuilder.setView(dialogLayout);
		
		login = (EditText)  dialogLayout.findViewById(R.id.ustawienia_login);
		haslo = (EditText)  dialogLayout.findViewById(R.id.ustawienia_haslo);
		Button rozlacz = (Button)  dialogLayout.findViewById(R.id.ustawienia_button_usun);
		Button rejestracja = (Button)  dialogLayout.findViewById(R.id.ustawienia_button_rejestracja);
		
        
        // Hidden on first launch, when there are no stored credentials to clear.
        if(getArguments().getBoolean(HIDE_LOGOUT_KEY, false) == true){
        	rozlacz.setVisibility(View.GONE);
        }
        
        haslo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // The IME Done key presses the dialog's OK button, but only when both fields are
		        // filled; otherwise the key event is left unhandled.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	if(!login.getText().toString().isEmpty() && !haslo.getText().toString().isEmpty()){
		        		// The dialog field is set at the end of this method, before any key can be
		        		// pressed.
		        		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		        		handled = true;
		        	}
		        }
		        return handled;
		    }
		});
        
        rozlacz.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			     SharedPreferences.Editor editor = sharedPref.edit();					
				 // Clearing writes empty strings rather than removing the keys, which matches the
				 // defaults written on first install.
				 editor.putString(Dane.S_LOGIN, "");
				 editor.putString(Dane.S_HASLO, "");
				if(editor.commit()){
					// aktualizuj napis w ustawieniach
					if(ustawieniaA instanceof UstawieniaActivity){
						((UstawieniaActivity) ustawieniaA).aktualizujPowiazanie();
					}
					dialog.dismiss();
				}
			}
		});
        
        rejestracja.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				RejestracjaDialogFragment dialogR = RejestracjaDialogFragment.newInstance();
				// The registration dialog is shown before this one is dismissed, so both share the
				// same fragment manager.
				dialogR.show(getActivity().getSupportFragmentManager(), (FragmentTransaction) null);
				dialog.dismiss();
			}
		});
        
        // Stored in the field so the listeners above can reach the positive button and call
        // dismiss.
        dialog = logowanieDialogBuilder.create();
		return dialog;
	}  
	
	// regex odpowiedzi serwera
	static Pattern responsePattern = Pattern.compile("\\{.*\\}");

} //class
