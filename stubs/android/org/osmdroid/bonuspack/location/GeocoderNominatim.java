package org.osmdroid.bonuspack.location;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for osmbonuspack's GeocoderNominatim. Nominatim is a web service that can't be
 * reached from here, so every look-up reports it unreachable, as a failed connection would.
 */
public class GeocoderNominatim {

	public GeocoderNominatim(Context context, Locale locale) {
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		throw new IOException("Nominatim is unreachable");
	}

	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		throw new IOException("Nominatim is unreachable");
	}
}
