package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps Marker. Showing its info window is left to the map that made it
 * (com.google.android.gms.maps.GoogleMap).
 */
public class Marker {

	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final InfoWindowHost host;
	private final MarkerOptions options;

	public Marker(InfoWindowHost host, MarkerOptions options) {
		this.host = host;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}
}
