/*
 * Turns rows of dose history (uses joined with their med, user and dose type) into HistoryEntry
 * objects, and writes entries back to use_tbl. Readers either query "use_view" for the
 * MED_HISTORY_JOIN_COLS columns or run raw SQL built from the V7 select list. Every reader passes
 * each cursor row to createFromCursor, which reads columns by fixed index, so every select list
 * must keep that column order. Failures are stored in the shared static
 * DBHelper.sMostRecentErrorMsg; add, update and delete clear it first and return it, so a null
 * return means success.
 */
package com.galbefen.medicinetracker2.dbtypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.exportutils.IDBVisitor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Small wrapper for a dose history entry (use_tbl joined with meds, users and dose types).
 */
public class HistoryEntry {
	// A few constants for making select statements / views easier to read.
	public static final String med_tbl_id = "meds";
	/**
	 * Table aliases used when the SQL strings below are put together; each join refers to its
	 * table through these names.
	 */
	public static final String use_tbl_id = "u";
	public static final String user_tbl_id = "usr";
	public static final String dose_typ_tbl_id = "dt";
	
	// These are for the MED_HISTORY_JOIN_COLS[] array below
	private final static int midCol=0;
	private final static int uidCol=1;
	private final static int theTimeCol=2;
	private final static int doseNoteCol=3;
	private final static int quantityCol=4;
	private final static int medNameCol=5;
	private final static int activeCol=6;
	private final static int usridCol=7;
	private final static int userNameCol=8;
	private final static int doseTypeIDCol=9;
	private final static int doseTypeStringCol=10;
	
	// This string array is for columns of the combined history view. 
	// The array items must be kept in the same order as integer constants above.
	private static final String[] MED_HISTORY_JOIN_COLS_V7 = new String[] { 
		"mid",
		"uid",
		"theTime", 
		"doseNote",
		"quantity",
		"medName", 
		"active",
		"usrid",
		"userName",
		"doseTypeID",
		"doseTypeString"
	};
	/**
	 * Column list passed to executeQuery on "use_view", so that view must expose every one of
	 * these names.
	 */
	public static final String[] MED_HISTORY_JOIN_COLS = MED_HISTORY_JOIN_COLS_V7;
	
	/**
	 * Older select lists are kept next to the current one; each later select list only adds
	 * columns at the end, so the existing indexes stay valid.
	 */
	public static String HistoryUseViewColumns_V5 = "SELECT " + med_tbl_id + "._id as mid, "
			+ use_tbl_id + "._id as uid, " + use_tbl_id + ".theTime as theTime, "
			+ use_tbl_id + ".doseNote as doseNote, " + use_tbl_id + ".quantity as quantity, "
			+ med_tbl_id + ".theName as medName, " + med_tbl_id + ".active as active ";
	public static String HistoryUseViewColumns_V6 = HistoryUseViewColumns_V5;
	public static String HistoryUseViewColumns_V7 = "SELECT " + med_tbl_id + "._id as mid, "
			+ use_tbl_id + "._id as uid, " + use_tbl_id + ".theTime as theTime, "
			+ use_tbl_id + ".doseNote as doseNote, " + use_tbl_id + ".quantity as quantity, "
			+ med_tbl_id + ".theName as medName, " + med_tbl_id + ".active as active"
			+ ", " + user_tbl_id + "._id as usrid, " + user_tbl_id + ".name as userName"
			+ ", " + med_tbl_id + ".doseTypeID as doseTypeID, " 
			+ dose_typ_tbl_id + ".typeName as doseTypeString ";
	/**
	 * Select list used for the raw queries as well; it ends with a space so that text appended
	 * after it stays separated.
	 */
	public static String HistoryUseViewColumns = HistoryUseViewColumns_V7;
	public static String HistoryViewString_V5 = HistoryUseViewColumns_V5
			+ " FROM " + "med_tbl" + " " + med_tbl_id + " INNER JOIN "
			+ "use_tbl" + " " + use_tbl_id + " ON " + med_tbl_id + "._id="
			+ use_tbl_id + ".medID";
	public static String HistoryViewString_V6 = HistoryUseViewColumns_V6
			+ "FROM " + "med_tbl" + " " + med_tbl_id + " INNER JOIN "
			+ "use_tbl" + " " + use_tbl_id + " ON " + med_tbl_id + "._id="
			+ use_tbl_id + ".medID";
	/**
	 * Inner joins on the user and dose type tables mean that a use appears only when its user row
	 * and its med's dose type row both exist.
	 */
	public static String HistoryViewString_V7 = HistoryUseViewColumns_V7
			+ " FROM " + "med_tbl" + " " + med_tbl_id
			+ " INNER JOIN " + "use_tbl" + " " + use_tbl_id 
			+ " ON " + med_tbl_id + "._id=" + use_tbl_id + ".medID" 
			+ " INNER JOIN " + "user_tbl" + " " + user_tbl_id 
			+ " ON " + use_tbl_id + ".userID=" + user_tbl_id + "._id"
			+ " INNER JOIN " + "dose_type_tbl" + " " + dose_typ_tbl_id
			+ " ON " + med_tbl_id + ".doseTypeID=" + dose_typ_tbl_id + "._id";

