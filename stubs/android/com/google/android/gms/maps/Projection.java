package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps Projection: a plain linear projection around the camera's target,
 * 256 pixels for the whole 360 degrees at zoom 0, doubling with each zoom level.
 */
public class Projection {
	static final double PIXELS_PER_DEGREE_AT_ZOOM_0 = 256.0 / 360.0;

	private final LatLng target;
	private final double pixelsPerDegree;
	private final int width, height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		this.pixelsPerDegree = PIXELS_PER_DEGREE_AT_ZOOM_0 * Math.pow(2, zoom);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(width / 2.0 + (location.longitude - target.longitude) * pixelsPerDegree),
				(int) Math.round(height / 2.0 - (location.latitude - target.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
				target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
	}
}
