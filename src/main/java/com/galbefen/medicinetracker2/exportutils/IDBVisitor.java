/*
 * Declares one callback for each kind of database record: category, dose type, history, medicine
 * and person. Each callback receives the record and the database helper, so an implementation
 * handles each record kind in its own method.
 */
package com.galbefen.medicinetracker2.exportutils;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;

public interface IDBVisitor {
    void visitCategoryEntry(CategoryEntry ce, DBHelper db);

    void visitDoseTypeEntry(DoseType dte, DBHelper db);

    void visitHistoryEntry(HistoryEntry he, DBHelper db);

    void visitMedEntry(MedEntry me, DBHelper db);

    void visitPersonEntry(PersonEntry pe, DBHelper db);

}
