/*
 * Receives the text entered in GetStringDialog, or notice that it was cancelled.
 */
package com.galbefen.medicinetracker2.Dialogs;

public interface GetStringDialogCallback {
	
	void onNewStringOK( String note );
	
	void onNewStringCancel();
}
