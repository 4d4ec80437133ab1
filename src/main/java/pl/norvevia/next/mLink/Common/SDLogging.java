/*
 * Writes log lines to the Android log and also appends them, prefixed with the current time, to a
 * text file on external storage whose name is built from the current date by
 * CommonFunctions.convertDate.
 */
package pl.norvevia.next.mLink.Common;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/** -----------------------------------------------------------   
 *	Zapisuje log
 *  
 * -----------------------------------------------------------   
 * */
public class SDLogging {

	@SuppressLint("SdCardPath")
	public static void Save(final String TAG, final String text) {
		
		// Save writes only when Settings.Logging is true; SaveAlways skips that check.
		if(Settings.Logging==true) {
		try {
			android.util.Log.i(TAG, text);

			File root = new File("/sdcard/mLink"+CommonFunctions.convertDate(TimeFunctions.GetUnixNowTime())+".txt");
			
			if(root.exists()==false) {
				root.createNewFile();
			}
			
			 Boolean append = true;
	            // The file is opened in append mode and closed on every call; any exception is
	            // swallowed, so a failed write loses the line with no sign to the caller.
	            FileOutputStream fos = new FileOutputStream(root, append);
	            OutputStreamWriter wr = new OutputStreamWriter(fos);

	            wr.append(CommonFunctions.convertTime(TimeFunctions.GetUnixNowTime()) + "| " + text+ "\n");

	            wr.close();
	            fos.close();
			
		} catch (Exception e) {		
		}
		}
	}

	public static void SaveAlways(final String TAG, final String text) {
		
		try {
			android.util.Log.i(TAG, text);

			File root = new File("/sdcard/mLink"+CommonFunctions.convertDate(TimeFunctions.GetUnixNowTime())+".txt");
			
			if(root.exists()==false) {
				root.createNewFile();
			}

			 Boolean append = true;
	            FileOutputStream fos = new FileOutputStream(root, append);
	            OutputStreamWriter wr = new OutputStreamWriter(fos);

	            wr.append(CommonFunctions.convertTime(TimeFunctions.GetUnixNowTime()) + "| " + text+ "\n");

	            wr.close();
	            fos.close();
		} catch (Exception e) {		
		}
		
	}		

}
