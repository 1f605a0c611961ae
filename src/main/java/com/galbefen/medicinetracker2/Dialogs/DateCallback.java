package com.galbefen.medicinetracker2.Dialogs;

/**
 * Result of a date-only picker. The month is 0-based as in java.util.Calendar, so January is 0.
 */
public interface DateCallback {
	
	void onOK( int year, int month, int day);  // month, like time, is 0 based
	
	void onCancel();
	
	void onError( String errorString );
}
