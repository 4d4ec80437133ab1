/*
 * STAND-IN for Google Play services (com.google.android.gms): the real client library works only
 * through the Google Play services app on the device, which can't be had here. This file holds
 * only the members that mLink calls.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
	private final int errorCode;

	public ConnectionResult(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
