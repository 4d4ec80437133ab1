/*
 * STAND-IN for Google Play services (com.google.android.gms): only the members that mLink calls.
 * LocationServices hands the interval and the smallest displacement on to LocationManager; the
 * other values have no counterpart there and are only kept.
 */
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;
	long fastestInterval;
	long maxWaitTime;
	float smallestDisplacement;
	int priority;

	public void setInterval(long millis)
	{
		interval = millis;
	}

	public void setFastestInterval(long millis)
	{
		fastestInterval = millis;
	}

	public void setMaxWaitTime(long millis)
	{
		maxWaitTime = millis;
	}

	public void setSmallestDisplacement(float meters)
	{
		smallestDisplacement = meters;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}
}
