/*
 * STAND-IN for Google Play services (com.google.android.gms): the fused location provider of the
 * Google Play services app can't be had here, so FusedLocationApi hands each call on to Android's
 * own LocationManager and its GPS provider. Only the members that mLink calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class LocationServices
{
	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi
	{
		private final HashMap<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

		private static LocationManager Manager(GoogleApiClient client)
		{
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener, Looper looper)
		{
			android.location.LocationListener handOn = new android.location.LocationListener()
			{
				@Override
				public void onLocationChanged(Location location)
				{
					listener.onLocationChanged(location);
				}
			};
			synchronized (listeners)
			{
				listeners.put(listener, handOn);
			}
			Manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, handOn, looper);
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
		{
			android.location.LocationListener handOn;
			synchronized (listeners)
			{
				handOn = listeners.remove(listener);
			}
			if (handOn != null)
				Manager(client).removeUpdates(handOn);
		}

		public Location getLastLocation(GoogleApiClient client)
		{
			// Gives null until the GPS provider has had a fix, even where the fused provider would
			// have one from another source.
			return Manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
	}
}
