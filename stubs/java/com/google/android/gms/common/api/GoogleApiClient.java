/*
 * STAND-IN for Google Play services (com.google.android.gms): the real client library works only
 * through the Google Play services app on the device, which can't be had here. This client needs
 * no service: connect() succeeds at once and calls back onConnected, and the location calls made
 * through it hand on to Android's own LocationManager (see LocationServices).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected = false;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks)
	{
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext()
	{
		return context;
	}

	public void connect()
	{
		connected = true;
		// onConnected runs inside connect(), on the caller's thread; the library delivers it
		// later.
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public static final class Builder
	{
		private final Context context;
		private ConnectionCallbacks callbacks;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			this.callbacks = callbacks;
			return this;
		}

		/** Nothing here can fail to connect, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, callbacks);
		}
	}
}