	// The "current" one is the last one in this list!
	public static String HistoryViewString = HistoryViewString_V7;

	/**
	 * MessageFormat fills {0} with the category name, already escaped for double quotes; the
	 * literal is in double quotes because MessageFormat treats a single quote in the pattern as a
	 * quoting character. Results come newest first.
	 */
	public static final String HistoryByCatString = HistoryUseViewColumns_V7
			+ " FROM cat_ref_tbl cr"
			+ " INNER JOIN (SELECT * from cat_tbl where catName=\"{0}\") cat "
			+ "ON cat._id=cr.catID"
			+ " INNER JOIN " + "med_tbl" + " " + med_tbl_id 
			+ " ON " + med_tbl_id + "._id=cr.medID"
			+ " INNER JOIN " + "use_tbl" + " " + use_tbl_id
			+ " ON " + med_tbl_id + "._id=" + use_tbl_id + ".medID " 
			+ " INNER JOIN " + "user_tbl" + " " + user_tbl_id 
			+ " ON " + use_tbl_id + ".userID=" + user_tbl_id + "._id"
			+ " INNER JOIN " + "dose_type_tbl" + " " + dose_typ_tbl_id
			+ " ON " + med_tbl_id + ".doseTypeID=" + dose_typ_tbl_id + "._id"
			+ " ORDER BY theTime DESC";
	
	/**
	 * {0} takes a whole WHERE expression; callers in this class build it as OR-ed equalities on
	 * the medName or userName aliases.
	 */
	public static final String HistoryByMedsString = HistoryUseViewColumns_V7
			+ " FROM use_tbl " + use_tbl_id 
			+ " INNER JOIN " + "med_tbl" + " " + med_tbl_id
			+ " ON " + med_tbl_id + "._id=" + use_tbl_id + ".medID"
			+ " INNER JOIN " + "user_tbl" + " " + user_tbl_id 
			+ " ON " + use_tbl_id + ".userID=" + user_tbl_id + "._id"
			+ " INNER JOIN " + "dose_type_tbl" + " " + dose_typ_tbl_id
			+ " ON " + med_tbl_id + ".doseTypeID=" + dose_typ_tbl_id + "._id"
			+ " WHERE {0} "
			+ "ORDER BY theTime DESC";
	
	/**
	 * -1 marks an id that is not known yet; getUseTblContentValues resolves a negative usrID or
	 * medID from the matching name before writing.
	 */
	public long usrID = -1;
	public long doseTypeID = -1;
	public long useID = -1;
	public long medID = -1;
	public Date date;
	
	public String userName;
	public String doseNote;
	/**
	 * Zero or less makes getQuantityString return an empty string.
	 */
	public float quantity;
	public String medName;
	/**
	 * True only when the med's active column equals 1.
	 */
	public boolean activeMed;
	public String doseTypeString;

	// Doubles the given quote character so a value can be placed inside a quoted SQL literal.
	private static String escapeQuotes(String value, String quote) {
		if (value == null)
			return null;
		return value.replace(quote, quote + quote);
	}

