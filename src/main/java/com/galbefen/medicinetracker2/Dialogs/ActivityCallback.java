/*
 * Callback through which a dialog reports OK, cancel or an error text to its owner.
 */
package com.galbefen.medicinetracker2.Dialogs;

public interface ActivityCallback {
	
	void onActivityOK();
	
	void onActivityCancel();
	
	void onActivityError( String errorString );
}
