/*
 * Lets the user pick a point on a map. The map can start centred on coordinates passed in the
 * intent. A tap returns that point's latitude and longitude as an OK result and closes the screen.
 * The menu opens settings, and each resume sends an analytics screen view.
 */
package pl.soldevan.palivoid;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.holoeverywhere.app.Activity;

public class PobierzAdresZMapyActivity extends Activity {
	
	private Bundle bundle;
	private GoogleMap mMap;
    private Tracker mTracker;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTracker = ((PalivoidApplication) getApplication()).getDefaultTracker();
		setContentView(R.layout.karta_mapy);
		
		// containsKey is called on this bundle directly, so the starting intent must carry extras.
		bundle = getIntent().getExtras();
		
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mMap.setMyLocationEnabled(true);
		// The camera moves only when "szerokosc" is given; "dlugosc" is read with it at zoom 13.
		if (bundle.containsKey("szerokosc")) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(bundle.getDouble("szerokosc"), bundle.getDouble("dlugosc")), 13)); // Centers camera at area of interest
		}
		
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				// This intent only carries the result back to the caller; it is passed to
				// setResult and never started. The result uses the same key names as the input.
				Intent i = new Intent(getApplicationContext(), EdytorFragment.class);
				i.putExtra("szerokosc", point.latitude);
				i.putExtra("dlugosc", point.longitude);
				setResult(Activity.RESULT_OK, i);
				finish();
				
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		// The settings item opens UstawieniaActivity; other items go to the default handling.
		case R.id.menu_settings:
			Intent i = new Intent(this, UstawieniaActivity.class);
			startActivity(i);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Runs on every resume, so returning to this screen is counted again.
	    mTracker.setScreenName("Pobierz adres z mapy");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
