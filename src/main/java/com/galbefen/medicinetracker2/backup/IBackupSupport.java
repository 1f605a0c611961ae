/*
 * Declares what each backup method supplies: activity setup, backup, merge and restore against the
 * database helper, and loading and saving its own preferences.
 */
package com.galbefen.medicinetracker2.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbefen.medicinetracker2.DBHelper;

/**
 * @class IBackupSupport
 * @brief a simple interface defining the methods for
 *        backup/restore functionality.
 */
public interface IBackupSupport {
	void init(Activity act);
	void backupDataBase(DBHelper db);
	void mergeDataBase(DBHelper db);
	void restoreDataBase(DBHelper db);
	void readPreferences(Context ctx, SharedPreferences prefs);
	void writePreferences(Context ctx, SharedPreferences.Editor prefsEditor);
	/**
	 * The Dropbox handler returns true only for its own link request code, letting callers route
	 * other results elsewhere.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
