/*
 * Writes database elements as CSV text to a Writer, one line for each history row, med, category,
 * dose type or person visited. setWriter and init must be called before visiting. init arms one
 * flag per element kind, so that when title lines are on, each kind's inherited title line is
 * written just before its first row. An IOException is logged, only that row is lost, and visiting
 * goes on.
 */
package com.galbefen.medicinetracker2.exportutils;

import android.text.TextUtils;
import android.util.Log;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CSVDBElementWriteVisitor extends CSVElementBase implements IDBVisitor {

    private static String s_classTag="CSVElementWriteVisitor";

    private Writer m_writer;
    private boolean m_writeTitleLine;
    private boolean m_startHistory;
    private boolean m_startCategories;
    private boolean m_startMeds;
    private boolean m_startDoseTypes;
    private boolean m_startPersons;

    public void setWriteTitleLines(boolean b) { m_writeTitleLine = b;}

    public void setWriter(Writer w) {m_writer = w;}

    /**
     * Without this call the flags keep Java's default of false, so no title line is written even
     * when title lines are on. Calling it again before a new export writes the title lines once
     * more.
     */
    public void init() {
        m_startHistory = true;
        m_startCategories = true;
        m_startMeds = true;
        m_startDoseTypes = true;
        m_startPersons = true;
    }

    @Override
    public void visitHistoryEntry(HistoryEntry he, DBHelper dbh) {
        String qString = he.getQuantityString(true);

        // A non-empty note is wrapped in double quotes, and its own quotes are doubled, so commas
        // and line breaks inside it stay in one field. An empty note leaves that column blank.
        String note = "";
        if (!TextUtils.isEmpty(he.doseNote)) {
            note = "\"" + he.doseNote.replace("\"", "\"\"") + "\"";
        }

        try
        {
            if (m_writeTitleLine && m_startHistory) {
                m_writer.write(s_historyTitleLine);
                m_startHistory = false;
            }
            // The fields are date, med name, quantity and note; only the note is quoted.
            m_writer.write(MedTrackerApp.getInternalDateString(he.date)
                            + "," + he.medName
                            + "," + qString
                            + "," + note
                            + "\n");
        } catch (IOException e) {
            Log.d(s_classTag, e.getMessage());
        }
    }

    @Override
    public void visitMedEntry(MedEntry me, DBHelper dbh) {
        String doseTypeString = "";
        String catString = "";
        // accept hands in no DBHelper, so the dose type's and categories' names are read through
        // the app's DBHelper.
        DoseType dt = DoseType.getDoseType(MedTrackerApp.s_dbHelper, me.doseType);
        if (dt != null) {
            doseTypeString = dt.name;
        }
        // Categories that no longer resolve are skipped. The names are joined with commas, so each
        // one takes its own column and the number of columns varies from med to med.
        List<String> catNames = new ArrayList<String>();
        for (Long catID : me.catIDs) {
            CategoryEntry ce = CategoryEntry.getCategory(MedTrackerApp.s_dbHelper, catID);
            if (ce != null) {
                catNames.add(ce.name);
            }
        }
        catString = TextUtils.join(",", catNames);
        String activeString;

        if(me.active) {
            activeString = "True";
        } else {
            activeString = "False";
        }

        try
        {
            if (m_writeTitleLine && m_startMeds) {
                m_writer.write(s_medTitleLine);
                m_startMeds = false;
            }
            // Example: Aspirin, active, dose type Tablet, quantities 1 and 4, interval 6 and
            // categories Pain and Fever give Aspirin,True,Tablet,1.0,4.0,6,Pain,Fever, with a
            // comma closing the row.
            m_writer.write(me.name
                    + "," + activeString
                    + "," + doseTypeString
                    + "," + Float.toString(me.defaultQuantity)
                    + "," + Float.toString(me.maxAmount)
                    + "," + Long.toString(me.maxInterval)
                    + "," + catString + ","
                    + "\n");
        } catch (IOException e) {
            Log.d(s_classTag, e.getMessage());
        }
    }

    @Override
    public void visitCategoryEntry(CategoryEntry ce, DBHelper dbh) {
        try
        {
            if (m_writeTitleLine && m_startCategories) {
                m_writer.write(s_categoryTitleLine);
                m_startCategories = false;
            }
            // Categories, dose types and persons are each written as one name per line, as the
            // name stands.
            m_writer.write(ce.name + "\n");
        } catch (IOException e) {
            Log.d(s_classTag, e.getMessage());
        }
    }

    @Override
    public void visitDoseTypeEntry(DoseType dt, DBHelper dbh) {
        try
        {
            if (m_writeTitleLine && m_startDoseTypes) {
                m_writer.write(s_doseTypeTitleLine);
                m_startDoseTypes = false;
            }
            m_writer.write(dt.name + "\n");
        } catch (IOException e) {
            Log.d(s_classTag, e.getMessage());
        }
    }

    @Override
    public void visitPersonEntry(PersonEntry pe, DBHelper dbh) {
        try
        {
            if (m_writeTitleLine && m_startPersons) {
                m_writer.write(s_personTitleLine);
                m_startPersons = false;
            }
            m_writer.write(pe.name + "\n");
        } catch (IOException e) {
            Log.d(s_classTag, e.getMessage());
        }
    }
}
