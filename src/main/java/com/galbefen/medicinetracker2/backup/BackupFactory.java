/*
 * Chooses and configures the backup method from saved preferences and writes that choice back.
 * createBackup sets the shared static flag from a boolean preference and returns a Dropbox handler
 * that has loaded its own preferences, or null when the flag is off. writeBackupPrefs stores
 * whatever the flag currently holds, so it reflects the latest createBackup call.
 */
package com.galbefen.medicinetracker2.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbefen.medicinetracker2.R;

import java.util.ArrayList;

public class BackupFactory {

	static public boolean s_syncWithDropbox = false;
	
	static public IBackupSupport createBackup(Context ctx, SharedPreferences prefs) {

		String dropboxUseKey = ctx.getString(R.string.pref_dropbox_use_id);
		s_syncWithDropbox = prefs.getBoolean(dropboxUseKey, false);

		IBackupSupport s_backup = null;
		if (s_syncWithDropbox) {
			s_backup = new DropBoxSyncBackup();
			if (null != s_backup)
				s_backup.readPreferences(ctx, prefs);
		}
		
		// Callers must handle null, which means no backup method is selected.
		return s_backup;
	}
	
	static public void setNewBackupMethod(String methodName) {
		
	}
	
	static public void writeBackupPrefs(Context ctx, SharedPreferences.Editor prefsEditor, IBackupSupport backup) {
		String dropboxUseKey = ctx.getString(R.string.pref_dropbox_use_id);
		prefsEditor.putBoolean(dropboxUseKey, s_syncWithDropbox);	
		if (null != backup)
			backup.writePreferences(ctx, prefsEditor);
	}
	
	static public String[] getBackupOptions(Context ctx) {
		ArrayList< String > opts = new ArrayList< String >();
		
		// The order matters to callers using an index: "none" comes first, Dropbox second.
		opts.add(ctx.getString(R.string.pref_backup_none));
		opts.add(ctx.getString(R.string.pref_dropbox_use_title));
		
		return opts.toArray(new String[opts.size()]);
	}

}