	/**
	 * Builds the use_tbl row from this entry, and as a side effect stores any id it resolves. For
	 * example, with userName "Ann" and usrID -1, it looks the person up and, if found, sets usrID
	 * to that person's id. theTime and doseNote are left out when unset, so an update keeps the
	 * stored values. userID and medID are always written, and stay -1 when neither an id nor a
	 * name that resolves is given.
	 */
	private ContentValues getUseTblContentValues(DBHelper dbh) {
		ContentValues values = new ContentValues();
		
		if (date != null) {
			String dateStr = MedTrackerApp.getInternalDateString(date);
			values.put("theTime", dateStr);
		}
		
		if (!TextUtils.isEmpty(doseNote)) {
			values.put("doseNote", doseNote);
		}	
		
		if (!TextUtils.isEmpty(userName) && usrID < 0) {
			// Look up username to get usrID:
			PersonEntry pe = PersonEntry.getPerson(dbh, userName);
			if (pe != null)
				usrID = pe.id;
		}
		values.put("userID", usrID);
		
		if (medID < 0 &&
			!TextUtils.isEmpty(medName)) {
			// Look up medname to get medID
			MedEntry me = MedEntry.getMed(dbh, medName);
			if (me != null)
				medID = me.id;
		}
		values.put("medID", medID);
		values.put("quantity", quantity);
		
		return values;
	}
	
	/**
	 * The person lookup result is used directly, so the name or id passed must match an existing
	 * person. The same applies to the med in the setMed overloads.
	 */
	public void setPerson(DBHelper dbh, String name) {
		PersonEntry pe = PersonEntry.getPerson(dbh, name);
		usrID = pe.id;
		userName = name;
	}
	
	public void setPerson(DBHelper dbh, long id) {
		PersonEntry pe = PersonEntry.getPerson(dbh, id);
		usrID = pe.id;
		userName = pe.name;
	}
	
	public void setMed(DBHelper dbh, String name) {
		MedEntry me = MedEntry.getMed(dbh, name);
		medID = me.id;
		medName = name;
	}
	
	public void setMed(DBHelper dbh, long id) {
		MedEntry me = MedEntry.getMed(dbh, id);
		medID = me.id;
		medName = me.name;
	}
	
	/**
	 * Builds the date in the default time zone with seconds set to zero; month is zero-based as in
	 * GregorianCalendar, so 0 means January.
	 */
	public void setDate(int year, int month, int day, int hour, int min) {
		GregorianCalendar addTime = new GregorianCalendar(year, month, day, hour, min, 0);
		Date theDate = addTime.getTime();
		date = theDate;
	}
	
	public void setNote(String note) {
		doseNote = note;
	}
	
	/**
	 * Returns "" unless quantity is positive and a real dose type is set (not empty and not
	 * "<None>"). For example, quantity 2 with "tablets" gives "2.0" from Float.toString, so the
	 * result is "2.0 tablets". With quoted set, it gives "\"2.0 tablets\"".
	 */
	public String getQuantityString(boolean quoted) {
		String rv = "";
		
		if (quantity > 0 && 
			doseTypeString != null && 
			!doseTypeString.equals("") && 
			!doseTypeString.equals("<None>")) {
			String baseString = Float.toString(quantity) + " " + doseTypeString;
			if (quoted)
				rv = "\"" + baseString + "\"";
			else
				rv = baseString;
		}
		
		return rv;
	}
	
	@Override
	public String toString() {
		// Format is "<internal date> - <med name>", followed by the quantity text only when there
		// is one.
		String rv = MedTrackerApp.getInternalDateString(date) + " - " + medName;
		String qs = getQuantityString(false);
		if (!TextUtils.isEmpty(qs))
			rv = rv + " " + qs;
		return rv;
	}

	public void accept(IDBVisitor v) {
		// Lets the exporter visitor handle this entry; the second argument is always null here.
		v.visitHistoryEntry(this, null);
	}
	
