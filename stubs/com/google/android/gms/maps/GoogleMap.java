/*
 * Stand-in for Google Maps' GoogleMap, which no registry here serves. It keeps the markers,
 * listeners and camera moves it is given; it draws nothing.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private CameraUpdate camera;

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void clear() {
		markers.clear();
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final void animateCamera(CameraUpdate update) {
		camera = update;
	}

	/** The user's side of the map: the markers it shows. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The user taps a marker, which opens its info window, then taps that window. */
	public View clickInfoWindow(Marker marker) {
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
		return window;
	}
}
