/*
 * Holds process-wide state for the app: the database helper created in onCreate, the current
 * backup support object, and two indexes that pick a time and a date pattern from the format
 * tables. The display helpers build a US-locale SimpleDateFormat from those indexes on each call,
 * while toDate and getInternalDateString convert between Date and the fixed stored form. readPrefs
 * loads the indexes and backup settings from a private preferences file, and savePrefs writes them
 * back. Until readPrefs runs, the defaults 0 and 1 apply.
 */
package com.galbefen.medicinetracker2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galbefen.medicinetracker2.backup.BackupFactory;
import com.galbefen.medicinetracker2.backup.IBackupSupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MedTrackerApp extends Application {
	public static DBHelper s_dbHelper;
	public static IBackupSupport s_backup = null;
	
	/**
	 * Index into sTimeFormatStrings; 0 matches the "0" fallback in readPrefs.
	 */
	static int s_timeDisplayIndex = 0;
	/**
	 * Index into sDateFormatStrings; 1 matches the "1" fallback in readPrefs.
	 */
	static int s_dateDisplayIndex = 1;
	
	protected static String sInternalDateFormat = "yyyy-MM-dd HH:mm:ss";
	protected static String sTimeFormatStrings[] = { "HH:mm", "h:mm a" };
	/**
	 * Parallel to sTimeFormatStrings: description i shows pattern i, and PreferencesActivity uses
	 * the position i as the stored value.
	 */
	protected static String sTimeDescriptionStrings[] = { "24 Hour (e.g. 14:15)", "12 Hour (e.g. 2:15 PM)" };
	protected static String sDateFormatStrings[] = { "MMM d, yyyy", "M/d/yy", "yy/MM/dd" };
	/**
	 * Parallel to sDateFormatStrings in the same way, so both arrays must keep the same length and
	 * order.
	 */
	protected static String sDateDescriptionStrings[] = { "Month d, yyyy (e.g. March 15, 2013)", "M/d/yy (e.g. 3/15/13)", "yy/MM/dd (e.g. 13/03/15)" };
	
	@Override
	public void onCreate() {
	   super.onCreate();
	   
	   s_dbHelper = new DBHelper( this ); 
	}
	
	public static String[] getTimeDescriptionStrings() { return sTimeDescriptionStrings; }
	public static String[] getDateDescriptionStrings() { return sDateDescriptionStrings; }
	
	public static String getDisplayFullDateString( Date date )
	{
		// Example: date index 1 and time index 0 give "M/d/yy HH:mm", which formats as "3/15/13
		// 14:15".
		String formatStr = sDateFormatStrings[ s_dateDisplayIndex ] + " " + sTimeFormatStrings[ s_timeDisplayIndex ];
		// A new formatter is made per call because SimpleDateFormat is not thread-safe, so no
		// instance is shared between callers.
		SimpleDateFormat df = new SimpleDateFormat( formatStr, Locale.US );

		return df.format( date );
	}
	
	public static String getDisplayDateOnlyString( Date date )
	{
		String formatStr = sDateFormatStrings[ s_dateDisplayIndex ];
		SimpleDateFormat df = new SimpleDateFormat( formatStr, Locale.US );

		return df.format( date );
	}

	public static String getDisplayTimeOnlyString( Date date )
	{
		String formatStr = sTimeFormatStrings[ s_timeDisplayIndex ];
		SimpleDateFormat df = new SimpleDateFormat( formatStr, Locale.US );

		return df.format( date );
	}
	
	public static Date toDate( String date )
	{
		SimpleDateFormat df = new SimpleDateFormat( sInternalDateFormat, Locale.US );

		Date parsed;
		try {
			parsed = df.parse( date );
		} catch (ParseException e) {
			Log.e("Medicine Tracker", MedTrackerApp.class.getSimpleName(), e);
			// Callers always get a non-null Date, and any unparseable string yields the current
			// time instead.
			parsed = new Date( System.currentTimeMillis() );
		}
		
		return parsed;
	}

	public static String getInternalDateString( Date date )
	{
		SimpleDateFormat df = new SimpleDateFormat( sInternalDateFormat, Locale.US );

		return df.format( date );
	}
	
	public static void setTimeDisplayTypeID( String newValue )
	{
		// Integer.valueOf throws NumberFormatException on non-numeric text; the value must be an
		// index within sTimeFormatStrings before the next display call.
		s_timeDisplayIndex = Integer.valueOf( newValue );
	}

	public static void setDateDisplayTypeID( String newValue )
	{
		// Same rule as above, with the index bounded by sDateFormatStrings.
		s_dateDisplayIndex = Integer.valueOf( newValue );
	}
	
	// Constants for when we save shared preferences
	private static final String PREFS_NAME = "GalbeFenMedTrackerPrefs";

	protected static void readPrefs( Context ctx ) {

		SharedPreferences prefs = ctx.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		
		// Time display preference.
		String time_key = ctx.getString( R.string.pref_time_display_key );
		String time_id = prefs.getString( time_key, "0" );
		MedTrackerApp.setTimeDisplayTypeID( time_id );

		// Date display preference
		String date_key = ctx.getString( R.string.pref_date_display_key );
		String date_id = prefs.getString( date_key, "1" );
		MedTrackerApp.setDateDisplayTypeID( date_id );
		
		// Replaces any earlier backup object with one rebuilt from the same preferences.
		MedTrackerApp.s_backup = BackupFactory.createBackup( ctx, prefs );
	}
	
	protected static void savePrefs( Context ctx )
	{
		SharedPreferences settings = ctx.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		
		// Time display preference.
		String time_key = ctx.getString( R.string.pref_time_display_key );
		String time_value = Integer.toString( MedTrackerApp.s_timeDisplayIndex );
		editor.putString( time_key, time_value );
		
		// Date display preference.
		String date_key = ctx.getString( R.string.pref_date_display_key );
		String date_value = Integer.toString( MedTrackerApp.s_dateDisplayIndex );
		editor.putString( date_key, date_value );
		
		// Write the backup preferences
		BackupFactory.writeBackupPrefs( ctx, editor, MedTrackerApp.s_backup );
		
		// commit writes to storage synchronously before returning.
		editor.commit();
	}	
}
