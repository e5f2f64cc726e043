package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for the maps CameraUpdateFactory, on the plain linear projection of Projection. */
public class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/** The largest zoom at which the bounds fit into width x height less the padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		double spanLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
		double spanLng = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
		double pixelsPerDegree = Math.min((width - 2 * padding) / spanLng, (height - 2 * padding) / spanLat);
		float zoom = (float) Math.min(21, Math.log(pixelsPerDegree / Projection.PIXELS_PER_DEGREE_AT_ZOOM_0) / Math.log(2));
		return new CameraUpdate(center, zoom);
	}
}
