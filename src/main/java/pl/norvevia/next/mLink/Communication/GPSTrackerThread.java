/*
 * Receives fused location updates from Google Play services and passes each fix to
 * CommunicationData.Location and, as a MyPosition message, to the handler given at construction.
 * The constructor builds the API client and the request. start() connects and then starts the
 * thread, whose run loop calls startLocationUpdates every second, because updates can only be
 * requested once the asynchronous connect has finished. The Started flag stops repeated requests,
 * and onConnectionSuspended clears it so the loop requests again after reconnecting. destroy
 * removes the updates, disconnects and interrupts the loop.
 */
package pl.norvevia.next.mLink.Communication;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import pl.norvevia.next.mLink.Common.SDLogging;
import pl.norvevia.next.mLink.Common.TimeFunctions;

public class GPSTrackerThread extends Thread
	implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener
{
	private Handler EventHandler;

	/**
	 * True once updates have been requested on the current connection.
	 */
	private boolean Started=false;

	private boolean isGPSEnabled = true;

	protected Location mCurrentLocation;
	protected LocationRequest mLocationRequest;

	protected Context mContext;
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * Set by start and cleared by destroy. While it is true, onConnected requests updates.
	 */
	protected Boolean mRequestingLocationUpdates = false;

	// Location updates intervals in milliseconds
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000; // 5 Sek
	/**
	 * 2500 ms, half the regular interval.
	 */
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS/2;

	protected long mLastUpdateTime = 0;
	protected Location mLastSendLocation;

	// Display logcat messages
	protected static final String TAG = "KronosGPS_GPS";

	public GPSTrackerThread(Context Context, Handler handler)
	{
		mContext=Context;
		EventHandler=handler;

		buildGoogleApiClient();
	}

	protected synchronized void buildGoogleApiClient() {
		Log.i(TAG, "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		createLocationRequest();
	}

	protected void createLocationRequest() {
		// Asks for a fix every 5 s, at most every 2.5 s, with batching of no more than 5 s, only
		// after at least 5 m of movement, at high accuracy.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setMaxWaitTime(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setSmallestDisplacement(5.0f);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	protected void startLocationUpdates() 
	{
		// Does nothing until the client is connected. Callers can repeat it freely, because
		// Started prevents a second request.
		if(mGoogleApiClient.isConnected()&&!Started)
		{
			// Fixes are delivered on the main looper, so onLocationChanged runs on the same thread
			// as the service handler.
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this, Looper.getMainLooper());
			Started=true;
		}
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}

	@Override
	public void start()
	{
		// connect is asynchronous, so the startLocationUpdates call that follows normally finds
		// the client not yet connected and leaves the request to onConnected or the run loop.
		mGoogleApiClient.connect();

		if (!mRequestingLocationUpdates) {
			mRequestingLocationUpdates = true;
			startLocationUpdates();
		}
		super.start();
	}

	/**
	 * Stops the location updates, disconnects and ends the thread; Thread has no destroy() to hand
	 * on to.
	 */
	public void destroy()
	{
		// The flag ensures updates are removed only once, even if destroy is called again.
		if (mRequestingLocationUpdates) {
			mRequestingLocationUpdates = false;
			stopLocationUpdates();
		}

		mGoogleApiClient.disconnect();
		interrupt();
	}

	@Override
	public void onConnected(Bundle connectionHint) 
	{
		Log.i(TAG, "Connected to GoogleApiClient");

		// Only when no fix is known yet: the last known location is taken, and sendPosition
		// ignores it if it is null.
		if (mCurrentLocation == null) {
			CommunicationData.Location = mCurrentLocation;
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			sendPosition();
		}

		if (mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}
	
	public void sendPosition()
	{
		// A null fix updates nothing and sends no message.
		if(mCurrentLocation!=null) {
			CommunicationData.Location = mCurrentLocation;
			mLastUpdateTime = TimeFunctions.GetUnixNowTime();
			mLastSendLocation = mCurrentLocation;
			SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.MyPosition, null);
		}
	}

	/**
	 * Returns false when no handler was given, and otherwise the result of sendMessage.
	 */
	private boolean SendConsoleStateToUI(int State, Object Data)
	{
		Message consoleState = new Message();
		consoleState.what = State;
		consoleState.obj = Data;
		if(EventHandler!=null)
			return EventHandler.sendMessage(consoleState);
		else
			return false;
	}


	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		try {
				sendPosition();
		} catch (Exception e) {
			SDLogging.Save(TAG,e.getMessage());

		}
	}

	@Override
	public void run()
	{
		// Thread.run with no Runnable does nothing, so the loop below is the thread's work.
		super.run();
		try
		{
			Thread.State state;
			// Re-read each pass, but a running thread always reads RUNNABLE, so the loop ends on an
			// interrupt during sleep.
			state = Thread.currentThread().getState();
			while(state == Thread.State.RUNNABLE)
			{
				try
				{
					// Retries the request each second until the client has connected.
					startLocationUpdates();
					Thread.sleep(1000);
					state = Thread.currentThread().getState();
				}
				catch(InterruptedException e)
				{
					// destroy's interrupt lands here during sleep and ends the thread.
					break;
				}
				catch(Exception e)
				{
					SDLogging.Save(TAG, "Exception in while : " + e.getMessage());
				}
			}
		}
		catch(Exception e)
		{
			SDLogging.Save(TAG, "Exception : " + e.getMessage());
			Thread.yield();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i(TAG, "Connection suspended");
		// Clearing the flag lets the run loop request updates again once the reconnect completes.
		Started = false;
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failed connection is only logged. The run loop keeps trying startLocationUpdates,
		// which does nothing while the client is not connected.
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

	}
}
