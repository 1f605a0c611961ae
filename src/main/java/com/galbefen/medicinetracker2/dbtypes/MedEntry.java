/*
 * Maps rows of med_tbl to MedEntry objects and back, and keeps each medication's category links in
 * cat_ref_tbl. Callers get null on success or a message on failure, and many paths also store the
 * message in DBHelper.sMostRecentErrorMsg, which delete and deleteMed read back as their result.
 * Reads run a query over the MED_COLS projection and pass each row to createMedFromCursor, which
 * fills the fields by column position and then loads catIDs through CatRef. Writes build
 * ContentValues from the public fields, and update and delete run their med row and category-ref
 * changes inside one DBHelper transaction.
 */
package com.galbefen.medicinetracker2.dbtypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.exportutils.IDBVisitor;

import java.util.ArrayList;
import java.util.List;

public class MedEntry {

	/**
	 * These positions must follow the order of MED_COLS, because every query uses MED_COLS as its
	 * projection and the cursor's columns come back in that order.
	 */
	private static final int idCol = 0;
	private static final int nameCol = 1;
	private static final int activeCol = 2;
	private static final int doseTypeIDCol = 3;
	private static final int defaultQuantityCol = 4;
	private static final int maxQuantityCol = 5;
	private static final int maxIntervalCol = 6;

	// base columns for med table
	private static final String MED_COLS_V5[] = { "_id", "theName", "active", "doseTypeID", "defaultQuantity", "maxQuantity", "maxInterval" };

	// TODO: Make sure to change this version whenever table structure changes
	public static final String MED_COLS[] = MED_COLS_V5;

	public MedEntry() {
		catIDs = new ArrayList<Long>();
	}

	public MedEntry(long nam_id, String nam) {
		this();
		id = nam_id;
		name = nam;
	}

	// quotes a value as an SQL string literal
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Refuses an empty name or a name that already exists (an exact match on theName), and returns
	 * the localized message in either case; otherwise it inserts a row and returns null.
	 */
	public static String add(Context context, DBHelper dbh, String name) {
		String rv = null;
		if (TextUtils.isEmpty(name)) {
			rv = context.getResources().getString(R.string.err_cannotAddEmptyMed);
			DBHelper.sMostRecentErrorMsg = rv;
			return rv;
		}

		// make sure medication doesn't already exist
		String where = MED_COLS[nameCol] + " = " + quoteSql(name);
		MedEntry me = internalGetMed(dbh, where);

		if (me != null) {
			rv = context.getResources().getString(R.string.err_medAlreadyExists);
			DBHelper.sMostRecentErrorMsg = rv;
			return rv;
		}

		// add new medication
		me = new MedEntry(-1, name);
		ContentValues vals = me.getContentValues();

		dbh.insert("med_tbl", null, vals);
		return rv;
	}

	/**
	 * Rows come back sorted by name, and only rows with a non-negative _id are kept; if a
	 * SQLException occurs, the rows read before it are returned.
	 */
	public static List<MedEntry> getAllMeds(DBHelper dbh, boolean activeonly) {

		ArrayList<MedEntry> rv = new ArrayList<MedEntry>();
		Cursor medcurs = null;

		try {
			medcurs = MedEntry.getMedsCursor(dbh, activeonly);
			if (medcurs == null)
				return rv;

			medcurs.moveToFirst();
			int numrows = medcurs.getCount();

			for (int ii = 0; ii < numrows; ii++) {

				MedEntry med = MedEntry.createMedFromCursor(medcurs, dbh);

				// Loading each row also runs a category-ref query through createMedFromCursor, so
				// one CatRef query runs per medication.
				if (med.id >= 0) {
					rv.add(med);

				}

				medcurs.moveToNext();
			}

		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retrieving medication list", e);
		} finally {
			if (medcurs != null && !medcurs.isClosed())
				medcurs.close();
		}

		return rv;
	}

	public static MedEntry getMed(DBHelper dbh, String name) {
		String where = MED_COLS[nameCol] + " = " + quoteSql(name);
		return internalGetMed(dbh, where);
	}

