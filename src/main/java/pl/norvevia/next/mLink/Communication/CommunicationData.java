/*
 * Process-wide static state shared by the service, its threads and the activities: the running
 * communication thread, the console and user identity, the device's own location, authorization
 * flags, saved login values and the question, object and device-command buffers. The service sets
 * communicationThread and calls CreateBuffers in onCreate. It clears communicationThread again in
 * onDestroy. Until CreateBuffers runs, ObjectBuffer and DeviceCommandBuffer are null, while
 * Questions exists from class load.
 */
package pl.norvevia.next.mLink.Communication;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import pl.norvevia.next.mLink.KronosData.KronosDeviceCommandBuffer;
import pl.norvevia.next.mLink.KronosData.KronosObjectBuffer;

public class CommunicationData
{
    /**
     * Null before the service's onCreate and again after its onDestroy.
     */
    public static CommunicationThread communicationThread;
    public static String ConsoleId="";
    public static String UserId="";
    public static String Name="";
    public static String Street="";
    public static String Number="";
    public static String CityName="";
    public static String ClientWebConsoleTrackSite = "";
    /**
     * Written by GPSTrackerThread on every fix. While it is null, the service sets every object's
     * distance to 0.
     */
    public static Location Location;
    public static boolean IsConsoleAuthorized = false;
    public static boolean IsUserAuthorized = false;
    public static boolean LogoAgencyChange = false;
    public static long LogoAgencyDate = 0;

    public static String AutomaticLogin_Login = "";
    public static String AutomaticLogin_Password = "";
    public static boolean AutomaticLogin = false;
    public static String LogoAgency = "";
    public static String LogoAgencyPath = "";

    public static String UserLogin = new String("");
    public static String UserPassword = new String("");

    public static KronosQuestionBuffer Questions = new KronosQuestionBuffer();
    public static KronosObjectBuffer ObjectBuffer;
    public static KronosDeviceCommandBuffer DeviceCommandBuffer;

    /**
     * Boxed Long, reset to 0 together with console authorization.
     */
    public static Long LastConsoleRegistrationRequest = 0L;

    public static Context appContex;
    public static boolean RestartApp = false;
    public static boolean restartConnection = false;

    /**
     * With clearId false the console id is kept but authorization is still dropped, so the console
     * must register again.
     */
    public static void ResetCommunication(boolean clearId)
    {
        if(clearId)
            ConsoleId = "";
        IsConsoleAuthorized = false;
        LastConsoleRegistrationRequest = 0L;
    }

    /**
     * Clears the user identity; an empty UserId stops the periodic position question in the
     * service. The console's track site stays for the next user of the connection.
     */
    public static void ResetUserInformation()
    {
        IsUserAuthorized = false;
        UserId="";
        Name="";
        Street="";
        Number="";
        CityName="";
    }

    /**
     * Replaces both buffers with new empty ones, discarding whatever the previous buffers held.
     */
    public static void CreateBuffers()
    {
        ObjectBuffer  = new KronosObjectBuffer();
        DeviceCommandBuffer = new KronosDeviceCommandBuffer();
    }
    public static Intent serviceIntent;
}
