/*
 * Converts dates between two text forms and epoch milliseconds, always with the China locale. The
 * local form is "yyyy/MM/dd HH:mm:ss" and the server form is "yyyyMMdd HH:mm:ss". Most parsers try
 * the expected form first and then the other, so either form is accepted. The two shared static
 * formats are used by most methods; the millisecond formatters and serverDateCompareServerDate
 * build their own.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	// 输入 yyyy/MM/dd HH:mm:ss，返回 yyyyMMdd HH:mm:ss
	public static String localDateConvertServerDate(String localDateStr) {
		String sDateStr;
		
		// Null or empty input gives the current time in server form.
		if ( StringUtil.isNullOrEmpty( localDateStr ) ) {
			return serverDateFormat.format( new Date() );
		}
		
		// Starts as the current time, so input that neither form can parse also gives now. A
		// parsed local value comes back as the same instant with the slashes removed from the date
		// part.
		Date localDate = new Date();
		try {
			localDate = localDateFormat.parse( localDateStr);
		}
		catch ( ParseException e1 ) {
			try {
				localDate = serverDateFormat.parse( localDateStr );
			}
			catch ( ParseException e ) {
			}
		}
		
		
		sDateStr = serverDateFormat.format( localDate );
		
		return sDateStr;
	}

	private static DateFormat localDateFormat =
        new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.CHINA );
	
	private static DateFormat serverDateFormat =
        new SimpleDateFormat( "yyyyMMdd HH:mm:ss", Locale.CHINA );

	public static String timeMillisConvertToLocalDate(long timeMillis) {
		String retDate = "";

	    // A new format is built on each call instead of using the shared local one.
	    DateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.CHINA );
	    
	    try {
	    	retDate = df.format( new Date( timeMillis ) );
	    }
	    catch ( Exception e ) {
	    }
	    
		return retDate;
	}
	
	public static String timeMillisConvertToServerDate(long timeMillis) {
		String retDate = "";
	    DateFormat df = new SimpleDateFormat( "yyyyMMdd HH:mm:ss", Locale.CHINA );
	    
	    try {
	    	retDate = df.format( new Date( timeMillis ) );
	    }
	    catch ( Exception e ) {
	    }
	    
		return retDate;
	}
	
	public static String serverDateConvertLocalDate(String serverDateStr) {
		String localDateStr = "";
		
		if ( StringUtil.isNullOrEmpty( serverDateStr ) ) {
			return localDateFormat.format( new Date() );
		}
		
		// Same fallback as the local-to-server converter: unparsable input gives the current time
		// in local form.
		Date serverDate = new Date();
		try {
			serverDate = serverDateFormat.parse( serverDateStr );
		}
		catch ( ParseException e1 ) {
			try {
				serverDate = localDateFormat.parse( serverDateStr );
			}
			catch ( ParseException e ) {
			}
		}
		
		
		localDateStr = localDateFormat.format( serverDate );
		
		return localDateStr;
	}
	
	public static long serverDateConvertToTimeMillis(String serverDateStr) {
		// Stays 0 when neither form parses the input.
		long currentTimeMills = 0;
		
		try {
	    	
			currentTimeMills = serverDateFormat.parse( serverDateStr ).getTime();
		}
		catch ( ParseException e1 ) {
			
			try {
				
				currentTimeMills = localDateFormat.parse( serverDateStr ).getTime();
			}
			catch ( ParseException e ) {
				e.printStackTrace();
			}
		}
		
		return currentTimeMills;
	}
	
	public static long localDateConvertToTimeMillis(String localDateStr) {
		long currentTimeMills = 0;
		
		try {
	    	
			currentTimeMills = localDateFormat.parse( localDateStr ).getTime();
		}
		catch ( ParseException e1 ) {
			
			try {
				
				currentTimeMills = serverDateFormat.parse( localDateStr ).getTime();
			}
			catch ( ParseException e ) {
				e.printStackTrace();
			}
		}
		
		return currentTimeMills;
	}
	
	/**
	 * True only when the server time is strictly later than the local time. The empty checks run
	 * in order, so an empty server string gives false even when the local string is also empty.
	 */
	public static boolean serverDateCompareLocalDate(String serverDateStr,
													String localDateStr) {
		
		if ( StringUtil.isNullOrEmpty( serverDateStr ) ) {
			
			return false;
		}
		else if ( StringUtil.isNullOrEmpty( localDateStr ) ) {
		
			return true;
		}
		
		Date serverDate = null;
		Date localDate = null;
		try {
	    	
			serverDate = serverDateFormat.parse( serverDateStr );
			localDate = localDateFormat.parse( localDateStr );
		}
		catch ( ParseException e ) {
			e.printStackTrace();
		}
		
		return serverDate.after( localDate );
	}
	
	public static boolean serverDateCompareServerDate(String serverDateStr1,
													String serverDateStr2) {
		
		if ( StringUtil.isNullOrEmpty( serverDateStr1 ) ) {
			
			return false;
		}
		else if ( StringUtil.isNullOrEmpty( serverDateStr2 ) ) {
		
			return true;
		}
		
		
	    // Both strings must be in server form here; unlike the converters, the local form is not
	    // tried.
	    DateFormat df = new SimpleDateFormat( "yyyyMMdd HH:mm:ss", Locale.CHINA );
	    
	    Date date1 = null;        
	    Date date2 = null;
		try {
	    	
			date1 = df.parse( serverDateStr1 );
			date2 = df.parse( serverDateStr2 );
		}
		catch ( ParseException e ) {
			e.printStackTrace();
		}
		
		return date1.after( date2 );
	}
}
