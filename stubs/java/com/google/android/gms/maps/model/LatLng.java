/*
 * STAND-IN for Google Play services (com.google.android.gms): a point in degrees, only the members
 * that mLink uses.
 */
package com.google.android.gms.maps.model;

public final class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
