/*
 * Gets a first location fix off the UI thread and reports GPS availability to the search and
 * editor fragments. onPreExecute turns their GPS buttons off, picks a provider (GPS, or the best
 * enabled one), registers a listener and reads any last known location. doInBackground then waits
 * until that provider reports a last known location. onPostExecute gives the listener and location
 * manager to the activity and feeds the fix to the listener, which stores the coordinates and
 * turns the buttons back on.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

class AsyncGPS extends AsyncTask<Void, Void, Void> {
	Context context;
	public AsLocationListener mAsLocationListener;
	LocationManager locationManager;
	String provider;
	Location location;
	/**
	 * Start at 0 and change only when the listener receives a location.
	 */
	double lati, longi;
	WyszukiwarkaFragment wyszukiwarkaFragment;
	private MainActivity activity;

	AsyncGPS(MainActivity activity,
			WyszukiwarkaFragment wyszukiwarkaFragment) {
		lati = 0;
		longi = 0;
		context = activity;
		this.activity = activity;
		this.wyszukiwarkaFragment = wyszukiwarkaFragment;
	}

	public interface AsyncGPSDependency {
		/** Informuje o gpsButton przycisku zależnym od GPS */
		void gpsButtonShowHide(boolean gpsStatus);
	}

	@Override
	protected void onPreExecute() {

		/** Informuj o tym, ze status GPS sie zmienil i ze trwa jego szukanie */
		AppFragmentAdapter adapter = activity.mAdapter;

		if (adapter != null) {
			if (wyszukiwarkaFragment != null)
				wyszukiwarkaFragment.gpsButtonShowHide(false);

			// The cast holds because AppFragmentAdapter stores only EdytorFragment instances under
			// the EDYTOR key.
			EdytorFragment eF = (EdytorFragment) adapter
					.getFragment(AppFragmentAdapter.EDYTOR);

			if (eF != null)
				eF.gpsButtonShowHide(false);

		}

		mAsLocationListener = new AsLocationListener();

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		provider = LocationManager.GPS_PROVIDER;

		if (locationManager == null) {
			// A task cancelled here gets onCancelled instead of onPostExecute, so no fix is
			// reported.
			this.cancel(true);
		} else {
			if (!locationManager.isProviderEnabled(provider) || provider == null) {
				Criteria criteria = new Criteria();

				provider = locationManager.getBestProvider(criteria, true);
			}

			if (provider == null) {

				this.cancel(true);

			} else {
				// Updates are requested at most every 400 ms and after at least 1 m of movement.
				locationManager.requestLocationUpdates(provider, 400, 1,
						mAsLocationListener);

				location = locationManager.getLastKnownLocation(provider);
				/**
				 * Daj mi najlepszego providera
				 * */
				if (location == null) {
					Criteria criteria = new Criteria();
					provider = locationManager.getBestProvider(criteria, true);
					locationManager.requestLocationUpdates(provider, 400, 1,
							mAsLocationListener);
					location = locationManager.getLastKnownLocation(provider);
				}

			}

		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Spins until the chosen provider has a last known location; the loop has no other exit.
		while (locationManager.getLastKnownLocation(provider) == null) {
		}
		location = locationManager.getLastKnownLocation(provider);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (location != null) {
			activity.mAsLocationListener = mAsLocationListener;
			activity.locationManager = locationManager;
			// Calling the listener directly pushes this fix to the activity and fragments without
			// waiting for the next update.
			mAsLocationListener.onLocationChanged(location);
		}
	}

	public class AsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			lati = loc.getLatitude();
			longi = loc.getLongitude();
			activity.location = loc;
			/** Informuj o tym, ze status GPS sie zmienil */
			AppFragmentAdapter adapter = activity.mAdapter;

			if (adapter != null) {
				if (wyszukiwarkaFragment != null)
					wyszukiwarkaFragment.gpsButtonShowHide(true);

				EdytorFragment eF = (EdytorFragment) adapter
						.getFragment(AppFragmentAdapter.EDYTOR);

				if (eF != null)
					eF.gpsButtonShowHide(true);

			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}
}
