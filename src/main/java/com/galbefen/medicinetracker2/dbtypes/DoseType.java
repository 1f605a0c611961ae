package com.galbefen.medicinetracker2.dbtypes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.exportutils.IDBVisitor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @class DoseType
 * @brief DoseType is a simple class that holds the connection to the dose_type_tbl
 */
public class DoseType {

	private static final String[] 			DOSE_TYPE_COLS_V5 =
			{
	            "_id", "typeName"
			};
	
	public static final String[] DOSE_TYPE_COLS = DOSE_TYPE_COLS_V5;
	
	/**
	 * This is the display name for a dose type stored with an empty typeName.
	 */
	static final String s_NoneType = "<None>";

	public DoseType() {	
		// -2 is negative, so update looks the row up by name, and getContentValues leaves _id out.
		id = -2; name = null;
	}
	
	private DoseType(long _id, String _name) {
		id = _id; name = "".equals(_name) ? s_NoneType : _name;
	}

	public String toString() {
		return name;
	}
	
    /**
     * @brief creates a dose type instance using the data at the
     * current cursor location.
     * @param c - cursor from which the data needed to populate
     * the DoseType instance is extracted
     */
    private static DoseType createFromCursor(Cursor c) {
    	
	   	DoseType type = null;
	   	// The caller must already have moved the cursor onto a row.
	   	if (c != null && 0 != c.getCount()) {
	   		// extract the column values
	   		long id = c.getLong(0);
	   		String name = c.getString(1);
	   		type = new DoseType(id, name);
	   	}
	   	return type;
	}
    
	/**
	 * @brief adds a dose type with the given type name
	 * @returns the newly added DoseType, or null if it could not be added
	 */
	public static DoseType add(Context ctx, DBHelper dbh, String theNewType) {
		
		// Returns null if the name already exists, if the insert fails, or if the row cannot be
		// read back.
		DoseType added = null;
		// The name might already exist; flag an error if it does.
		String where = createTypeNameWhere(theNewType);
		Cursor c = getDoseTypeCursor(dbh, where);
		boolean exists = c.getCount() > 0;
		c.close();
		if (exists) {
			DBHelper.sMostRecentErrorMsg = ctx.getString(R.string.err_typeAssociatedWithName);
		}
		else {
			if (theNewType == s_NoneType)
				theNewType = "";

			DoseType dt = new DoseType();
			dt.name = theNewType;			
			ContentValues values = dt.getContentValues();
			long rowID = dbh.insert("dose_type_tbl", null, values);
			// A negative row id is treated as a failed insert, and no message is set here.
			if (rowID >= 0) {
				// call this insertion successful... return the newly added bits...
				where = createTypeNameWhere(theNewType);
				c = getDoseTypeCursor(dbh, where);
				if (c != null && !c.isClosed()) {
					c.moveToFirst();
					added = createFromCursor(c);
					c.close();
				} else
					DBHelper.sMostRecentErrorMsg =
							ctx.getString(R.string.err_typeNotAssociatedWithName);
			}
		}
		return added;
	}

	static public DoseType getDoseType(DBHelper dbh, String name) {
		DoseType rv = null;
		String where = createTypeNameWhere(name);
		Cursor c = getDoseTypeCursor(dbh, where);
		if (c != null && !c.isClosed()) {
			c.moveToFirst();
			rv = createFromCursor(c);
			c.close();
		}
		return rv;
	}

	static public DoseType getDoseType(DBHelper dbh, long id) {
		DoseType rv = null;
		String where = "_id = " + id;
		Cursor c = getDoseTypeCursor(dbh, where);
		if (c != null && !c.isClosed()) {
			c.moveToFirst();
			rv = createFromCursor(c);
			c.close();
		}
		return rv;
	}
	
