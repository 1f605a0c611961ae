package com.galbefen.medicinetracker2.dbtypes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.exportutils.IDBVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * @class CategoryEntry
 * @brief CategoryEntry represents a category entry in the user DB. It's purpose
 *        is to tag medications with arbitrary user-defined categories in order
 *        to allow later organizational activities like searching.
 */
public class CategoryEntry {

	/**
	 * createFromCursor reads column 0 as the id and column 1 as the name, so this order must not
	 * change.
	 */
	private static final String[] 	CAT_COLS_V5 =
        {
            "_id", "catName"
        };
	
	public static final String[] CAT_COLS = CAT_COLS_V5;

    public long 					id;
	public String 					name;

	public CategoryEntry() {
		// -1 marks a category that has not been read from the database.
		id = -1;
		name = null;
	}

	public CategoryEntry(long id, String name) {
		this.id = id;
		this.name = name;
	}

    public static List<CategoryEntry> getAllCategories(DBHelper dbh) {

        List<CategoryEntry> cats = new ArrayList<CategoryEntry>();
        Cursor c = getCategoryCursor(dbh);
        // An empty table yields an empty list; rows come back sorted by name.
        c.moveToFirst();
        int numRows = c.getCount();
        for (int ii = 0; ii < numRows; ++ii) {
            CategoryEntry cat = createFromCursor(c);
            cats.add(cat);
            c.moveToNext();
        }

        c.close();
        return cats;
    }

    /**
     * attempts to add a new category to the database
     * @param ctx - context from which effort to add new category is made
     * @param dbh - reference to the underlying database
     * @param catName - desired string name of the new category
     * @returns string describing the error that happened to prevent the 
     *          addition of the category to the database (null if successfully
     *          added the category to the database)
     */
    public static String add(Context ctx, DBHelper dbh, String catName) {

    	// Every branch overwrites rv, so callers get null on success and a message otherwise.
    	String rv = "";
        // check to see if there's already a category with the new name
        if (TextUtils.isEmpty(catName)) {
        	rv = ctx.getResources().getString(R.string.err_cannotAddEmptyCat);
        	DBHelper.sMostRecentErrorMsg = rv;
        }
        else {
            CategoryEntry ce = CategoryEntry.getCategory(dbh, catName);
            if (ce != null) {
            	rv = ctx.getResources().getString(R.string.err_catAlreadyExists);
            	DBHelper.sMostRecentErrorMsg = rv;
            }
            else {
            	// The shared message is cleared first, so anything left in it after the insert is
            	// taken as this insert's error.
            	DBHelper.sMostRecentErrorMsg = null;
            	ContentValues values = new ContentValues();
            	values.put("catName", catName);
            	dbh.insert("cat_tbl", null, values);
            	// stays null if the category did get inserted
            	rv = DBHelper.sMostRecentErrorMsg;
            }
        }

        return rv;
    }

    /**
     * deletes a category which has the given string name
     * @param ctx - context from which the effort to extract the category name is made
     * @param dbh - reference to the underlying database
     * @param catName - string category name
     * @returns string describing the error that happened to prevent deleting the 
     *          category (null if successfully deleted the category)
     */
    public static String deleteCategory(Context ctx, DBHelper dbh, String catName) {

        String rv = null;
        // A name with no matching category returns null, the same as a successful delete.
        CategoryEntry cat = getCategory(dbh, catName);
        if (cat != null)
        	rv = cat.delete(ctx, dbh);
        return rv;
    }

    /**
     * @brief updates contents of this datum in the underlying database
     * @returns string describing the error that happened to prevent updating the 
     *          category (null if successfully updated the category)
     */
    public String update(Context ctx, DBHelper dbh) {

    	String rv;
        CategoryEntry ce = getCategory(dbh, name);
        // A clash counts only when the name belongs to a different row, so saving a category under
        // its own name is allowed.
        if (ce != null && ce.id != id) {
        	rv = ctx.getResources().getString(R.string.err_catAlreadyExists);
        	DBHelper.sMostRecentErrorMsg = rv;
        }
        else {
        	DBHelper.sMostRecentErrorMsg = null;
        	ContentValues values = new ContentValues();
        	values.put("_id", id);
        	values.put("catName", name);
        	dbh.updateRec("cat_tbl", values, "_id" + " = '" +
        			id + "'", null);
        	rv = DBHelper.sMostRecentErrorMsg;
        }
        return rv;
    }

    public String delete(Context ctx, DBHelper dbh) {

    	String rv = null;
    	DBHelper.sMostRecentErrorMsg = null;
		// Only the cat_tbl row is removed here; cat_ref_tbl rows are not touched.
		String where = "_id" + "=" + id;
		dbh.deleteRecords("cat_tbl", where, null);
		rv = DBHelper.sMostRecentErrorMsg;
        return rv;
    }
    
    /**
     * @brief gets a category with the given string description
     * @param dbh - reference to the underlying shared database
     * @param catName - string description of desired category
     * @returns CategoryEntry with exactly that name, or null if there is none
     */
    public static CategoryEntry getCategory(DBHelper dbh, String catName) {

        String catTableName = "cat_tbl";
        String[] cols = CAT_COLS;
        // String.valueOf turns a null name into "null", which is then escaped and quoted like any
        // other name.
        String where = "catName" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(catName));
        Cursor c = dbh.executeQuery(catTableName, cols, where, null, null, null, null);
        c.moveToFirst();

        // An empty cursor gives null; if several rows match, the first one is used.
        CategoryEntry cat = createFromCursor(c);
        c.close();
        return cat;
    }

    /**
     * @brief gets the category with the specified internal database index
     * @param dbh - reference to the underlying shared database
     * @param id - internal database index associated with records in cat_tbl
     * @returns category having internal database index (id) specified
     */
    public static CategoryEntry getCategory(DBHelper dbh, long id) {

        CategoryEntry cat = null;
        String catTableName = "cat_tbl";
        String[] cols = CAT_COLS;
        String where = "_id" + "=" + id;
        Cursor c = dbh.executeQuery(catTableName, cols, where, null, null, null, null);

        if ((c != null) && (0 != c.getCount())) {
            c.moveToFirst();
            cat = createFromCursor(c);
        }
        if (c != null)
            c.close();
        return cat;
    }
    
    /**
     * @brief implements the visitor pattern for this class; primarily used so 
     * that classes that implement IDBVisitor do not need to write code to explicitly
     * call the visitCategoryEntry methods of IDBVisitor.
     */
    public void accept(IDBVisitor v) {
    	v.visitCategoryEntry(this, null);
    }

    /*
    ******************************************************************
    * Private 'helper methods' (unexported)
    ******************************************************************
     */

    private static Cursor getCategoryCursor(DBHelper dbh) {
        String catTableName = "cat_tbl";
        String[] cols = CAT_COLS;
        // Categories are listed in ascending name order.
        String order = "catName" + " ASC";
        return dbh.executeQuery(catTableName, cols, null, null, null, null, order);
    }

    private static CategoryEntry createFromCursor(Cursor c) {
    	CategoryEntry cat = null;
    	// The caller must already have moved the cursor onto a row; this reads that row only.
    	if (c != null && 0 != c.getCount()) {
            // extract the column values
            cat = new CategoryEntry();
            cat.id = c.getLong(0);
            cat.name = c.getString(1);
        }
        return cat;
    }
}
