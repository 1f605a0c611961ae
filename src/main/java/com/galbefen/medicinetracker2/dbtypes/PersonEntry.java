/*
 * Maps user_tbl rows (an id and a name) to PersonEntry objects, and adds, renames and deletes them
 * by name. The instance methods check for duplicates or existence through getPersonCursor, which
 * returns null instead of an empty cursor, then hand off to static helpers that write the table,
 * mostly inside DBHelper transactions. Each operation returns null on success or an error string,
 * and the helpers pass that error through DBHelper.sMostRecentErrorMsg, which callers clear before
 * the call and read afterwards. The s_NoneType label is stored as an empty name.
 */
package com.galbefen.medicinetracker2.dbtypes;

import android.app.Activity;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonEntry {
	private static final String s_NoneType = "<None>";
	// Person table columns
	private static final String[] PERSON_COLS_V7 =  {"_id", "name"};
	// TODO: Make sure to change this version whenever table structure changes
	public static final String[] PERSON_COLS = PERSON_COLS_V7;

	/**
	 * A negative id means the row id is not known yet; update then looks it up by name, and
	 * getContentValues only writes _id when it is positive.
	 */
	public long id = -2;
	public String name;
	
	public PersonEntry() {
		
	}
	
	public PersonEntry(long _id, String _name) {
		 id = _id;
		 name = _name;
	}

	// quotes a value as an SQL string literal
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	public static int getPersonCount(DBHelper dbHelper) {
		Cursor c = getPersonCursor(dbHelper, null);
		if (c == null)
			return 0;
		int rc = c.getCount() - 1;		 // -1 for the empty (e.g.: no person)
		c.close();
		return rc;
	}

	/**
	 * Reads column 0 as the id and column 1 as the name, matching the PERSON_COLS projection.
	 */
	private static PersonEntry createFromCursor(Cursor c) {
		long id = c.getLong(0);
		String name = c.getString(1);
		PersonEntry pe = new PersonEntry(id, name);
		return pe;
	}
	
	/**
	 * After the duplicate check and the static insert, the new row is read back by name so this
	 * object gets its database-assigned id.
	 */
	public String  add(Activity a, DBHelper dbHelper) {
		String where = createPersonNameWhere(name);
		Cursor c = getPersonCursor(dbHelper, where);
		
		if (c != null && c.getCount() > 0) {
			c.close();
			return a.getString(R.string.err_personAssociatedWithName);
		}
		
		// The static add returns null on success, or its error text.
		DBHelper.sMostRecentErrorMsg = null;
		String rv = add(a, dbHelper, name);
		if (rv == null) {
			PersonEntry added = getPerson(dbHelper, name);
			if (added != null) {
				id = added.id;
			}
		}
		return rv;
	}

	
	/**
	 * Refuses to delete when no row has this name or when any history entry refers to the person's
	 * name; otherwise returns deletePerson's error, which is null on success.
	 */
	public  String delete(Activity a, DBHelper dbHelper) {
		String where = MessageFormat.format("name = {0}", quoteSql(name));
		Cursor c = getPersonCursor(dbHelper, where);
		
		if (c == null || c.getCount() == 0) {
			return a.getString(R.string.err_personNotAssociatedWithName);
		}		
		c.close();

		// can't delete persons with associated history
		List<HistoryEntry> hl = HistoryEntry.getAllHistoryByPerson(dbHelper, name);
		if (hl.size() > 0) {
			return a.getString(R.string.err_personAssociatedWithDoses);
		}
				
		DBHelper.sMostRecentErrorMsg = null;
		deletePerson(dbHelper, name);		
		return DBHelper.sMostRecentErrorMsg;
	}

	public  String update(Activity a, DBHelper dbHelper) {
		if (id < 0) {
			// The id is resolved from the row that currently has this name, so the update that
			// follows writes to that row.
			String where = createPersonNameWhere(name);
			Cursor c = getPersonCursor(dbHelper, where);
			
			if (c == null || c.getCount() == 0) {
				return a.getString(R.string.err_personNotAssociatedWithName);
			}
			
			c.moveToFirst();
			PersonEntry peOther = createFromCursor(c);
			c.close();
			id = peOther.id;
		}
		
		DBHelper.sMostRecentErrorMsg = null;
		
		long rows = updatePersonEntry(dbHelper);
		
		// Only exactly one updated row counts as success; no row with this id is an error too.
		if (rows == 1) {
			// note - the name can legitimately be "" ...
			return null;
		}
		return (DBHelper.sMostRecentErrorMsg != null) ? DBHelper.sMostRecentErrorMsg
				: a.getString(R.string.err_personNotAssociatedWithName);
	}

	/**
	 * Returns null on success. Otherwise it returns the empty-name message, the duplicate message,
	 * or the insert's exception text from addPersonEntry.
	 */
	public static String add(Context c, DBHelper dbh, String name) {
		String rv	= null;
		
        // make sure the user adds a non-empty string
        if (TextUtils.isEmpty(name)) {
			rv = c.getResources().getString(R.string.err_cannotAddEmptyPerson);  		                
		} else {	        	
			// "none" is special - no need to allow user to add this person
			if (name == PersonEntry.s_NoneType) {
				name = "";
			}

			// Don't allow a person to be added more than once
	        String where = PersonEntry.createPersonNameWhere(name);
			Cursor c2 = PersonEntry.getPersonCursor(dbh, where);
			
			if (c2 != null && !c2.isClosed() && c2.getCount() > 0) {
				c2.close();
				rv = c.getString(R.string.err_personAssociatedWithName);	        		
			} else {
				PersonEntry pe = new PersonEntry();
				pe.name = name;
				rv = PersonEntry.addPersonEntry(dbh, pe);
				if (!TextUtils.isEmpty(rv)) {
				} 
			}
		}
		
		return rv;
	}

	public static PersonEntry getPerson(DBHelper dbhelper, String name) {
		Cursor c = dbhelper.executeQuery("user_tbl",PERSON_COLS,"name=" + quoteSql(name) ,null,null,null,null);
		PersonEntry rv = null;
		
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();		
			rv = createFromCursor(c);
		}
		if (c != null)
			c.close();
		return rv;
	}

	/**
	 * The _id >= 0 filter leaves out rows with negative ids, and results are sorted by name
	 * through getPersonCursor.
	 */
	public static List<PersonEntry> getAllPersons(DBHelper dbHelper) {
		
		ArrayList<PersonEntry> rv = new ArrayList<PersonEntry>();
		String where = "_id >= 0";
		Cursor curs = getPersonCursor(dbHelper, where);
		
		if (curs == null || curs.isClosed()) 
			return rv;
		
	        int numrows = curs.getCount();
	        curs.moveToFirst();
	        
	        for (int ii=0; ii<numrows; ii++)
	        {
	        	PersonEntry thePerson = createFromCursor(curs);
	        	rv.add(thePerson);
	        	curs.moveToNext();

	        }
		
		curs.close();
		return rv;
	}

	public static PersonEntry getPerson(DBHelper dbhelper, long id) {
		// The id is compared unquoted, for example _id=7.
		Cursor c = dbhelper.executeQuery("user_tbl",PERSON_COLS,"_id=" + id ,null,null,null,null);
		PersonEntry rv = null;
		
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();		
			rv = createFromCursor(c);		
		}
		if (c != null)
			c.close();
		return rv;	
	}

	public void accept(IDBVisitor visitor) {
		visitor.visitPersonEntry(this, null);
		
	}

	@Override
	public String toString() {
		return name;
	}

	private static String createPersonNameWhere(String type) {
		String rc = MessageFormat.format("name = {0}", quoteSql(type));
		return rc;
	}

	private ContentValues getContentValues() {
		ContentValues rv = new ContentValues();
		if (id > 0) {
			rv.put( "_id", id);			
		} 
		String nameToAdd = (name == PersonEntry.s_NoneType) ? "" : name;
		rv.put("name", nameToAdd);
		return rv;
	}

	/**
	 * The name is checked again here so that deleting a person who is not in the table returns 0
	 * without opening a transaction.
	 */
	private static long deletePerson(DBHelper dbHelper, String name) {
		if (name == null)  { 
			DBHelper.sMostRecentErrorMsg = "Delete Person: Null name error";
			return -1;
        }
        // See if the person to delete exist in the
        // database.  If it does, delete it, else return
        // 0 indicating nothing was deleted.
		
		PersonEntry pe = getPerson(dbHelper, name);
        long rv = 0;
        if (pe != null) {
        	dbHelper.beginTransaction();
        	try {
        		rv = dbHelper.deleteRecords("user_tbl", "name = " + quoteSql(name), null);
        		dbHelper.setTransactionSuccessful();
        	} catch (SQLiteException e) {
        		DBHelper.sMostRecentErrorMsg = e.getMessage();
        		rv = -1;
        	}
    		dbHelper.endTransaction();
        }

        return rv;
	}

	// returns null when no rows match
	private static Cursor getPersonCursor(DBHelper dbHelper, String where) {
	    Cursor  curs = null;
	    String order = "name ASC";
	    
	    if (where == null) {
	    	where = "";
	    }
	    
	    try {
	      curs = dbHelper.executeQuery("user_tbl", 
	                               PERSON_COLS,
	                               where,
	                               null,
	                               null,
	                               null,
	                               order);
	    } catch (SQLException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
	        Log.v("MedicineTracker", "Error retrieving Person list cursor", e);
	    }
	    if (curs != null && curs.getCount() == 0) {
	    	curs.close();
	    	curs = null;
	    }
	    return curs;

	}

	/**
	 * Returns the number of rows updated. It returns 0 when another person already has this name,
	 * and sets the error message in that case so update can report it.
	 */
	private long updatePersonEntry(DBHelper dbHelper) {

		// make sure there isn't another entry with the same name
		PersonEntry peOld = PersonEntry.getPerson(dbHelper, name);
		long rv = 0;

		if (peOld != null && (peOld.id != id)) {
			DBHelper.sMostRecentErrorMsg = "Error: A person with that name already exists.";
		} else {
			ContentValues values = new ContentValues();
			values.put("name", name);

			// The id is matched as a quoted literal, for example _id = '3'.
			String where = PersonEntry.PERSON_COLS[0] + " = '" + id + "'";

			rv = dbHelper.updateRec("user_tbl", values, where, null);
		}

		return rv;
	}

	/**
	 * Clearing the message before the insert means a null return signals success; a
	 * SQLiteException leaves the transaction unmarked, so endTransaction rolls it back.
	 */
	private static String addPersonEntry(DBHelper dbHelper, PersonEntry pe) {
		ContentValues values = pe.getContentValues();

		DBHelper.sMostRecentErrorMsg = null;

		dbHelper.beginTransaction();
		try {
			dbHelper.insert("user_tbl", null, values);
			dbHelper.setTransactionSuccessful();
		} catch (SQLiteException e) {
			DBHelper.sMostRecentErrorMsg = e.getMessage();
		}
		dbHelper.endTransaction();

		return DBHelper.sMostRecentErrorMsg;

	}		
}
