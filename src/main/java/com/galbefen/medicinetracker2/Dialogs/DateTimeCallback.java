package com.galbefen.medicinetracker2.Dialogs;

/**
 * Result of a date and time picker: month is 0-based and hour runs from 0 to 23.
 */
public interface DateTimeCallback {
	
	void onDateTimeOK( int year, int month, int day, int hour, int minute );  // month is 0 based like time
	
	void onDateTimeCancel();
	
	void onDateTimeError( String errorString );
}
