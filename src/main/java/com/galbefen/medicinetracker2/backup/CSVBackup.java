/*
 * Fills the backup contract with methods that do nothing, so selecting it backs up, merges and
 * restores no data.
 */
package com.galbefen.medicinetracker2.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbefen.medicinetracker2.DBHelper;

public class CSVBackup implements IBackupSupport {

	@Override
	public void init(Activity act) {
		
	}

	@Override
	public void backupDataBase(DBHelper db) {

	}

	@Override
	public void mergeDataBase(DBHelper db) {

	}

	@Override
	public void restoreDataBase(DBHelper db) {

	}

	@Override
	public void readPreferences(Context ctx, SharedPreferences prefs) {

	}

	@Override
	public void writePreferences(Context ctx, SharedPreferences.Editor prefsEditor) {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false reports that this handler did not consume the activity result.
		return false;
	}

}
