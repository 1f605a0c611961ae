package com.galbefen.medicinetracker2.dbtypes;

import android.database.Cursor;

import com.galbefen.medicinetracker2.DBHelper;

/**
 * @class CatRef
 * @brief CatRef (aka Category Reference) is a simple type class
 * that serves as an interface to the 'cat_ref_tbl' table. This
 * class does not support the usual dbtypes manipulation functions
 * 'add', 'delete', 'update', etc. Instead, it only provides
 * some helper methods for working with the cat_ref_tbl.
 * 
 * A bit about this table:
 * cat_ref_tbl is a join table between the cat_tbl and the med_tbl.
 * Its purpose is to associate a many-to-many relationship between categories
 * and medications.
 */
public class CatRef {

	/**
	 * @return number of category references associated with the given category
	 */
    public static int getNumCatRefsForCat(DBHelper dbh, CategoryEntry cat) {

    	// cat must be non-null; only cat.id is used to select rows.
    	Cursor c = getCatRefsCursorForCat(dbh, cat);
    	int n = c.getCount();
    	c.close();
    	return n;
    }

    /**
     * @return number of category references associated with the given med
     */
    public static int getNumCatRefsForMed(DBHelper dbh, MedEntry med) {

    	// med must be non-null; only med.id is used to select rows.
    	Cursor c = getCatRefsCursorForMed(dbh, med);
    	int n = c.getCount();
    	c.close();
    	return n;
    }
    
    /**
     * Removes every category link for the medication and returns what deleteRecords reports; the
     * categories themselves stay.
     */
    public static long deleteCategoryRefsWithMedID(DBHelper dbh, long medID) {

        // medID is a long, so it is concatenated without quoting.
        String where = "medID=" + medID;
        return dbh.deleteRecords("cat_ref_tbl", where, null);
    }

    /**
	 * @returns a cursor for all category references associated with 
	 * the given medication
	 */
	static Cursor getCatRefsCursorForMed(DBHelper dbh, MedEntry med) {

        String catRefTableName = "cat_ref_tbl";
        // Only the opposite key is selected: catID when searching by medication, medID when
        // searching by category.
        String[] cols = { "catID" };
        String where = "medID=" + med.id;

        return dbh.executeQuery(catRefTableName, cols, where, null, null, null, null);
    }

	/**
	 * @returns a cursor for all category references associated with 
	 * the given category
	 */
	private static Cursor getCatRefsCursorForCat(DBHelper dbh, CategoryEntry cat) {

        String catRefTableName = "cat_ref_tbl";
        String[] cols = { "medID" };
        String where = "catID=" + cat.id;
        return dbh.executeQuery(catRefTableName, cols, where, null, null, null, null);
    }
}
