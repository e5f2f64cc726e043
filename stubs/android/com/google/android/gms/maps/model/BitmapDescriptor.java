package com.google.android.gms.maps.model;

/** Stand-in for the maps BitmapDescriptor: the drawable resource of a marker's icon. */
public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
