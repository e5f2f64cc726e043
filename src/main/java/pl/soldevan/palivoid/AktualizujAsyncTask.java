/*
 * Fetches the fuel-type list from the server in the background and, when it gets a non-empty list,
 * replaces the fuel types stored in the local database with it. onPreExecute opens the database
 * and turns on the settings screen's progress bar, doInBackground posts the form fields, pulls a
 * JSON array out of the response and writes the rows, and onPostExecute closes the database and
 * turns the bar off. A network or parse failure leaves the list empty, so the stored fuel types
 * and the saved update marker stay as they were.
 */
package pl.soldevan.palivoid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

final class AktualizujAsyncTask extends AsyncTask<List<NameValuePair>, Void, Void> {

	private final DB db;
	private final Activity activity;
	private final SharedPreferences ustawienia;
	
	AktualizujAsyncTask(DB db, Activity activity, SharedPreferences ustawienia) {
		this.db = db;
		this.activity = activity;
		this.ustawienia = ustawienia;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The database is opened here on the UI thread before doInBackground writes to it and is
		// closed only in onPostExecute, so the background step depends on this order.
		db.open();
		if (activity != null && activity instanceof UstawieniaActivity) {
			((UstawieniaActivity) activity).aktualizujPaliwaProgressBar(true);
		}
	}

	@Override
	protected Void doInBackground(List<NameValuePair>... params) {

		LinkedList<InformacjePaliwa> paliwa = new LinkedList<InformacjePaliwa>();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Dane.SKRYPT_LISTA_PALIW);

		InputStream inputStream = null;
		StringBuilder result = new StringBuilder();

		try {
			// Only the first parameter list is sent; any further lists passed to execute are
			// ignored.
			httppost.setEntity(new UrlEncodedFormEntity(params[0], "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity t = new BufferedHttpEntity(entity);
			inputStream = t.getContent();

			// Lines are appended without their line breaks, so the whole body becomes one line and
			// the regex below can match across what were several lines.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}

			String resultJson = "";
			// The greedy pattern takes everything from the first "[{" to the last "}]", which
			// skips any text the server prints around the JSON array; with no match resultJson
			// stays empty and parsing fails into the catch blocks below.
			Matcher matcher = Dane.responsePattern.matcher(result);
			if (matcher.find()) {
				resultJson = matcher.group(0);
			}

			ObjectMapper mapper = new ObjectMapper();
			// If readValue throws, paliwa keeps its initial empty list and nothing further is
			// changed.
			try {
				paliwa = mapper.readValue(resultJson,
						new TypeReference<LinkedList<InformacjePaliwa>>() {});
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

		// Old rows are deleted only when new ones arrived, so a failed fetch never empties the
		// table.
		if (!paliwa.isEmpty()) {

			int lastUpdate = 0;
			db.usunWszystkiePaliwa();
			int i = 0;
			for (InformacjePaliwa paliwo : paliwa) {
				// Server ids are shifted down by the four basic fuels, e.g. id 5 is stored as 1.
				db.dodajTypPaliwa(paliwo.id - Dane.PALIWA_PODSTAWOWE.length, paliwo.nazwa);
				// Only the first entry's zmianaCeny is kept as the marker that aktualizujPaliwa
				// sends back as lastupdate next time.
				if (i++ == 0) {
					lastUpdate = paliwo.zmianaCeny;
				}
			}

			SharedPreferences.Editor edit = ustawienia.edit();
			edit.putInt(Dane.S_LASTUPDATE, lastUpdate);
			edit.commit();

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		db.close();
		if (activity != null && activity instanceof UstawieniaActivity) {
			((UstawieniaActivity) activity).aktualizujPaliwaProgressBar(false);
		}
	}
	
}
