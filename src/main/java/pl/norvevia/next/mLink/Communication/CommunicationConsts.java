/*
 * Integer codes that the communication thread, the GPS tracker and the service pass as
 * Message.what to the service handler, and that the service forwards as the "Type" extra of its
 * broadcasts. The values must stay distinct because the service uses them as case labels in one
 * switch, where a duplicate label would not compile.
 */
package pl.norvevia.next.mLink.Communication;

public class CommunicationConsts {

    /**
     * An inner class that holds only compile-time constants, so callers read it through the outer
     * name and never create an instance.
     */
    public class CommunicationiInfo
    {

        final static public int FrameInfo = 0;
        final static public int ConsoleRegistration = 1;
        final static public int UserNeedRegistration = 2;
        final static public int UserRegistration = 3;
        final static public int CommunicationError = 4;
        final static public int ConnectionEstablished = 5;
        final static public int ConnectionClosed = 6;
        final static public int CommunicationThreadError = 7;
        final static public int CommandBufferChanged = 8;
        final static public int Text = 9;

        final static public int CommunicationEncryptionError = 10;
        final static public int AccountListLoading = 11;
        final static public int CommandListLoading = 12;
        final static public int UserRegistrationFailed = 13;
        final static public int PositionLoading = 14;
        /**
         * No constant here has the value 15.
         */
        final static public int SetAutoRotate = 16;
        final static public int QRCode = 17;
        final static public int UserUnregister = 18;
        /**
         * Reported to the login screen when a console registration or user login question times
         * out.
         */
        final static public int ConnectionNoConnected = 19; // we havent connection to server

        final static public int SetObjectArea = 20;
        final static public int BatteryLevel = 21;
        final static public int NackUserUnregister = 22;

        final static public int MyPosition = 23;
        final static public int ImageFromServer = 24;
        final static public int AccountListEmpty = 25;

        /**
         * NoConnection and Connection are broadcast to the map screen once a second by the
         * service's connection check.
         */
        final static public int NoConnection = 26;
        final static public int Connection = 27;

        final static public int RefreshCommand = 28;
        final static public int SetTestingMode = 29;
    }
}
