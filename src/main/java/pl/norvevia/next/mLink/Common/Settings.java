/*
 * Holds application-wide static settings read directly by other classes: the connection target,
 * the logging switch checked by SDLogging.Save, and the frame cipher key that
 * KronosFrame.FillBytes passes to VMPC.
 */
package pl.norvevia.next.mLink.Common;

/** -----------------------------------------------------------   
 *	Odpowiada za ustawienia aplikacji
 *  
 * -----------------------------------------------------------   
 * */
public final class Settings {
	
	/**
	 * Połączenie port TCP
	 */	 
	public static int ConnectionPort = 1240;
	
	/**
	 * Połączenie adres IP/URL
	 */	 
	public static String ConnectionAddress = new String("192.168.0.32");
	
	
	/**
	 * Final, so the check in SDLogging.Save is fixed at build time.
	 */
	public static final boolean Logging = true;
	
	// ---------------------------------------------------------------------
	// Dane związane z obsługu mLink
	// ---------------------------------------------------------------------

	public static int DefaultLeashLength = 50;	
		
	public static boolean CryptFramesData = false;
	
	public static String CryptFramesCode = new String("ABCDE");


}
