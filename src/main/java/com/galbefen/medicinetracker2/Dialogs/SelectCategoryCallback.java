/*
 * Receives the selected strings as a list, a cancel, or an error message.
 */
package com.galbefen.medicinetracker2.Dialogs;

import java.util.List;

public interface SelectCategoryCallback {

	void onSelectCategoryOK( List<String> selection );
	
	void onSelectCategoryCancel();
	
	void onSelectCategoryError( String errorString );
}
