/*
 * A layout that wraps a map and detects a long press on the open marker info window. On each
 * touch, it tests whether the raw touch point lies in a rectangle around the marker's screen
 * position, sized from the info-window view. It times the press from ACTION_DOWN. A later event
 * over 650 ms after that, still inside the rectangle, fires the callback once. init must supply
 * the map and listener, and setMarkerInfoWindow the shown marker, before detection can run.
 */
package pl.soldevan.palivoid;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapViewLongClickWrapper extends RelativeLayout {
	
	public interface MapInfoWindowLongClickListener {
		// callback
		public void infoWindowLongClick(Marker m);
	}
	
	private MapInfoWindowLongClickListener listener;
	private GoogleMap map;
	private View infoWindow;
	private Marker marker;
	/**
	 * Pixels that shift the info-window rectangle down from the marker's projected point.
	 */
	private int bottomOffset=0;
	private boolean infoWindowClicked=false;
	/**
	 * Time of the last ACTION_DOWN, or -1 after a long click has fired so that it fires only once
	 * per press.
	 */
	private long time=-1;
	
	public MapViewLongClickWrapper(Context context) {
		super(context);
	}
	
	public MapViewLongClickWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapViewLongClickWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(MapInfoWindowLongClickListener listener, GoogleMap map, int bottomOffset) {
		this.listener = listener;
		this.map = map;
		this.bottomOffset = bottomOffset;
	}
	
	public void setMarkerInfoWindow(View infoWindow, Marker marker) {
		this.infoWindow = infoWindow;
		this.marker = marker;
	}
	
	public boolean isInfoWindowClicked() {
		return infoWindowClicked;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reset on every event, so isInfoWindowClicked reflects only the most recent touch.
		infoWindowClicked = false;
		
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// obliczenie koordynatow obszaru dymka marker info window
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			// Example: with the marker at (300,500), a 200×100 window and an offset of 20, the
			// touch counts when x is between 200 and 400 and y is between 420 and 520, bounds
			// excluded.
			if (ev.getRawX() < point.x+(infoWindow.getWidth()/2) && 
					ev.getRawX() > point.x-(infoWindow.getWidth()/2) && 
					ev.getRawY() < point.y+bottomOffset && 
					ev.getRawY() > point.y-infoWindow.getHeight()+bottomOffset) {
				infoWindowClicked = true;
			}
		}
		
		
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			time=System.currentTimeMillis();
			break;
		default:
			break;
		}
		
		// The delay is checked only when another event such as a move or up arrives, so a press is
		// detected on the first event after 650 ms.
		if(time!=-1 && System.currentTimeMillis()-time>650){
			if(infoWindowClicked) {
				time=-1;
				// listener is set together with map in init, and infoWindowClicked needs a
				// non-null map.
				listener.infoWindowLongClick(marker);
				performLongClick();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Rounds to the nearest pixel; 10 dp at density 1.5 gives 10*1.5+0.5 = 15.5, truncated to 15.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
}
