/*
 * Receives a parsed quantity, a cancel, or a parse-error message from GetQuantityDialog.
 */
package com.galbefen.medicinetracker2.Dialogs;

public interface GetQuantityDialogCallback {
	
	void onGetQuantityOK( float quantity );
	
	void onGetQuantityCancel();
	
	void onGetQuantityError( String errorString );
}
