/*
 * Wraps one writable SQLite database for the app and owns its schema. The constructor opens the
 * database through the nested open helper. For a fresh database the helper runs the version 1
 * script and then every upgrade step; an older database is stepped forward one version at a time,
 * so both paths end with the same version 7 schema. The instance methods pass queries and writes
 * straight to that connection, and insert, delete and update turn SQLite exceptions into a -1
 * result with the message left in sMostRecentErrorMsg.
 */
package com.galbefen.medicinetracker2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;

public class DBHelper {
    public final static String USE_TABLE_NAME="use_tbl";
    public final static String MED_TABLE_NAME="med_tbl";
    public final static String CAT_TABLE_NAME="cat_tbl";
    public final static String CAT_REF_TABLE_NAME="cat_ref_tbl";
    public final static String MED_HISTORY_VIEW_NAME="use_view";
    public final static String DB_NAME ="med_tracker";
    public final static String DOSE_TYPE_TABLE_NAME="dose_type_tbl";
    public final static String USER_TABLE_NAME="user_tbl";
    /**
     * Raising this number makes the open helper call onUpgrade on existing databases, but
     * onUpgrade and onCreate only have steps up to version 7, so a higher value also needs a new
     * step in both.
     */
    public final static int DB_VERSION = 7;
    /**
     * This is static, so it is shared by every instance and thread. It holds the message of the
     * last SQLite exception caught by insert, deleteRecords or updateRec.
     */
    public static String sMostRecentErrorMsg = null;
    SQLiteDatabase mDB;
    public final DBOpenHelper dbOpenHelper;

    public DBHelper(Context c){
        dbOpenHelper = new DBOpenHelper(c, DB_NAME, null, DB_VERSION);
        // Opening here runs onCreate or onUpgrade at construction time, so schema work finishes
        // before any other method uses mDB.
        connectToDB();
    }

