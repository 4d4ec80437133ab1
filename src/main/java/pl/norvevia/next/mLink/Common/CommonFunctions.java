/*
 * Static helpers used across the app. They wrap a UUID in braces, build an MD5 hex digest, dump
 * bytes as hex and turn second-based timestamps into date strings. They also write an exception's
 * stack trace to a log and turn command result codes into text.
 */
package pl.norvevia.next.mLink.Common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class CommonFunctions 
{
	public static String UUID2Guid(UUID uuid)
	{
		// A UUID comes out as its 36-character dashed form between "{" and "}".
		return "{" + uuid.toString() + "}";
	}
	
	public static String MD5(String md5)
	{		 
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, so non-ASCII input is hashed as that
		    // charset encodes it.
		    byte[] array = md.digest(md5.getBytes());
		    
		    StringBuffer sb = new StringBuffer();
		    
		    for (int i = 0; i < array.length; ++i)
		    	sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
		      
		    return sb.toString();
		} 
		catch (NoSuchAlgorithmException e)
		{

	    }
		
		// Reached only when the MD5 algorithm is unavailable, giving an empty string.
		return new String("");
	}
	
	public static String LogByteArray(byte[] bytes, int startPosition, int length)
	{
		StringBuilder sb = new StringBuilder("");
		
		int l = 0;
		
		// The end index is clamped to the array length.
		if (startPosition + length > bytes.length)
			l = (bytes.length);
		else
			l = startPosition + length;
			
		
		// Example: bytes 01 AB 0F with start 0 and length 5 clamp l to 3 and give "1 ab f". The
		// output has no zero padding and no trailing space.
		for (int i = startPosition; i < l; i++)
		{
			if (i == l - 1)
				sb.append(Long.toHexString(bytes[i] & 0xFF));
			else
				sb.append(Long.toHexString(bytes[i] & 0xFF) + " ");
		}
		
		return sb.toString();
	}
	
	public static String ByteToHex(short data)
	{
		StringBuilder sb = new StringBuilder("");
		// Masking keeps the low 8 bits, so 0x1AB gives "ab", and 5 gives "5", which is padded
		// below to "05".
		sb.append(Long.toHexString(data & 0xFF));
				
		if (sb.length() > 2)
			return sb.substring(sb.length() - 2, sb.length() - 1);
		else
		{
			if (sb.length() < 2)
				sb.insert(0, "0");
			
			return sb.toString();
		}
	}

	public static String convertTime(long time){

        // The input is in seconds since the epoch; multiplying by 1000 gives Date its
        // milliseconds.
        Date date = new Date(time * 1000);
    	
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
        // Only this converter is pinned to UTC, so time 0 gives "1970/01/01 00:00:00". The other
        // converters use the device's default time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        
    	
        return format.format(date).toString();
    }
	
	public static String convertDate(long time){

        Date date = new Date(time * 1000);
    	
    	// Underscore-separated date, e.g. "1970_01_01" for time 0 in UTC.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        
        return format.format(date).toString();
    }
	
	
	public static String convertObjectTime(long time){

        Date date = new Date(time * 1000);
    	
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
        return format.format(date).toString();
    }
	
	public static String convertTimePeriod(long time){

        Date date = new Date(time * 1000);
    	
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        
        return format.format(date).toString();
    }
	
	
	public static void SaveLog(Exception e, String logExtension)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// The log entry holds the caller's label, the exception message and the full stack trace,
		// stored under the name "MCC_LOG".
		SDLogging.Save("MCC_LOG",logExtension + ": " + e.getMessage() + "\n" + sw.toString());
	}
	
	public static String CommandResultToStr(int result)
	{
		 // Any other code gives an empty string.
		 switch(result)
		 {
		 	case Consts.CommandResult.Timeouted: return "Timeout";
		 	
		 	case Consts.CommandResult.NotExecuted: return "Nie wykonano";
		 	
		 	case Consts.CommandResult.Executed: return "Wykonano";
		 	
		 	case Consts.CommandResult.Unknown: return "Nie znany stan";
		 	
		 	default: return "";
		 }
	}
}