    static public List<DoseType> getAllDoseTypes(DBHelper dbh) {

        List<DoseType> ret = new ArrayList<DoseType>();
        // Only non-negative ids are listed, sorted by typeName.
        String where = "_id" + " >= 0";
        Cursor c = getDoseTypeCursor(dbh, where);
        if (c != null && !c.isClosed()) {
        	int numrows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numrows; ++i) {
                DoseType theUse = createFromCursor(c);
                ret.add(theUse);
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }
	
    private ContentValues getContentValues() {
        ContentValues rv = new ContentValues();
        // id is only included in valid ids, and supports updating
        if (id > 0) {
        	rv.put("_id", id);
        }
        rv.put("typeName", (name == s_NoneType) ? "" : name);
        return rv;
    }
    
    /*
    ******************************************************************
    * Public interface methods
    ******************************************************************
     */

    /**
     * Adds DoseType to DB (if not already there). This is a convenience method
     * that tries to make sure the creation of a DoseType always
     * updates the instance with everything it can get from the database
     * @return the string description of any error that happened
     * to prevent the addition
     */
	public String add(Activity a, DBHelper dbh) {

		// Returns null when the static add leaves no message; id changes only when a row comes
		// back.
		DBHelper.sMostRecentErrorMsg = null;
		try {
			DoseType added = add(a, dbh, name);
			if (added != null)
				id = added.id;
		}
		catch (Exception e) {}
		return DBHelper.sMostRecentErrorMsg;
	}

	/**
	 * Delete a specified dose type
	 * @return the string description of any error that happened
	 * to prevent the deletion
	 */
	public String delete(Context ctx, DBHelper dbh) {

		String rv = null;
		
		// check the database to see how many meds are associated with this
		// dosage type; if any are... pop-up an error
		String where = MessageFormat.format("{0} = {1}", "doseTypeID", 
				Long.toString(id));
		int numMeds = MedEntry.getNumberOfMeds(dbh, where);
		if (numMeds > 0) {
			rv = ctx.getString(R.string.err_typeAssociatedWithMed);
		}
		else {
	        // Only a negative result counts as failure; deleting zero rows still returns null.
	        if (dbh.deleteRecords("dose_type_tbl", "_id" + " = " + id, null) < 0) {
	        	rv = DBHelper.sMostRecentErrorMsg;
	        }
		}
		return rv;
	}

	/**
	 * Updates this dose type in the database
	 * @return the error message; null for none...
	 */
	public String update(Activity a, DBHelper dbh) {
	
		String rv = null;
		
		// A negative id means the instance was never saved, so the id is taken from the row with
		// the same name.
		if (this.id < 0) {
			String where = createTypeNameWhere(name);
			Cursor c = getDoseTypeCursor(dbh, where);
			if (c.getCount() == 0) {
				c.close();
				rv = a.getString(R.string.err_typeNotAssociatedWithName);
				return rv;
			}
			c.moveToFirst();
			DoseType dtOther = createFromCursor(c);
			c.close();
			this.id = dtOther.id;
		}

		DBHelper.sMostRecentErrorMsg = null;
		// Success requires exactly one updated row; a name clash returns -1 with its message
		// already set.
		if (updateDoseType(dbh) != 1) {
			rv = DBHelper.sMostRecentErrorMsg;
		}
		return rv;
	}

	/**
	 * @brief updates the row associated with this data structure in the database
	 * @return -1 for failure, success otherwise
	 */
	private long updateDoseType(DBHelper dbh) {

		long numRec;
		DoseType dt = DoseType.getDoseType(dbh, name);
		// A clash counts only when the name belongs to a different row.
		if (dt != null && dt.id != id) {
			DBHelper.sMostRecentErrorMsg = "Error: A type with that name already exists";
			numRec = -1;
		}
		else {
			ContentValues values = new ContentValues();
			values.put("typeName", name);
			numRec = dbh.updateRec("dose_type_tbl", values, "_id" + " = '" + id + "'", null);
		}
		return numRec;
	}
    
    /**
     *  @brief gets a preset cursor to dose_type_tbl limited by 'where' clause
     */
    private static Cursor getDoseTypeCursor(DBHelper dbh, String where) {

    	Cursor 	c = null;
    	String 	order 	= "typeName" + " ASC";
    	String	whereClause = (where == null) ? "" : where;
    	
    	try {
    		c = dbh.executeQuery("dose_type_tbl", DOSE_TYPE_COLS, whereClause, null, null, null, order);
    	}
    	catch (SQLException e) {
       		DBHelper.sMostRecentErrorMsg = e.getMessage();
    		Log.v("MedicineTracker", "Error retrieving dose type list cursor", e);
    	}
    	return c;    	
    }
    
	private static String createTypeNameWhere(String theNewType) {
		// String.valueOf turns a null name into "null" before escaping.
		return "typeName = " + DatabaseUtils.sqlEscapeString(String.valueOf(theNewType));
	}

	/**
	 * @brief implements the visitor pattern for this class; primarily used so 
	 * that classes that implement IDBVisitor do not need to write code to explicitly
	 * call the visitDoseTypeEntry methods of IDBVisitor.
	 */
	public void accept(IDBVisitor v) {
		v.visitDoseTypeEntry(this, null);
	}
	
	public 	long 		id;
	public 	String 		name;
}
