/*
 * STAND-IN for Google Play services (com.google.android.gms): only the member that mLink calls.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
	void onLocationChanged(Location location);
}