    private void connectToDB(){
        if(mDB == null){
            mDB = dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * These three pass straight through so callers can group several writes: begin, mark
     * successful after all writes, then end. Ending without marking rolls the writes back.
     */
    public void beginTransaction(){
        mDB.beginTransaction();
    }
    public void setTransactionSuccessful(){
        mDB.setTransactionSuccessful();
    }
    public void endTransaction(){
        mDB.endTransaction();
    }

    public Cursor executeQuery(String tableName, String[] cols, String selectionClause, String[] selectionArgs,
                               String groupBy, String having, String orderBy){
        return mDB.query(tableName,cols,selectionClause, selectionArgs,groupBy,having,orderBy);
    }

    /**
     * Execute a Raw Query and return the Cursor.
     * @param sql - The SQL string to be executed.
     * @param selectionArgs - Values bound to the ? placeholders in the SQL string.
     * @return Cursor object of the resulting rows. Call moveToFirst() before looking at the columns.
     */
    public Cursor executeRawQuery(String sql, String[] selectionArgs) {
        return mDB.rawQuery(sql, selectionArgs);
    }

    /**
     * Returns the new row id, or -1 when the insert fails. The error text is reset first, so a
     * caller reading sMostRecentErrorMsg afterward sees only this call's error.
     */
    public long insert(String tableName, String nullColumnHack, ContentValues cv){
        sMostRecentErrorMsg = null;

        long numRec = -1;
        try {
            numRec = mDB.insert(tableName, nullColumnHack, cv);
        }
        catch(SQLiteException e){
            sMostRecentErrorMsg = e.getMessage();
        }

        return numRec;
    }

    /**
     * Returns the number of rows deleted, or -1 if SQLite threw.
     */
    public long deleteRecords(String tableName, String whereClause, String[] whereArgs){
        long numRec = -1;
        try {
            numRec = mDB.delete(tableName, whereClause, whereArgs);
        }
        catch(SQLiteException e){
            sMostRecentErrorMsg = e.getMessage();
        }
        return numRec;
    }

    /**
     * The update runs in its own transaction. If update throws, setTransactionSuccessful is
     * skipped, endTransaction rolls the change back, and -1 is returned.
     */
    public long updateRec(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs){
        mDB.beginTransaction();
        long numRec = -1;
        try{
            numRec = mDB.update(tableName, contentValues, whereClause, whereArgs);
            mDB.setTransactionSuccessful();
        }
        catch(SQLiteException e){
            sMostRecentErrorMsg = e.getMessage();
        }
        mDB.endTransaction();
        return numRec;
    }

    /**
     * Each array holds the SQL for one schema step and assumes the objects made by the steps
     * before it; for example, upTo3 drops the view that create1 created.
     */
    public static class DBOpenHelper extends SQLiteOpenHelper {
        /**
         * In the version 1 schema, the use table stores each dose time with a medicine id and the
         * view joins the two tables. The trigger aborts any insert into the use table whose medID
         * has no matching row in the med table.
         */
        private static String[] create1 = {
                "CREATE TABLE " + USE_TABLE_NAME +
                        " (_id INTEGER PRIMARY KEY, theTime TEXT NOT NULL, medID INTEGER); ",
                "CREATE TABLE " + MED_TABLE_NAME +
                        " (_id INTEGER PRIMARY KEY, theName TEXT UNIQUE NOT NULL); ",
                "CREATE VIEW " + MED_HISTORY_VIEW_NAME +
                        " AS SELECT m._id as mid, u._id as uid, u.theTime as theTime, m.theName as medName From " +
                        MED_TABLE_NAME + " m  INNER JOIN " + "" +
                        USE_TABLE_NAME + " u "

                        + " ON m._id=u.medID;",
                // This is the basic, no-categories view, no doseNote yet.
                "CREATE TRIGGER fk_use_medid BEFORE INSERT ON " + USE_TABLE_NAME +
                        " FOR EACH ROW BEGIN " +
                        "    SELECT CASE WHEN ((SELECT _id FROM " + MED_TABLE_NAME + " " +
                        "      WHERE _id=new.medID) is NULL) " +
                        "    THEN RAISE (ABORT, 'Foreign Key Violation') END; END"
        };

        /**
         * Adds a category table, a table linking medicines to categories, and a prescription id
         * column on medicines.
         */
        private String[] upTo2 = {
                "CREATE TABLE " + CAT_TABLE_NAME +
                        " (_id INTEGER PRIMARY KEY, catName TEXT UNIQUE);",
                "CREATE TABLE " + CAT_REF_TABLE_NAME +
                        "(medID INTEGER, catID INTEGER);",
                "ALTER TABLE " + MED_TABLE_NAME +
                        " ADD COLUMN prescriptionID INTEGER;"
        };

        /**
         * Adds a dose note to each use and inserts a medicine row with id -1. SQLite has no ALTER
         * VIEW, so the view is dropped and recreated to expose the new column.
         */
        private String[] upTo3 = {
                "ALTER TABLE " + USE_TABLE_NAME +
                        " ADD COLUMN doseNote TEXT;",
                "INSERT INTO " + MED_TABLE_NAME + " (_id, theName) VALUES (-1, \"\");",
                "DROP VIEW " + MED_HISTORY_VIEW_NAME + ";",
                "CREATE VIEW " + MED_HISTORY_VIEW_NAME +
                        " AS SELECT m._id as mid, u._id as uid, u.theTime as theTime, u.doseNote as doseNote, m.theName as medName " +
                        " From " + MED_TABLE_NAME + " m " +
                        " INNER JOIN " +
                        USE_TABLE_NAME + " u "
                        + " ON m._id=u.medID;"
        };

        /**
         * Adds the active column, sets it to 1 for every existing medicine, and rebuilds the view
         * to include it.
         */
        private String[] upTo4={
                "ALTER TABLE " + MED_TABLE_NAME + " ADD COLUMN active INTEGER;", // Create the new column
                "UPDATE " + MED_TABLE_NAME + " set active = 1;", // Set the values of the column
                "DROP VIEW " + MED_HISTORY_VIEW_NAME + ";", // Drop the existing view
                // Add the new view, this time with the active mask.
                "CREATE VIEW " + MED_HISTORY_VIEW_NAME +
                        " AS SELECT m._id as mid, u._id as uid, u.theTime as theTime, u.doseNote as doseNote, m.theName as medName, m.active as active " +
                        " From " + MED_TABLE_NAME + " m " +
                        " INNER JOIN " + USE_TABLE_NAME + " u "
                        + " ON m._id=u.medID;"

        };

        /**
         * Adds a dose type table with a row at id -1, four dosing columns on medicines and a
         * quantity column on uses. Existing medicines get doseTypeID -1, so they point at that
         * row, and their quantities and interval are set to zero.
         */
        private String[] upTo5={
                "CREATE TABLE " + DOSE_TYPE_TABLE_NAME +
                        " (_id INTEGER PRIMARY KEY, typeName TEXT UNIQUE);",
                "INSERT INTO " + DOSE_TYPE_TABLE_NAME + " (_id, typeName) VALUES (-1, \"\");",
                "ALTER TABLE " + MED_TABLE_NAME + " ADD COLUMN doseTypeID INTEGER;",
                "ALTER TABLE " + MED_TABLE_NAME + " ADD COLUMN defaultQuantity REAL;",
                "ALTER TABLE " + MED_TABLE_NAME + " ADD COLUMN maxQuantity REAL;",
                "ALTER TABLE " + MED_TABLE_NAME + " ADD COLUMN maxInterval INTEGER;",
                "UPDATE " + MED_TABLE_NAME + " set doseTypeID = -1;",
                "UPDATE " + MED_TABLE_NAME + " set defaultQuantity = 0.0;",
                "UPDATE " + MED_TABLE_NAME + " set maxQuantity = 0.0;",
                "UPDATE " + MED_TABLE_NAME + " set maxInterval = 0;",
                "ALTER TABLE " + USE_TABLE_NAME + " ADD COLUMN quantity FLOAT;",
                "DROP VIEW " + MED_HISTORY_VIEW_NAME + ";",
                "CREATE VIEW " + MED_HISTORY_VIEW_NAME + " AS " + HistoryEntry.HistoryViewString_V5 + ";"
        };

        /**
         * This step only rebuilds the history view from the HistoryEntry version 6 definition.
         */
        private String[] upTo6={
                "DROP VIEW " + MED_HISTORY_VIEW_NAME + ";",
                "CREATE VIEW " + MED_HISTORY_VIEW_NAME + " AS " + HistoryEntry.HistoryViewString_V6 + ";"
        };

        /**
         * Adds a user table with an id -1 row and a userID column on uses. Every existing use is
         * set to -1 so it refers to that row before the view is rebuilt from HistoryEntry's
         * version 7 definition.
         */
        private String[] upTo7={
                "CREATE TABLE " + USER_TABLE_NAME + " (_id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL); ",
                "INSERT INTO " + USER_TABLE_NAME + " (_id, name) values (-1, \"\");",
                "ALTER TABLE " + USE_TABLE_NAME + " ADD COLUMN userID INTEGER;",
                "UPDATE " + USE_TABLE_NAME + " set userID = -1;",
                "DROP VIEW " + MED_HISTORY_VIEW_NAME + ";",
                "CREATE VIEW " + MED_HISTORY_VIEW_NAME + " AS " + HistoryEntry.HistoryViewString_V7 + ";"
        };

        public DBOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version){
            super(context,dbName,factory,version);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // A fresh database replays the whole upgrade chain instead of running a separate
            // current-version script, so new and upgraded installs get the same schema.
            try{
                for(int i = 0; i < create1.length; i++)
                    db.execSQL(create1[i]);

                Log.w("DBHelper onCreate", "upgradeTo2");
                upgradeTo2(db);
                Log.w("DBHelper onCreate", "upgradeTo3");
                upgradeTo3(db);
                Log.w("DBHelper onCreate", "upgradeTo4");
                upgradeTo4(db);
                Log.w("DBHelper onCreate", "upgradeTo5");
                upgradeTo5(db);
                Log.w("DBHelper onCreate", "upgradeTo6");
                upgradeTo6(db);
                Log.w("DBHelper onCreate", "upgradeTo7");
                upgradeTo7(db);
            }
            catch(SQLException e){
                Log.e("Medicine Tracker Creating Orig DB", DBHelper.class.getSimpleName(), e);
            }

            return;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Each pass applies the step that leads from oldU to oldU + 1. For example, oldVersion
            // 4 and newVersion 7 run upgradeTo5, upgradeTo6 and upgradeTo7 in that order.
            for(int oldU = oldVersion; oldU < newVersion; oldU++) {
                if (oldU == 1) {
                    Log.w("DBHelper onUpgrade", "upgradeTo2");
                    upgradeTo2(db);
                }
                if (oldU == 2) {
                    Log.w("DBHelper onUpgrade", "upgradeTo3");
                    upgradeTo3(db);
                }
                if (oldU == 3) {
                    Log.w("DBHelper onUpgrade", "upgradeTo4");
                    upgradeTo4(db);
                }
                if (oldU == 4) {
                    Log.w("DBHelper onUpgrade", "upgradeTo5");
                    upgradeTo5(db);
                }
                if (oldU == 5) {
                    Log.w("DBHelper onUpgrade", "upgradeTo6");
                    upgradeTo6(db);
                }
                if(oldU == 6){
                    Log.w("DBHelper onUpgrade", "upgradeTo7");
                    upgradeTo7(db);
                }
            }
        }

        private void upgradeTo2(SQLiteDatabase db){
            // A single try wraps the whole loop, so the first failing statement ends this step and
            // the later statements in the array are not run.
            try {
                for(int i = 0; i < upTo2.length; i++)
                    db.execSQL(upTo2[i]);
            }
            catch(SQLException e){
                Log.e("Medicine Tracker Upgrade to V2", DBHelper.class.getSimpleName(), e);
            }

            return;
        }

        private void upgradeTo3(SQLiteDatabase db){
            // The first failure stops this step, as in upgradeTo2.
            try {
                for(int i = 0; i < upTo3.length; i++)
                    db.execSQL(upTo3[i]);
            }
            catch(SQLException e){
                Log.e("Medicine Tracker Upgrade to V3", DBHelper.class.getSimpleName(), e);
            }

            return;
        }

        private void upgradeTo4(SQLiteDatabase db){
            // This also stops at the first failure: if the ALTER fails, the view keeps its version
            // 3 definition.
            try {
                for(int i = 0; i < upTo4.length; i++)
                    db.execSQL(upTo4[i]);
            }
            catch(SQLException e){
                Log.e("Medicine Tracker Upgrade to V4", DBHelper.class.getSimpleName(), e);
            }

            return;
        }

        // A failing command is logged and the remaining commands still run.
        private void upgradeTo5(SQLiteDatabase db){
            // Keeping the statement text lets the log name the command that failed.
            String curCmd = "";
            for(int i = 0; i < upTo5.length; i++) {
                try {
                    curCmd = upTo5[i];
                    db.execSQL(curCmd);
                }
                catch(SQLException e){
                    Log.e("Medicine Tracker Upgrade to V5", "Executing sql cmd: " + curCmd, e);
                }
            }

            return;
        }

        private void upgradeTo6(SQLiteDatabase db){
            // Failures are handled per statement as in upgradeTo5, so if DROP VIEW fails, CREATE
            // VIEW is still attempted.
            String curCmd = "";
            for(int i = 0; i < upTo6.length; i++) {
                try {
                    curCmd = upTo6[i];
                    db.execSQL(curCmd);
                }
                catch(SQLException e){
                    Log.e("Medicine Tracker Upgrade to V6", "Executing sql cmd: " + curCmd, e);
                }
            }
        }

        private void upgradeTo7(SQLiteDatabase db){
            // Also per statement: each failure is logged with its SQL and the next statement still
            // runs.
            String curCmd = "";
            for(int i = 0; i < upTo7.length; i++) {
                try {
                    curCmd = upTo7[i];
                    db.execSQL(curCmd);
                }
                catch(SQLException e){
                    Log.e("Medicine Tracker Upgrade to V7", "Executing sql cmd: " + curCmd, e);
                }
            }
        }
    }
}
