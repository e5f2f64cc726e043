/*
 * Shows a single station, passed as the serializable "stacja" extra, as a marker on a map. The
 * camera is centred on it at zoom 16, and its info window is opened straight away. The menu offers
 * settings.
 */
package pl.soldevan.palivoid;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.holoeverywhere.app.Activity;

public class PokazDanaStacjeNaMapieActivity extends Activity {
	
	private GoogleMap mMap;
	private InformacjeStacji stacja;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.karta_mapy);
		stacja = (InformacjeStacji) getIntent().getExtras().getSerializable("stacja");
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The map needs the returned marker to open its info window below.
		Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(stacja.szerokosc, stacja.dlugosc)).title(stacja.nazwa).snippet(stacja.adres).visible(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.oznaczenie1a2)));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stacja.szerokosc, stacja.dlugosc), 16)); // Centers camera at area of interest
		// The adapter is set before showInfoWindow, so the window that opens is built by
		// StacjaInfoWindow.
		mMap.setInfoWindowAdapter(new StacjaInfoWindow(this, getLayoutInflater(), stacja));
		marker.showInfoWindow();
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
		// The settings item opens UstawieniaActivity; other items use the default handling.
		case R.id.menu_settings:
			Intent i = new Intent(this, UstawieniaActivity.class);
			startActivity(i);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

}
