package com.galbefen.medicinetracker2.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.exportutils.CSVDBElementWriteVisitor;
import com.galbefen.medicinetracker2.exportutils.CSVDBReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 *  @class DropBoxSyncBackup
 *  @brief maintains an additional backup of the medicine tracker data
 *  on dropbox (using the automated dropbox "Sync" API).
 */
public class DropBoxSyncBackup implements IBackupSupport {

	private static final String 	REMOTE_BACKUP_FILENAME = "dbBackup.csv";
	private static final String 	LOCAL_BACKUP_FILENAME = "dbBackup.tmp";
	private static final String 	REMOTE_CURRENT_VERSION_FILENAME = "currVer.txt";
	private static final String 	LOCAL_CURRENT_VERSION_FILENAME = "localCurrVer.txt";
	private long 					m_remoteCurrentVersion;
	private long 					m_localCurrentVersion;
	
	private DbxAccountManager 		m_DbxAcctMgr;
	private DbxFileSystem 			m_dbxFs;
	private DbxFile 				m_backupFile;
	private DbxFile 				m_currVerFile;

	private static final String		APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String		APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	private static final int 		REQUEST_LINK = 128;
	private boolean 				m_isAuthorized;
	private Activity 				m_activity;
	
	public void init(Activity act) {
		
		// -1 marks both counters as not yet read; initBackupInfo overwrites them before any
		// comparison.
		m_remoteCurrentVersion = -1;
		m_localCurrentVersion = -1;
		m_activity = act;

		// Start the linking process if no account is linked yet
		m_DbxAcctMgr = DbxAccountManager.getInstance(act, APP_KEY, APP_SECRET);
		// Linking finishes in onActivityResult; an account already linked is taken at once.
		if (! m_DbxAcctMgr.hasLinkedAccount()) {
			m_DbxAcctMgr.startLink(act, REQUEST_LINK);
		}
		else {
			onActivityResult(REQUEST_LINK, Activity.RESULT_OK, null);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// True means the request code was this class's link request, whatever the result code was.
		boolean rv = true;
		
		if (REQUEST_LINK == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				try   {
					m_dbxFs = DbxFileSystem.forAccount(m_DbxAcctMgr.getLinkedAccount());
					m_isAuthorized = true;
				} catch (DbxException.Unauthorized u) {
					m_isAuthorized = false;
				}
			}
			else {
				m_isAuthorized = false;
			}
		}
		else {
			rv = false;
		}
		return rv;
	}

	@Override
	public void readPreferences(Context ctx, SharedPreferences prefs) {
	
	}

	@Override
	public void writePreferences(Context ctx, SharedPreferences.Editor prefsEditor) {
	
	}

