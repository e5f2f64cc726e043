/*
 * Shows a list of stations, passed as the serializable "stacje" extra, as markers, and fits the
 * camera around all of them. markery maps each marker to its station id and mapaStacji maps ids to
 * stations; both are also given to the info window adapter. Tapping an info window opens
 * InformacjeOStacji for that station. An OK result from it is passed on to this activity's caller,
 * which then closes.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.holoeverywhere.app.Activity;

/*
	Activity umożliwiająca wyświetlenie wyników wyszukiwania na mapie
 */
public class PokazStacjeNaMapieActivity extends Activity {

	private GoogleMap mMap;
	private Context context;
	private HashMap<Marker, Integer> markery;
	private ArrayList<InformacjeStacji> stacje = null;
	private HashMap<Integer, InformacjeStacji> mapaStacji;

	private Tracker mTracker;
	
	/**
	 * Both maps are created here so they exist before onCreate fills them.
	 */
	public PokazStacjeNaMapieActivity() {
		markery = new HashMap<Marker, Integer>();
		mapaStacji = new HashMap<Integer, InformacjeStacji>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTracker = ((PalivoidApplication) getApplication()).getDefaultTracker();
		
		setContentView(R.layout.karta_mapy);
		context = this;
		stacje = (ArrayList<InformacjeStacji>) getIntent().getExtras().getSerializable("stacje");
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		
		// utwórz granice, żeby dobrać w nich wszystkie markery
		LatLngBounds.Builder box = new LatLngBounds.Builder();
		// Each station gets its own marker, but a station with a repeated id replaces the earlier
		// one in mapaStacji.
		for(InformacjeStacji stacja : stacje) {
			mapaStacji.put(stacja.id, stacja);
			LatLng stacjaPoz = new LatLng(stacja.szerokosc, stacja.dlugosc);
			markery.put(mMap.addMarker(new MarkerOptions().position(stacjaPoz).title(stacja.nazwa).snippet(stacja.adres).visible(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.oznaczenie1a2))), stacja.id);
			
			box.include(stacjaPoz);
		}
		
		// Fits all markers in the area of the display's full width and height, with 50 px padding.
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(box.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 50));

		PreferenceManager.getDefaultSharedPreferences(context);
		mMap.setInfoWindowAdapter(new StacjaInfoWindow(context, getLayoutInflater(), mapaStacji, markery));
		
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Id 0 is treated as no station, so tapping such a window does nothing.
				int id = markery.get(marker);
				if (id != 0 && mapaStacji.containsKey(id)) {
					Bundle infoBundle = new Bundle();
					infoBundle.putSerializable("stacja", mapaStacji.get(id));
					startActivityForResult(new Intent(getApplicationContext(), InformacjeOStacji.class).putExtras(infoBundle), WyszukiwarkaListaStacjiFragment.INFORMACJE_O_STACJI_EDYTUJ_REQUEST);
				}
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
		case R.id.menu_settings:
			Intent i = new Intent(this, UstawieniaActivity.class);
			startActivity(i);
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the station screen is passed on and this map closes; any other result
		// leaves the map open.
		if (requestCode == WyszukiwarkaListaStacjiFragment.INFORMACJE_O_STACJI_EDYTUJ_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			}
		} else {
			// Any other request code still closes this activity after default handling.
			super.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Runs on every resume, so each return to the map is counted.
	    mTracker.setScreenName("Pokaż stację na mapie");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
