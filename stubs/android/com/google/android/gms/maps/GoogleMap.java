package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps GoogleMap (a renderer, not rebuilt): it keeps its markers and camera,
 * shows a marker's info window inside its own view, and turns a tap on that view into a point
 * of the map. Markers themselves are not drawn.
 */
public class GoogleMap implements Marker.InfoWindowHost {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final FrameLayout view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private Marker shownMarker;
	private View infoWindow;

	GoogleMap(FrameLayout view) {
		this.view = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every ACTION_UP is a map click, even after a drag; Google Maps pans on drags and
				// reports only taps.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && onMapClickListener != null) {
					onMapClickListener.onMapClick(getProjection().fromScreenLocation(
							new Point((int) event.getX(), (int) event.getY())));
				}
				return true;
			}
		});
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** The stand-in has no device position to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	@Override
	public void showInfoWindow(final Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		hideInfoWindow();
		// No adapter, or null from both methods, shows nothing; Google Maps shows its default
		// title-and-snippet window.
		if (window == null) {
			return;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		// Added at the top-left corner, not above the marker as in Google Maps.
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		infoWindow = window;
		shownMarker = marker;
	}

	@Override
	public boolean isInfoWindowShown(Marker marker) {
		return shownMarker == marker;
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = null;
		shownMarker = null;
	}
}