	/**
	 * Rewrites the use_tbl row whose _id equals use.useID. That id must come from a loaded entry,
	 * because getUseTblContentValues does not set it.
	 */
	public static String update(Context ctx, DBHelper dbh, HistoryEntry use) {
		DBHelper.sMostRecentErrorMsg = null;
		ContentValues values = use.getUseTblContentValues(dbh);
	    try {
	    	dbh.updateRec("use_tbl", values, 
					  "_id = '" + Long.toString(use.useID) + "'", 
					  null);
		} catch(SQLiteException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
		}
	    return DBHelper.sMostRecentErrorMsg;
	}
	
	/**
	 * Inserts a new use_tbl row; the row gets its own _id, and useID on the object is not updated.
	 */
	public static String add(Context ctx, DBHelper dbh, HistoryEntry use) {
		DBHelper.sMostRecentErrorMsg = null;
	    ContentValues values = use.getUseTblContentValues(dbh);
	    try {
	    	dbh.insert("use_tbl", null, values);
	    } catch(SQLiteException e) {
	    	DBHelper.sMostRecentErrorMsg = e.getMessage();
	    }
		return DBHelper.sMostRecentErrorMsg;
	}
	
	public static String delete(Context ctx, DBHelper dbh, long id) {
		// Checks first that a joined history row exists for the id, so an unknown id returns a
		// localized message instead of deleting nothing.
		HistoryEntry he = getHistoryEntryByID(dbh, id);
		
		if (he == null)
			return ctx.getResources().getString(R.string.err_noDoseAssociatedWithID);
		
		DBHelper.sMostRecentErrorMsg = null;
		try {
			dbh.deleteRecords("use_tbl", "_id = '" + Long.toString(id) + "'", null);
		}
		catch (SQLiteException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
		}
		
		return DBHelper.sMostRecentErrorMsg;
	}
		
