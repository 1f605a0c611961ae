package com.galbefen.medicinetracker2.Dialogs;

/**
 * GetYesOrNoDialog passes true for the "all" radio button and false for "select".
 */
public interface GetYesOrNoCallback {
	// Return true for Yes or OK	
	void yesOrNoOK(boolean chosen);

	void yesOrNoCancel();
}