	public static MedEntry getMed(DBHelper dbh, long medID) {
		// The id is compared as a quoted literal, for example _id = '7'.
		String where = MED_COLS[idCol] + " = '" + medID + "'";
		return internalGetMed(dbh, where);
	}

	/**
	 * Returns the delete's error message, which is null on success because delete clears
	 * sMostRecentErrorMsg before it starts.
	 */
	public static String deleteMed(Context context, DBHelper dbh, String name) {

		String rv = null;

		if (TextUtils.isEmpty(name)) {
			rv = context.getResources().getString(R.string.err_cannotDelEmptyMed);
			DBHelper.sMostRecentErrorMsg = rv;
			return rv;
		}

		// verify that the med does exist before attempting to delete it
		MedEntry med = getMed(dbh, name);

		if (med == null) {
			rv = context.getResources().getString(R.string.err_medNotFound);
			return rv;
		}

		med.delete(dbh);
		rv = DBHelper.sMostRecentErrorMsg;

		return rv;
	}

	/**
	 * A negative id marks an entry not yet stored; getContentValues then leaves out _id.
	 */
	public long id = -1;
	public String name = "";
	/**
	 * Stored through ContentValues as a boolean, and read back as true only when the column holds
	 * 1.
	 */
	public boolean active = true;
	public long doseType = -1;
	public float defaultQuantity = 0.0f;
	public float maxAmount = 0.0f;
	public long maxInterval = 0;

	public List<Long> catIDs;

	/**
	 * Column 0 of the CatRef cursor is taken as the category id; the list is cleared first, so
	 * calling this again does not duplicate entries.
	 */
	public void retrieveCatRefs(DBHelper dbh) {
		Cursor catRefCursor = CatRef.getCatRefsCursorForMed(dbh, this);
		int nrows = catRefCursor.getCount();
		catRefCursor.moveToFirst();

		// refill catIDs with the categories referenced by this medication
		catIDs.clear();
		for (long ii = 0; ii < nrows; ++ii) {
			catIDs.add(catRefCursor.getLong(0));
			catRefCursor.moveToNext();
		}
		catRefCursor.close();

	}

	public void addCatID(long category_id) {
		catIDs.add(category_id);
	}

	@Override
	public String toString() {
		return this.name;
	}

	public void accept(IDBVisitor visitor) {
		visitor.visitMedEntry(this, null);
	}

	/**
	 * A name held by a row with a different id is rejected; keeping the entry's own name is
	 * allowed. Otherwise the med row is rewritten and the category refs are replaced wholesale
	 * from catIDs.
	 */
	public String update(Context context, DBHelper dbh) {

		String rv = null;

		MedEntry medOld = getMed(dbh, name);
		if (medOld != null && (medOld.id != this.id)) {
			rv = context.getResources().getString(R.string.err_medAlreadyExists);
			DBHelper.sMostRecentErrorMsg = rv;
		} else {
			// make sure we update the med and add new cat refs as a unit.
			dbh.beginTransaction();
			try {
				ContentValues values = getContentValues();

				String where = MED_COLS[idCol] + " = '" + id + "'";
				dbh.updateRec("med_tbl", values, where, null);

				// Existing refs are removed before catIDs are inserted again, so the table ends up
				// holding exactly the current list.
				deleteAllCategoryRefs(dbh);
				addCategoryRefs(dbh);

				// This is only reached when no SQLiteException was thrown, so any failed step
				// leaves the transaction unmarked and endTransaction discards the med update and
				// the ref changes together.
				dbh.setTransactionSuccessful();

			} catch (SQLiteException e) {
				DBHelper.sMostRecentErrorMsg = e.getMessage();
				rv = DBHelper.sMostRecentErrorMsg;
			}
			dbh.endTransaction();
		}
		return rv;
	}

	/**
	 * Removes the category refs first, then deletes the med row by name rather than by id; returns
	 * null on success or the exception message.
	 */
	public String delete(DBHelper dbh) {

		DBHelper.sMostRecentErrorMsg = null;
		dbh.beginTransaction();

		// delete all associated category references
		deleteAllCategoryRefs(dbh);

		try {
			dbh.deleteRecords("med_tbl", MED_COLS[nameCol] + " = " + quoteSql(name), null);
			dbh.setTransactionSuccessful();

		} catch (SQLiteException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
		}

		dbh.endTransaction();

		return DBHelper.sMostRecentErrorMsg;
	}