	public static List<HistoryEntry> getMultipleCategoryUses(DBHelper dbh, List<String> cats) {
		ArrayList<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		
		// Any exception thrown while the category query is built or run comes from outside this
		// try block, so it is not caught here.
		Cursor c = getMultipleCategoryHistoryCursor(dbh, cats);
		if (c == null || c.isClosed())
			return ret;

		try {
			int numrows = c.getCount();
			c.moveToFirst();

			// The loop runs for the number of rows reported by the cursor, and createFromCursor
			// reads the current row before moveToNext advances it.
			for (int i = 0; i < numrows; i++) {
				HistoryEntry theUse = createFromCursor(c, dbh);
				ret.add(theUse);
				c.moveToNext();
			}
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return ret;
	}
		
	public static List<HistoryEntry> getAllHistoryByMultipleMeds(DBHelper dbh, List<String> medNames) {
		ArrayList<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		Cursor c = null;
		// Joins one equality per name with OR; for example ["A","B"] gives medName="A" OR
		// medName="B". Double quotes inside a name are doubled first.
		StringBuilder sb = new StringBuilder();
		boolean doneFirst = false;
		for (String name : medNames) {
			if (doneFirst) {
				sb.append(" OR ");
			}
			sb.append("medName=\"" + escapeQuotes(name, "\"") + "\"");
			doneFirst = true;
		}

		String whereclause = sb.toString();

		try {
			String query = MessageFormat.format(HistoryByMedsString, whereclause);
			c = dbh.executeRawQuery(query, null);

			int numrows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numrows; i++) {
				HistoryEntry theUse = createFromCursor(c, dbh);
				ret.add(theUse);
				c.moveToNext();
			}
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return ret;
	}
	
	public static List<HistoryEntry> getAllHistoryByCategory(DBHelper dbh, String cat) {
		ArrayList<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		Cursor c = null;

		try {
			// MessageFormat.format can throw IllegalArgumentException, which is why that exception
			// is caught below as well as SQLException.
			String query = MessageFormat.format(HistoryByCatString, escapeQuotes(cat, "\""));
			c = dbh.executeRawQuery(query, null);

			int numrows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numrows; i++) {
				HistoryEntry theUse = createFromCursor(c, dbh);
				ret.add(theUse);
				c.moveToNext();
			}
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} catch (IllegalArgumentException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return ret;
	}
	
	public static List<HistoryEntry> getAllHistoryByPerson(DBHelper dbh, String personName) {
		ArrayList<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		Cursor c = null;
		// Matches a single person by userName; a null name passes through escapeQuotes as null and
		// so becomes the text "null".
		String where = "userName=\"" + escapeQuotes(personName, "\"") + "\"";

		try {
			String query = MessageFormat.format(HistoryByMedsString, where);
			c = dbh.executeRawQuery(query, null);

			int numrows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numrows; i++) {
				HistoryEntry theUse = createFromCursor(c, dbh);
				ret.add(theUse);
				c.moveToNext();
			}
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} catch (IllegalArgumentException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return ret;
	}
	
	public static List<HistoryEntry> getAllHistoryByMultiplePersons(DBHelper dbh, List<String> personNames) {
		ArrayList<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		Cursor c = null;
		
		StringBuilder sb = new StringBuilder();
		boolean doneFirst = false;
		// Same OR-list construction as for meds, applied to userName.
		for (String name : personNames) {
			if (doneFirst) {
				sb.append(" OR ");
			}
			sb.append("userName=\"" + escapeQuotes(name, "\"") + "\"");
			doneFirst = true;
		}

		String where = sb.toString();

		try {
			String query = MessageFormat.format(HistoryByMedsString, where);
			c = dbh.executeRawQuery(query, null);

			int numrows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numrows; i++) {
				HistoryEntry theUse = createFromCursor(c, dbh);
				ret.add(theUse);
				c.moveToNext();
			}
		} catch (SQLException e) {
			// Unlike the other readers, this one prefixes the stored message with the kind of
			// exception.
			DBHelper.sMostRecentErrorMsg = "SQL Exception: " + e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} catch (IllegalArgumentException e) {
			DBHelper.sMostRecentErrorMsg = "Argument Exception: " + e.getMessage();
			Log.v("MedicineTracker", "Error retriving use dates/times list", e);
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return ret;
	}
	
	/**
	 * Returns null when no row has this uid or when the query fails; delete relies on that null.
	 */
	public static HistoryEntry getHistoryEntryByID(DBHelper dbh, long id) {
		HistoryEntry hEnt = null;
		Cursor c = null;

		try {
			c = dbh.executeQuery("use_view", MED_HISTORY_JOIN_COLS, 
								 "uid = " + Long.toString(id),
								 null, null, null, null);
			int count = c.getCount();
			if (count > 0) {
				c.moveToFirst();
				hEnt = createFromCursor(c, dbh);
			}
		} catch (SQLException e) {
			Log.v("MedicineTracker", "Error retrieving medication by ID", e);
			DBHelper.sMostRecentErrorMsg = e.getMessage();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}

		return hEnt;
	}
	
	public static int getHistoryCountForMed(DBHelper dbh, String medName) {

		// The name is escaped for single quotes here because the literal is single-quoted, unlike
		// the double-quoted literals in the raw queries.
		String selection = "medName='" +
						   escapeQuotes(medName, "'") + "'";
		String order = null;
		int count = 0;

		try {
			Cursor c = dbh.executeQuery("use_view", MED_HISTORY_JOIN_COLS, 
										selection, null, null, null, order);
			// Only the row count is needed; no entries are built from the rows.
			count = c.getCount();
			c.close();
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving use of med list", e);
		}

		return count;
	}
	
	/**
	 * Takes an optional range with both ends exclusive, newest first. If the query failed, the
	 * cursor is null and the list comes back empty.
	 */
	public static List<HistoryEntry> getAllHistory(DBHelper dbh, Date start, Date end) {
		ArrayList<HistoryEntry> ret = new ArrayList<HistoryEntry>();
		
		Cursor c = getAllHistoryCursor(dbh, start, end);
		if (c != null && !c.isClosed()) {
			int numrows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numrows; i++) {
				HistoryEntry theUse = createFromCursor(c, dbh);
				ret.add(theUse);
				c.moveToNext();
			}
			
			c.close();
		}

		return ret;
	}
	
