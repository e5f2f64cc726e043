package pl.soldevan.palivoid.shadows;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoding service, as a device has it: every Geocoder, also those the app makes
 * itself, answers with the addresses a test gives here.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

	public static List<Address> zPolozenia = new ArrayList<Address>();
	public static List<Address> zNazwy = new ArrayList<Address>();
	public static final List<String> zapytania = new ArrayList<String>();
	/** A lookup by name made on the UI thread, where a device's network lookup freezes the screen. */
	public static boolean wWatkuUi = false;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(zPolozenia);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		zapytania.add(locationName);
		wWatkuUi |= Looper.myLooper() == Looper.getMainLooper();
		return new ArrayList<Address>(zNazwy);
	}

	public static void reset() {
		zPolozenia = new ArrayList<Address>();
		zNazwy = new ArrayList<Address>();
		zapytania.clear();
		wWatkuUi = false;
	}
}