	public void backupDataBase(DBHelper db) {

		// Without a successful link, a backup is skipped and no error is shown.
		if (m_isAuthorized) {
			// The DbxException catch comes first so that Dropbox failures are reported before the
			// general IOException handler.
			try {
				initBackupInfo();

				// An upload happens only when the remote and local counters are equal, that is when
				// no other install has written since this one last did; the upload bumps both.
				if (m_remoteCurrentVersion == m_localCurrentVersion) {
					boolean overwrite = true;
					// The CSV is written to a local file first, and that file is then uploaded
					// over the remote one.
					FileWriter fw = new FileWriter(localFile(LOCAL_BACKUP_FILENAME));
					writeDatabase(db, fw);
					fw.flush();
					fw.close();
					m_backupFile.writeFromExistingFile(localFile(LOCAL_BACKUP_FILENAME), overwrite);
					// The version is bumped only after the upload returns, so a failure leaves
					// both counters unchanged.
					incrementVersionInfo();
				}
				m_backupFile.close();
			}
			catch (DbxException dbxEx) {
				String title = m_activity.getString(R.string.err_droboxBackup);
				Toast.makeText(m_activity, title + "\n" + dbxEx.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
			catch (IOException ioEx) {
				String title = m_activity.getString(R.string.err_droboxBackup);
				Toast.makeText(m_activity, title + "\n" + ioEx.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Records are written in a fixed order, with title lines: dose types, categories, medications
	 * and then history.
	 */
	private void writeDatabase(DBHelper db, FileWriter fw) {

		CSVDBElementWriteVisitor v = new CSVDBElementWriteVisitor();
		v.init();
		v.setWriteTitleLines(true);
		v.setWriter(fw);
		List<DoseType> types = DoseType.getAllDoseTypes(db);
		for (DoseType type : types) {
			type.accept(v);
		}

		List<CategoryEntry> cats = CategoryEntry.getAllCategories(db);
		for (CategoryEntry cat : cats) {
			cat.accept(v);
		}

		List<MedEntry> meds = MedEntry.getAllMeds(db, false);
		for (MedEntry me : meds) {
			me.accept(v);
		}

		List<HistoryEntry> history = HistoryEntry.getAllHistory(db, null, null);
		for (HistoryEntry he : history) {
			he.accept(v);
		}
	}

	public void mergeDataBase(DBHelper db) {
		CSVDBReader reader = new CSVDBReader();
		try {
			initBackupInfo();
			// If initBackupInfo has just created the remote file, this stream reads an empty
			// backup.
			InputStream is = m_backupFile.getReadStream();
			InputStreamReader isRdr = new InputStreamReader(is);
			reader.mergeDataBase(m_activity, db, isRdr);
			isRdr.close();
			m_backupFile.close();
		}
		catch (IOException e) {
			String title = m_activity.getString(R.string.err_mergingDB);
			Toast.makeText(m_activity, 
					title + e.getLocalizedMessage(), Toast.LENGTH_LONG)
					.show();						
		}
	}

	public void restoreDataBase(DBHelper db) {

	}

	/**
	 * The local version file's first line must be a decimal long; a missing file counts as the
	 * remote's version, since this install has just merged the remote backup when it linked.
	 */
	protected void initBackupInfo() throws IOException {
		// make sure the remote backup file exists; create it if need be
		DbxPath path = new DbxPath(REMOTE_BACKUP_FILENAME);
		if (! m_dbxFs.exists(path)) {
			m_backupFile = m_dbxFs.create(path);
		}
		else {
			m_backupFile = m_dbxFs.open(path);
		}
		
		// open the current version REMOTE file; create it if need be
		path = new DbxPath(REMOTE_CURRENT_VERSION_FILENAME);
		if (! m_dbxFs.exists(path)) {
			m_currVerFile = m_dbxFs.create(path);
			// if we create the file, the version is 0, period
			m_remoteCurrentVersion = 0;
			m_currVerFile.writeString(Long.toString(m_remoteCurrentVersion));
			m_currVerFile.close();
		}
		else {
			m_currVerFile = m_dbxFs.open(path);
			String curVerString = m_currVerFile.readString();
			// The remote version file must contain only a decimal long.
			m_remoteCurrentVersion = Long.parseLong(curVerString);
			// done reading it; close stream
			m_currVerFile.close();
		}

		// read the current version from the LOCAL file; without one it is the remote's
		m_localCurrentVersion = m_remoteCurrentVersion;
		if (localFile(LOCAL_CURRENT_VERSION_FILENAME).exists()) {
			FileInputStream fis = new FileInputStream(localFile(LOCAL_CURRENT_VERSION_FILENAME)); 
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String s = br.readLine();
			m_localCurrentVersion = Long.parseLong(s);
			br.close();
		}
	}

	/**
	 * Local files live in the activity's files folder.
	 */
	private File localFile(String name) {
		return new File(m_activity.getFilesDir(), name);

	}

	/**
	 * For example, remote 4 becomes 5, and 5 is written to both files, so the next check finds
	 * them equal and this install's next backup is uploaded.
	 */
	protected void incrementVersionInfo() throws IOException {
		// update the REMOTE version info
		m_remoteCurrentVersion++;
		// recreate the remote version file so its old contents are dropped
		DbxPath path = new DbxPath(REMOTE_CURRENT_VERSION_FILENAME);
		m_dbxFs.delete(path);

		m_currVerFile = m_dbxFs.create(path);
		m_currVerFile.writeString(Long.toString(m_remoteCurrentVersion));
		m_currVerFile.close();

		// update the local version info; FileOutputStream overwrites the file
		FileOutputStream fos = new FileOutputStream(localFile(LOCAL_CURRENT_VERSION_FILENAME));
		BufferedWriter br = new BufferedWriter(new OutputStreamWriter(fos));
		br.write(Long.toString(m_remoteCurrentVersion));
		br.close();

		// This keeps the in-memory local counter equal to what was just written.
		m_localCurrentVersion = m_remoteCurrentVersion;
	}
}
