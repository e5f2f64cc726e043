package com.google.android.gms.maps.model;

/** Stand-in for the maps MarkerOptions. */
public class MarkerOptions {
	/**
	 * Unlike Google Maps, no getters: package code reads these fields.
	 */
	LatLng position;
	String title;
	String snippet;
	boolean visible = true;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
