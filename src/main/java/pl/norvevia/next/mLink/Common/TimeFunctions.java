package pl.norvevia.next.mLink.Common;

import java.util.Calendar;
import java.util.Date;

/** -----------------------------------------------------------   
 *	Klasa obsługująca czas
 *  
 * -----------------------------------------------------------   
 * */
public final class TimeFunctions {

    /**
     * Zwraca czas UNIX
     * @return czas UNIX
     */
    public static final long GetUnixNowTime() {        
    	// Milliseconds are truncated to whole seconds.
    	return (new Date().getTime() / 1000);
    }
    
    /**
     * Zwraca czas UNIX dla końca dnia
     * @return czas UNIX
     */
    public static final long GetUnixNowTimeEndDay() {        
    	// Works in local time with the deprecated Date setters. Milliseconds are kept from now,
    	// and /1000 drops them.
    	Date date = new Date();
		date.setHours(23);
		date.setMinutes(59);
		date.setSeconds(59);
			
    	return (date.getTime() / 1000);
    }    
    
    
    /**
     * Zwraca czas dane w sekundach do czasu aktualnego w UNIX
     * @return czas UNIX
     */
    public static final long GetUnixNowTimePlus(long sec) {        
    	return GetUnixNowTime() + sec;
    }   
    
    /**
     * Pobiera czas początku dnia UTC
     * @return Czas początku dnia UTC
     */
    public static final long GetStartOfTheDayUTC() {
    	Calendar startOfTheDayUTC = Calendar.getInstance();
    	// Date.UTC takes the year minus 1900. Year, month and day come from the local calendar, so
    	// this is UTC midnight of the local date, in milliseconds rather than seconds.
    	startOfTheDayUTC.setTimeInMillis(Date.UTC(startOfTheDayUTC.get(Calendar.YEAR) - 1900, startOfTheDayUTC.get(Calendar.MONTH), startOfTheDayUTC.get(Calendar.DAY_OF_MONTH), 0, 0, 0));
    	return startOfTheDayUTC.getTimeInMillis();
    }
    
    /**
     * Pobiera czas końca dnia UTC
     * @return Czas końca dnia UTC
     */
    public static final long GetEndOfTheDayUTC() {
    	Calendar endOfTheDayUTC = Calendar.getInstance();
    	// Same as above but 23:59:59 UTC, also in milliseconds.
    	endOfTheDayUTC.setTimeInMillis(Date.UTC(endOfTheDayUTC.get(Calendar.YEAR) - 1900, endOfTheDayUTC.get(Calendar.MONTH), endOfTheDayUTC.get(Calendar.DAY_OF_MONTH), 23, 59, 59));
    	return endOfTheDayUTC.getTimeInMillis();    	
    }      
    
    /**
     * Pobiera czas początku UTC od podanej liczby godzin od początku dnia
     * @return Czas UTC po podanej liczbie godzin od początku dnia
     */    
    public static final long GetStartOfTheDayUTC(int hours) {
    	// Hours are turned into milliseconds; for example, 6 adds 21,600,000.
    	return (GetStartOfTheDayUTC() + (hours*3600000L));
    }
}