	/**
	 * Reads one row by column position, so it depends on MED_HISTORY_JOIN_COLS and
	 * HistoryUseViewColumns_V7 listing columns in the same order. The cursor must already be on a
	 * valid row.
	 */
	private static HistoryEntry createFromCursor(Cursor c, DBHelper dbh) {
		HistoryEntry hEnt = new HistoryEntry();
		
		hEnt.medID = c.getLong(midCol);
		hEnt.useID = c.getLong(uidCol);
		String internalDateString = c.getString(theTimeCol);
		hEnt.date = MedTrackerApp.toDate(internalDateString);
		hEnt.doseNote = c.getString(doseNoteCol);
		hEnt.quantity = c.getFloat(quantityCol);
		hEnt.medName = c.getString(medNameCol);
		// Any active value other than 1, including 0, gives false.
		hEnt.activeMed = (c.getInt(activeCol) == 1) ? true : false;
		hEnt.usrID = c.getLong(usridCol);
		hEnt.userName = c.getString(userNameCol);
		hEnt.doseTypeID = c.getLong(doseTypeIDCol);
		hEnt.doseTypeString = c.getString(doseTypeStringCol);
		
		return hEnt;
	}
	
	/**
	 * Builds the range filter from whichever ends are given. With only a start it gives theTime >
	 * "<start>", and with both ends it joins the two conditions with AND. With neither, where
	 * becomes null, so executeQuery returns every row.
	 */
	private static Cursor getAllHistoryCursor(DBHelper dbh, Date start, Date end) {
		Cursor c = null;
		String where = "";
		String order = "theTime DESC";

		if (start != null) {
			where += "theTime > \"" + 
				MedTrackerApp.getInternalDateString(start) + "\"";
		}
		
		if (start != null && end != null) {
			where += " AND ";
		}

		if (end != null) {
			where += "theTime < \"" + 
				MedTrackerApp.getInternalDateString(end) + "\"";
		}

		if (where == "") {
			where = null;
		}

		try {
			c = dbh.executeQuery("use_view", MED_HISTORY_JOIN_COLS, 
								 where, null, null, null, order);
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retriving Med use dates/times list", e);
		}

		// Null when executeQuery threw; the error is recorded in sMostRecentErrorMsg.
		return c;
	}
	
	private static Cursor getMultipleCategoryHistoryCursor(DBHelper dbh, List<String> cats) {
		String medTblName = "med_tbl";
		String medTblID = med_tbl_id;
		String u = use_tbl_id;
		
		StringBuilder sb = new StringBuilder();
		sb.append(HistoryUseViewColumns);
		sb.append("FROM " + medTblName + " " + medTblID + " ");
		int catCount = 1;
		// One nested join per category, so a med must belong to all of them.
		for (String catName : cats) {
			// Numbering the aliases (cat1/cr1/ij1, cat2/cr2/ij2, and so on) keeps each category's
			// subquery from colliding with the others. For ["Pain","Daily"] there are two derived
			// tables, and a med passes only if it matches both through ij1.medID and ij2.medID.
			String catTblName = "cat" + Integer.toString(catCount);
			String catRefTblName = "cr" + Integer.toString(catCount);
			String innerJoinName = "ij" + Integer.toString(catCount);

			sb.append("INNER JOIN (SELECT * from cat_tbl " + catTblName + " ");
			sb.append("INNER JOIN cat_ref_tbl " + catRefTblName + " ON ");
			sb.append(catTblName + "._id=" + catRefTblName + ".catID AND ");
			sb.append(catTblName + ".catName=\"" + escapeQuotes(catName, "\"") + "\" ");
			sb.append("INNER JOIN med_tbl " + medTblID + " ON ");				
			sb.append(catRefTblName + ".medID=" + medTblID + "._id) " + innerJoinName + " ");
			sb.append("ON " + medTblID + "._id=" + innerJoinName + ".medID ");
			catCount++;
		}
		// After the category filters, the same use, user and dose type joins as the V7 view are
		// applied, so the columns line up with createFromCursor. With an empty category list no
		// filter is added, and every med with uses is returned.
		sb.append("INNER JOIN use_tbl " + u + " ON " + medTblID + "._id=u.medID ");
		sb.append("INNER JOIN user_tbl usr ON u.userID=usr._id ");
		sb.append("INNER JOIN dose_type_tbl dt ON " + medTblID + ".doseTypeID=dt._id ");
		sb.append("ORDER BY theTime DESC;");
		String query = sb.toString();
		return dbh.executeRawQuery(query, null);
	}

}
