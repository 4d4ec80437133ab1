/*
 * Runs as a sticky background service that owns the connection thread, the GPS tracker and two
 * polling threads, and turns their Handler messages into broadcasts for the map screen
 * (MainActivity.action) and the login screen (LoginActivity.action). onCreate loads connection
 * settings into Settings, starts the communication and GPS threads with one shared handler,
 * creates the data buffers, then starts a 10-second position poll and a 1-second connectivity
 * check. FrameInfo messages go to AnalyseFrame, which reads the answer parts of a question into
 * the object or device-command buffer, recomputes distances to the device's own location and may
 * raise a leash notification. onDestroy stops the tracker and interrupts every thread. Binding
 * returns the AIDL stub.
 */
package pl.norvevia.next.mLink.Communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import pl.norvevia.next.mLink.Activity.LoginActivity;
import pl.norvevia.next.mLink.Activity.MainActivity;
import pl.norvevia.next.mLink.Activity.SettingsActivity;
import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Common.SDLogging;
import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.ImLinkService;
import pl.norvevia.next.mLink.KronosTypes.KBool;
import pl.norvevia.next.mLink.KronosTypes.KString;
import pl.norvevia.next.mLink.R;

public class CommunicationService extends Service  {

	GPSTrackerThread GPSTracker;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * The binder that onBind returns to clients.
	 */
	private final IBinder kronosGPSCommunication = new KronosGPSCommunication();

	/**
	 * Created on the main thread in onCreate, so the handler runs on the main looper and handles
	 * messages only after onCreate returns and the buffers exist.
	 */
	public ActivityHandler MessageInfo = null;
	private boolean noChangeIndexAccount=false;

	public class LocalBinder extends Binder
	{
		CommunicationService getService()
		{
			return CommunicationService.this;
		}
	}

	private NotificationManager notificationManager;
	
