/*
 * Stand-in for Google Maps' BitmapDescriptor, which no registry here serves: the drawable
 * resource a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