	/**
	 * The caller supplies a raw where clause; a query that fails counts as zero medications.
	 */
	public static int getNumberOfMeds(DBHelper dbh, String where) {
		Cursor c = getMedsCursor(dbh, where);
		int rv = 0;
		if (c == null) {
			rv = 0;
		} else {
			rv = c.getCount();
			c.close();
		}

		return rv;
	}

	/**
	 * Builds an entry from the first matching row only, and returns null when nothing matches or
	 * the query throws.
	 */
	private static MedEntry internalGetMed(DBHelper dbh, String where) {

		Cursor medcurs = null;
		MedEntry med = null;

		try {
			medcurs = dbh.executeQuery("med_tbl", MED_COLS, where, null, null, null, null);

			if (medcurs.getCount() > 0) {
				medcurs.moveToFirst();
				med = MedEntry.createMedFromCursor(medcurs, dbh);
			}

		} catch (SQLException e) {
			Log.v("MedicineTracker", "Error retrieving medication", e);
			DBHelper.sMostRecentErrorMsg = e.getMessage();
		} finally {
			if (medcurs != null && !medcurs.isClosed())
				medcurs.close();
		}

		return med;
	}

	private static MedEntry createMedFromCursor(Cursor curs, DBHelper dbh) {
		MedEntry me = new MedEntry();

		me.id = curs.getLong(idCol);
		me.name = curs.getString(nameCol);
		me.active = (curs.getLong(activeCol) == 1);
		me.doseType = curs.getLong(doseTypeIDCol);
		me.defaultQuantity = curs.getFloat(defaultQuantityCol);
		me.maxAmount = curs.getFloat(maxQuantityCol);
		me.maxInterval = curs.getLong(maxIntervalCol);

		me.retrieveCatRefs(dbh);

		return me;
	}

	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(MED_COLS[nameCol], name);
		values.put(MED_COLS[activeCol], active);
		values.put(MED_COLS[doseTypeIDCol], doseType);
		values.put(MED_COLS[defaultQuantityCol], defaultQuantity);
		values.put(MED_COLS[maxQuantityCol], maxAmount);
		values.put(MED_COLS[maxIntervalCol], maxInterval);

		// newly inserted records won't have an ID yet
		if (id >= 0) {
			values.put(MED_COLS[idCol], id);
		}

		return values;
	}

	private long deleteAllCategoryRefs(DBHelper dbh) {
		return CatRef.deleteCategoryRefsWithMedID(dbh, this.id);
	}

	private void addCategoryRefs(DBHelper dbh) {
		ContentValues values = new ContentValues();

		// A failed insert throws, so update rolls the transaction back and reports the error.
		for (Long catID : catIDs) {
			values.clear();
			values.put("medID", this.id);
			values.put("catID", catID);
			long lrc = dbh.insert("cat_ref_tbl", null, values);
			if (lrc < 0) {
				throw new SQLiteException("Error adding catref (" + catID + ") for medid: " + this.id);
			}

		}
	}

	/**
	 * An empty where clause selects every row; with activeonly set, only rows whose active column
	 * equals 1 are selected. Returns null if the query throws.
	 */
	private static Cursor getMedsCursor(DBHelper dbh, boolean activeonly) {
		Cursor c = null;
		String orderby = MED_COLS[nameCol] + " ASC";
		String where = "";

		if (activeonly) {
			where += MED_COLS[activeCol] + " = 1";
		}

		try {
			c = dbh.executeQuery("med_tbl", MED_COLS, where, null, null, null, orderby);
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retrieving medication list cursor", e);
		}

		return c;
	}

	private static Cursor getMedsCursor(DBHelper dbh, String where) {
		Cursor c = null;
		String orderby = MED_COLS[nameCol] + " ASC";

		try {
			c = dbh.executeQuery("med_tbl", MED_COLS, where, null, null, null, orderby);
		} catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
			Log.v("MedicineTracker", "Error retrieving medication list cursor", e);
		}

		return c;
	}
}