	public void onCreate() 
	{
		MessageInfo  =new ActivityHandler();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Address and port are stored as strings. The address is trimmed and defaults to the
		// loopback address.
		Settings.ConnectionAddress = sharedPreferences.getString(SettingsActivity.settingsAddress, "127.0.0.1").trim();
		// A non-numeric port preference makes Integer.valueOf throw NumberFormatException, and
		// onCreate fails. The same holds for the leash length below.
		Settings.ConnectionPort = Integer.valueOf(sharedPreferences.getString(SettingsActivity.settingsPort, "8521"));
		Settings.CryptFramesCode = sharedPreferences.getString(SettingsActivity.settingsEncryptionKey, "");
		Settings.CryptFramesData = sharedPreferences.getBoolean(SettingsActivity.settingsEncryption, false);
		Settings.DefaultLeashLength = Integer.valueOf(sharedPreferences.getString(SettingsActivity.settingsDefaultLeashLength, "50"));

		// The thread reports console state and received frames through MessageInfo.
		CommunicationData.communicationThread  =new CommunicationThread(this,MessageInfo);
		CommunicationData.communicationThread.start();

		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

		GPSTracker=new GPSTrackerThread(getApplicationContext(), MessageInfo);
		GPSTracker.start();


		// Called after both threads have started. Handler messages are processed only after
		// onCreate returns, so frame handling still finds the buffers created.
		CommunicationData.CreateBuffers();
		
		// Every 10 seconds, while a user is logged in, sends the account position question into
		// the shared question buffer.
		getPositionsThread = new Thread( 
			new Runnable() 
			{
				public void run() 
				{ 
					Thread.State state;
					state = Thread.currentThread().getState();
				    try
				    {
					 	// state is read only once, before the loop, so the loop runs until sleep
					 	// throws on the interrupt from onDestroy.
					 	while(state == Thread.State.RUNNABLE)
					 	{
					 		try
					 		{
						 		// An empty UserId, for example after ResetUserInformation, skips
						 		// the question but keeps the loop running.
						 		if(!CommunicationData.UserId.equals(""))
						 		{
						 			QuestionFactory.SendQuestionAccountPositionFrame(CommunicationData.UserId, CommunicationData.Questions);
						 		}
					 		}
					 		catch(Exception e)
						 	{
					 			// A send failure is only printed, and the next pass tries again.
					 			try
					 			{
						 			e.printStackTrace();
					 			}
					 			catch(Exception ee)
					 			{
					 				
					 			}
						 	}
					 		// An interrupt from onDestroy makes this sleep throw
					 		// InterruptedException, which the outer catch takes, ending the
					 		// thread.
					 		Thread.sleep(10000);	
					 	}
				    }
				    catch(Exception e)
				    {
				    	e.printStackTrace();
				    }
				} 
			}
			);
		getPositionsThread.start();


		// Once a second, broadcasts NoConnection or Connection to the map screen based on the
		// device network and the client socket.
		checkConnectionThread = new Thread(
				new Runnable()
				{
					public void run()
					{
						Thread.State state;
						state = Thread.currentThread().getState();
						try
						{
							// Same one-time state read as above: this loop runs once a second until
							// onDestroy interrupts it.
							while(state == Thread.State.RUNNABLE)
							{
								try
								{
									// With no network, NoConnection is sent without asking the
									// socket.
									if(isOnline())
									{
										if(CommunicationData.communicationThread.ClientSocketIsNotConnected())
										{
											SendBroadcastMap(CommunicationConsts.CommunicationiInfo.NoConnection);
										}
										else
										{
											SendBroadcastMap(CommunicationConsts.CommunicationiInfo.Connection);
										}
									}
									else
									{
										SendBroadcastMap(CommunicationConsts.CommunicationiInfo.NoConnection);
									}
								}
								catch(Exception e)
								{
								}
								Thread.sleep(1000);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
		);
		checkConnectionThread.start();
	}

	/**
	 * Counts a network that is still connecting as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Posts the leash alert for one object. The title is the object name, and the text is the
	 * localized distance label followed by the given distance.
	 */
	private void Notification(String title, String text)
	{
		try
		{
			Intent notificationIntent = null;
			PendingIntent contentIntent;

			notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The notification opens the existing MainActivity, reusing the top instance.
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

			long when = System.currentTimeMillis();   // notification time
			CharSequence contentText = getString(R.string.distance) + ": "+text;      // message for notification

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.icon).setTicker(getString(R.string.app_name)).setWhen(when)
                            .setContentTitle(title).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true);

			// DEFAULT_ALL enables the default sound, vibration and lights.
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			Notification notification = mBuilder.build();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// Every alert uses notification id 0, so a new alert replaces the previous one instead
			// of stacking.
			notificationManager.notify(0, notification);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


	}

	private boolean isNetworkEnabled;
	private LocationManager locationManager;
	private Thread getPositionsThread;
	private Thread checkConnectionThread;

	/**
	 * Stricter than isOnline: it requires a connection that is fully established, not one that is
	 * still connecting.
	 */
	private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * The map screen's broadcasts carry the message code in the "Type" int extra. The overload
	 * below adds a "Data" string.
	 */
	private void SendBroadcastMap(int Type)
	{
		Intent intent =new Intent(MainActivity.action);
		intent.putExtra("Type",Type);
		sendBroadcast(intent);
	}
	private void SendBroadcastMap(int Type, String Data)
	{
		Intent intent =new Intent(MainActivity.action);
		intent.putExtra("Type",Type);
		intent.putExtra("Data",Data);
		sendBroadcast(intent);
	}
	/**
	 * The same layout, sent with the login screen's action.
	 */
	private void SendBroadcastLogin(int Type)
	{
		Intent intent =new Intent(LoginActivity.action);
		intent.putExtra("Type",Type);
		sendBroadcast(intent);
	}
	private void SendBroadcastLogin(int Type, String Data)
	{
		Intent intent =new Intent(LoginActivity.action);
		intent.putExtra("Type",Type);
		intent.putExtra("Data",Data);
		sendBroadcast(intent);
	}

	/**
	 * Sets each object's Distance in metres from the device's own location to the object's first
	 * stored position. The distance is 0 when either location is missing. Example: a leash-enabled
	 * object with LeashLength 50 and a measured distance of 63.7 m gets Distance 63, and since 50
	 * < 63 an alert with text 63 is posted. At exactly 50 m no alert is posted.
	 */
	private void calculateDistance()
	{
		Location obj=null;
		for(int j=0;j<CommunicationData.ObjectBuffer.objectList.size();j++)
		{
			// Reset for each object, so an object without positions does not reuse the previous
			// object's location.
			obj=null;
			if(CommunicationData.ObjectBuffer.objectList.get(j).Positions.size()>0)
			{
				obj=CommunicationData.ObjectBuffer.objectList.get(j).Positions.get(0).location;
			}
			if(CommunicationData.Location!=null&&obj!=null)
			{
				// The cast truncates the float metres toward zero.
				CommunicationData.ObjectBuffer.objectList.get(j).Distance = (int)CommunicationData.Location.distanceTo(obj);
				if(CommunicationData.ObjectBuffer.objectList.get(j).LeashEnabled==true)
				{
					// This check runs on every recompute, so an object beyond its leash re-posts
					// the alert each time.
					if(CommunicationData.ObjectBuffer.objectList.get(j).LeashLength<CommunicationData.ObjectBuffer.objectList.get(j).Distance)
					{
						Notification(CommunicationData.ObjectBuffer.objectList.get(j).Name,String.valueOf(CommunicationData.ObjectBuffer.objectList.get(j).Distance));
					}
				}
			}
			else
			{
				CommunicationData.ObjectBuffer.objectList.get(j).Distance=0;
			}
		}
	}
	
	/**
	 * Routes codes from the communication and GPS threads. Login and registration events go to the
	 * login screen. Command-buffer changes, own-position updates and unregister refusals go to the
	 * map screen. Received frames go to AnalyseFrame. Any other code is dropped.
	 */
	private class ActivityHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
             switch(msg.what)
             {
	             case CommunicationConsts.CommunicationiInfo.ConsoleRegistration:
	                 break;
	             case CommunicationConsts.CommunicationiInfo.UserNeedRegistration:
	             {
	                 SendBroadcastLogin(msg.what);
	                 break;
	             }
	             case CommunicationConsts.CommunicationiInfo.UserRegistration:
	             {
	                 SendBroadcastLogin(msg.what);
	                 break;
	             }
	             case CommunicationConsts.CommunicationiInfo.CommunicationError:
	             {
					 // String.valueOf turns a null msg.obj into the text "null".
					 SendBroadcastLogin(msg.what, String.valueOf(msg.obj));
	                 break;
	             }
	             case CommunicationConsts.CommunicationiInfo.CommunicationEncryptionError:
	             {
	                 break;
	             }
	             case CommunicationConsts.CommunicationiInfo.FrameInfo:
	             {
	                 // For this code the sender must put a FrameInfo in msg.obj, otherwise the
	                 // cast throws ClassCastException.
	                 FrameInfo frameInfo = (FrameInfo) msg.obj;
	                 AnalyseFrame(frameInfo);
	                 break;
	             }
	             case CommunicationConsts.CommunicationiInfo.ConnectionEstablished:
	             {
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.ConnectionClosed:
	             {
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.CommunicationThreadError:
	             {			 
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.Text:
	             {			 
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.UserRegistrationFailed:
	             {
	                 SendBroadcastLogin(msg.what);
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.UserUnregister:
	             {
	                 SendBroadcastLogin(msg.what);
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.CommandBufferChanged:
	             {
	               SendBroadcastMap(msg.what, String.valueOf(msg.obj));
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.MyPosition:
	             {
					 // Distances are recomputed before the map screen learns of the new own
					 // position, so it reads updated values.
					 calculateDistance();
	                 SendBroadcastMap(msg.what);
	            	break;
	             }
	             case CommunicationConsts.CommunicationiInfo.NackUserUnregister:
                 {
					 SendBroadcastMap(msg.what);
	                    break;
                 }
             }
        }
    }

	/** Called when the service is destroyed. */
    @Override
    public void onDestroy() 
    {
    	// A failure in stopping the tracker is only printed, so the remaining threads are still
    	// interrupted.
    	try
		{
			GPSTracker.destroy();
			GPSTracker=null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Each interrupt wakes its thread from sleep, which ends that thread's loop.
		getPositionsThread.interrupt();
		getPositionsThread=null;
		checkConnectionThread.interrupt();
		checkConnectionThread = null;
		// The null check lets onDestroy run even if the connection thread was never created or was
		// already cleared.
		if(CommunicationData.communicationThread!=null)
        {
            CommunicationData.communicationThread.interrupt();
            CommunicationData.communicationThread=null;
        }
		// Removes any leash alert still on screen.
		notificationManager.cancelAll();	
    	super.onDestroy();
    }
  
    /**
     * Clients always get the AIDL stub.
     */
    @Override
	public IBinder onBind(Intent intent) 
	{
		return kronosGPSCommunication;
	}
    
    /**
     * fiAnswerEnd is a question answer: the parts are read by index until the last one is flagged
     * or GetAnswer fails, and the question is then removed. fiQuestionTimeout is an error answer;
     * only console registration and user login are reported. Any exception is only logged.
     */
    public void AnalyseFrame(FrameInfo frameInfo)
    {
        try
        {
            switch (frameInfo.Info)
            {
                case Consts.FrameInfo.fiAnswerEnd: //answer to client question
                {
                    int i = 0;
                    switch (frameInfo.Type)
                    {
                        case Consts.FrameType.ftMobileKronosGPSGetSignalsGroups: // objects signals
                        {
                            KString frameData = new KString("");
                            KBool lastAnswer = new KBool(false);
                            i = 0;
                            // GetAnswer fills frameData and lastAnswer for part i. The loop stops
                            // after the part flagged as last, or as soon as GetAnswer returns
                            // false, for example when part i has not arrived.
                            while (lastAnswer.getValue() == false&&CommunicationData.Questions.GetAnswer(frameInfo.Type, frameInfo.Id, i, frameData, lastAnswer))
                            {
                                // A part that cannot be applied marks the object question as ended
                                // and stops reading further parts.
                                if (!CommunicationData.ObjectBuffer.UpdateSignalsGroup(frameData.getValue()))
                                {

                                    CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = true;
                                    break;
                                }
                                CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = lastAnswer.getValue();
                                // Sent once for each applied part.
                                SendBroadcastMap(CommunicationConsts.CommunicationiInfo.BatteryLevel);

                                i++;
                            }
                            break;
                        }
                        case Consts.FrameType.ftMobileKronosGPSObjectList: //question about objects data
                        {
                            KString frameData = new KString("");
                            KBool lastAnswer = new KBool(false);
                            i = 0;
                            while (lastAnswer.getValue() == false&&CommunicationData.Questions.GetAnswer(frameInfo.Type, frameInfo.Id, i, frameData, lastAnswer))
                            {
                                // The part index and the last-part flag are passed along with the
                                // data: i == 0 marks the first part.
                                if (!CommunicationData.ObjectBuffer.UpdateData(frameData.getValue(), i == 0, lastAnswer.getValue()))
                                {
                                    break;
                                }
                                // Answer  END?
                                CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = lastAnswer.getValue();
                                i++;
								calculateDistance();
                            }
							// After the object list is read, and only when it has at least one
							// object, the device command list is requested for the first object. A
							// failure to send that question is ignored. The login screen is told
							// the list is loading, or that it is empty.
							if(CommunicationData.ObjectBuffer.objectList.size()>0)
							{
									try
									{
										QuestionFactory.SendQuestionWithIdObject(Consts.FrameType.ftMobileKronosGPSObjectDeviceCommandList, CommunicationData.ObjectBuffer.objectList.get(0).Id, CommunicationData.Questions);
									}
									catch(Exception e)
									{

									}
									SendBroadcastLogin(CommunicationConsts.CommunicationiInfo.AccountListLoading);
                           }
							else
							{
								SendBroadcastLogin(CommunicationConsts.CommunicationiInfo.AccountListEmpty);
							}
                            break;
                        }
						case Consts.FrameType.ftMobileKronosGPSObjectPosition: //question about objects position
						{
							KString frameData = new KString("");
							KBool lastAnswer = new KBool(false);
							i=0;
							while(lastAnswer.getValue()==false&&CommunicationData.Questions.GetAnswer(frameInfo.Type,frameInfo.Id,i,frameData,lastAnswer))
							{
								// A position part that cannot be applied marks the object question
								// as ended and stops the loop.
								if(CommunicationData.ObjectBuffer.UpdateDataPosition(frameData.getValue())==false)
								{
                                    CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = true;
                                    break;
								}
                                CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = lastAnswer.getValue();
                                // Distances are recomputed for each position part, before the map
                                // screen is told.
                                calculateDistance();
                                SendBroadcastMap(CommunicationConsts.CommunicationiInfo.PositionLoading);
                                i++;
							}
							break;
						}
						case Consts.FrameType.ftMobileKronosGPSObjectDeviceCommandList: //question about device commands
						{
							KString frameData = new KString("");
							KBool lastAnswer = new KBool(false);
							i=0;
							while(lastAnswer.getValue()==false&&CommunicationData.Questions.GetAnswer(frameInfo.Type,frameInfo.Id,i,frameData,lastAnswer))
							{
								// A command part that cannot be applied marks the command question
								// as ended.
								if(!CommunicationData.DeviceCommandBuffer.UpdateData(frameData.getValue(),i==0,lastAnswer.getValue()))
								{
                                    CommunicationData.DeviceCommandBuffer.QuestionEnd = true;
                                    break;
								}
                                CommunicationData.DeviceCommandBuffer.QuestionEnd = lastAnswer.getValue();
                                i++;
							}
							// Sent after the loop even when no part was read.
							SendBroadcastMap(CommunicationConsts.CommunicationiInfo.CommandListLoading);
							break;
						}
                        // Both execute types share one handler. Each part is passed on without any
                        // check of its result.
                        case Consts.FrameType.ftMobileKronosGPSExecuteCommandWithParameters: //question about execute with parameters
                        case Consts.FrameType.ftMobileKronosGPSExecuteCommand: //question about execute status
                        {
                            KString frameData = new KString("");
                            KBool lastAnswer = new KBool(false);
                            i = 0;
                            while (lastAnswer.getValue() == false&&CommunicationData.Questions.GetAnswer(frameInfo.Type, frameInfo.Id, i, frameData, lastAnswer))
                            {
                                CommunicationData.communicationThread.Commands.AnalyseExecuteCommandAnswer(frameData.getValue());
                                i++;
                            }

                            // The map screen receives the same code as for a command list reload.
                            SendBroadcastMap(CommunicationConsts.CommunicationiInfo.CommandListLoading);
                            break;
                        }

                        // Each image part that is applied is broadcast separately.
                        case Consts.FrameType.ftMobileKronosGPSGetImages: //question about new images
						{
							KString frameData = new KString("");
							KBool lastAnswer = new KBool(false);
							i=0;
							while(lastAnswer.getValue()==false&&CommunicationData.Questions.GetAnswer(frameInfo.Type,frameInfo.Id,i,frameData,lastAnswer))
							{
								if(CommunicationData.ObjectBuffer.UpdateImages(frameData.getValue())==false)
								{
                                    CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = true;
                                    break;
								}
                                CommunicationData.ObjectBuffer.ObjectsDataQuestionEnd = lastAnswer.getValue();
                                SendBroadcastMap(CommunicationConsts.CommunicationiInfo.ImageFromServer);
                                i++;
							}
							break;
						}
					}
                    // The question is removed after every fiAnswerEnd, including frame types not
                    // handled above, so its answer parts are not read again.
                    CommunicationData.Questions.RemoveQuestion(frameInfo.Id);
                    break;
                }
                // Timeouts for any other question type are ignored.
                case Consts.FrameInfo.fiQuestionTimeout: // answer error
                {
                    switch (frameInfo.Type)
                    {
                        case Consts.FrameType.ftMobileKronosGPSRegister:
                        case Consts.FrameType.ftMobileKronosGPSUserLogin:
						{
							SendBroadcastLogin(CommunicationConsts.CommunicationiInfo.ConnectionNoConnected);
							break;
						}
					}
                }
            }
        }
        catch(Exception e)
        {
            // getMessage may be null, and that null is what gets saved.
            SDLogging.Save("Analysys",e.getMessage());
        }
    }
    
    /**
     * START_STICKY asks the system to recreate the service after it is killed. The incoming intent
     * is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        return START_STICKY;
    }
    
    
    /**
     * The remote interface: sendMessage does nothing, isServiceConnected always reports true, and
     * stopService stops the service.
     */
    private final class KronosGPSCommunication extends ImLinkService.Stub
	{
		public void sendMessage(int command) throws RemoteException
		{
		}
		
		public boolean isServiceConnected() throws RemoteException 
		{
	        return true;
	    }

		public void stopService() throws RemoteException {
			// stopSelf ends the started state. onDestroy runs once no client remains bound.
			stopSelf();
		}
		
		/**
		 * The frame data string becomes the broadcast action, and the frame type goes in the
		 * "FrameType" extra.
		 */
		private void SendBroadcast(int FrameType, String FrameData)
		{
			Intent intent = new Intent(FrameData);
			intent.putExtra("FrameType", FrameType);
			sendBroadcast(intent);
		}

		
	}
}
