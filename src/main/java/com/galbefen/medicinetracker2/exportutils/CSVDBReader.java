/*
 * Merges rows from a CSV stream into the medicine database. mergeDataBase reads the rows in order,
 * and isTitleLine checks each one against the known section headings; a heading row switches
 * m_currGen, and each later data row goes to that generator. The generators look up the matching
 * category, dose type, medicine or history record by name and either add it or update the fields
 * that differ. m_currGen is shared from row to row, so every data row belongs to the last heading
 * above it. Medicines link only to dose types and categories already in the database, and history
 * rows attach only to medicines that already exist.
 */
package com.galbefen.medicinetracker2.exportutils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends CSVElementBase to reach the heading strings that isTitleLine compares rows against.
 */
public class CSVDBReader extends CSVElementBase {
    // Used to generate complete database objects
    abstract class ElementGenerator {
        /**
         * Applies one parsed CSV row to the database; entries holds the row's fields in column
         * order.
         */
        public abstract void generateElement(Context ctx, DBHelper db, String[] entries);

        /**
         * Returns defString when the row has no column at offset or that field is empty, so short
         * rows fall back to defaults instead of throwing.
         */
        protected String getEntryString(String[] entries, int offset, String defString) {
            String rv = defString;

            if (entries.length > offset) {
                if (!TextUtils.isEmpty(entries[offset])) {
                    rv = entries[offset];
                }
            }
            return rv;
        }

        /**
         * An empty or missing field gives defDate; any other text is converted by
         * MedTrackerApp.toDate.
         */
        protected Date getEntryDate(String[] entries, int offset, Date defDate) {
            Date rv = defDate;

            if (entries.length > offset) {
                if (!TextUtils.isEmpty(entries[offset])) {
                    rv = MedTrackerApp.toDate(entries[offset]);
                }
            }
            return rv;
        }

        /**
         * The match is exact and case-sensitive, so any non-empty field other than "True", such as
         * "true" or "Yes", gives false.
         */
        protected boolean getEntryBoolean(String[] entries, int offset, boolean defValue) {
            boolean rv = defValue;

            if (entries.length > offset) {
                if (!TextUtils.isEmpty(entries[offset])) {
                    rv = "True".contentEquals(entries[offset]);
                }
            }
            return rv;
        }

        /**
         * Non-numeric text makes Long.parseLong throw NumberFormatException, which propagates out
         * of mergeDataBase because only IOException is caught there.
         */
        protected long getEntryLong(String[] entries, int offset, long defValue) {
            long rv = defValue;

            if (entries.length > offset) {
                if (!TextUtils.isEmpty(entries[offset])) {
                    rv = Long.parseLong(entries[offset]);
                }
            }
            return rv;
        }

        protected double getEntryDouble(String[] entries, int offset, double defValue) {
            double rv = defValue;

            if (entries.length > offset) {
                if (!TextUtils.isEmpty(entries[offset])) {
                    // Parsed as a float and then widened; a unit after the number, as in
                    // "2.0 tablets", is dropped. Callers cast back to float so comparisons match
                    // the stored float fields.
                    rv = Float.parseFloat(entries[offset].split(" ")[0]);
                }
            }
            return rv;
        }

    }

    class HistoryGenerator extends ElementGenerator {
        @Override
        public void generateElement(Context ctx, DBHelper db, String[] entries) {
            // A row with an empty or missing date field is skipped without any message.
            if (entries.length > 0 && !TextUtils.isEmpty(entries[0])) {
                boolean toUpdate = false;

                // date,medicine name,quantity,notes
                Date entryDate = getEntryDate(entries, 0, null);
                String medName = getEntryString(entries, 1, null);
                double quantity = getEntryDouble(entries, 2, 0.0);
                String notes = getEntryString(entries, 3, null);

                // History rows never create medicines; the named medicine must already be stored.
                MedEntry med = MedEntry.getMed(db, medName);
                if (med != null) {
                    // Look for an existing history entry within a minute of this one
                    Date endDate = new Date(entryDate.getTime() + 60 * 1000);
                    Date startDate = new Date(entryDate.getTime() - 60 * 1000);
                    List<HistoryEntry> allUses = HistoryEntry.getAllHistory(db, startDate,
                            endDate);
                    HistoryEntry theEntry = null;
                    for (HistoryEntry he : allUses) {
                        if (he.date.equals(entryDate) && he.medName.contentEquals(medName)) {
                            theEntry = he;
                            break;
                        }
                    }
                    // With no match, a new entry is built from the row and tied to the medicine's
                    // id and active flag.
                    if (theEntry == null) {
                        theEntry = new HistoryEntry();
                        theEntry.date = entryDate;
                        theEntry.medName = medName;
                        theEntry.medID = med.id;
                        theEntry.activeMed = med.active;
                        theEntry.quantity = (float) quantity;
                        theEntry.doseNote = notes;
                        HistoryEntry.add(ctx, db, theEntry);
                    } else {
                        // update the stuff.
                        if (theEntry.quantity != (float) quantity) {
                            theEntry.quantity = (float) quantity;
                            toUpdate = true;
                        }
                        if (!TextUtils.equals(theEntry.doseNote, notes)) {
                            theEntry.doseNote = notes;
                            toUpdate = true;
                        }
                        // The entry is written back only when quantity or notes changed, so
                        // re-importing an identical history row leaves the record untouched.
                        if (toUpdate) {
                            HistoryEntry.update(ctx, db, theEntry);
                        }
                    }

                } else {
                    // For an unknown medicine the row is dropped and a long toast is shown; the
                    // import continues with the next row.
                    Toast.makeText(ctx, R.string.err_noMedAssocWithDose, Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    class DoseTypeGenerator extends ElementGenerator {

        @Override
        public void generateElement(Context ctx, DBHelper db, String[] entries) {
            if (entries.length > 0 && !TextUtils.isEmpty(entries[0])) {
                // DoseType name.
                String typename = entries[0];
                // Only the first column is used, and an existing dose type with that name is left
                // as it is.
                DoseType dt = DoseType.getDoseType(db, typename);
                if (dt == null) {
                    dt = DoseType.add(ctx, db, typename);
                    if (dt == null) {
                        // A failed add is logged with DBHelper's most recent error message, and
                        // the row is then dropped.
                        Log.e("DoseTypeGenerator", DBHelper.sMostRecentErrorMsg);
                    }
                }

            } else {
                Log.e("DoseTypeGenerator", "Empty DoseType name");
            }

        }

    }

    class MedGenerator extends ElementGenerator {

        @Override
        public void generateElement(Context ctx, DBHelper db, String[] entries) {
            if (entries.length > 0 && !TextUtils.isEmpty(entries[0])) {
                // Name,Active,Dose Type,Default Quantity,Max Amount,Max Interval,Category 1,...
                boolean toUpdate = false;
                String medname = entries[0];
                MedEntry med = MedEntry.getMed(db, medname);
                // An unknown medicine is added by name and read back, so the remaining columns
                // update the stored record.
                if (med == null) {
                    MedEntry.add(ctx, db, medname);
                    med = MedEntry.getMed(db, medname);
                }
                // We now have the med entry for update
                boolean bActive = getEntryBoolean(entries, 1, true);
                String doseType = getEntryString(entries, 2, null);
                double defQuantity = getEntryDouble(entries, 3, 0);
                double maxAmount = getEntryDouble(entries, 4, 0);
                long interval = getEntryLong(entries, 5, 0);
                ArrayList<String> catList = new ArrayList<String>();

                // Every column from index 6 onward is a category name; empty fields become null
                // and are skipped below.
                for (int ii = 6; ii < entries.length; ii++) {
                    catList.add(getEntryString(entries, ii, null));
                }
                if (med.active != bActive) {
                    med.active = bActive;
                    toUpdate = true;
                }
                // A missing dose-type column keeps the current dose type, and a name not found in
                // the database is logged and also keeps it.
                if (doseType != null) {
                    DoseType dt = DoseType.getDoseType(db, doseType);
                    if (dt != null && dt.id != med.doseType) {
                        med.doseType = dt.id;
                        toUpdate = true;
                    } else if (dt == null) {
                        // if we did not find the doseType specified for this medicine
                        Log.e("MedGenerator", "No DoseType: " + doseType);
                    }
                }
                // Both sides are compared as floats, matching how the values are stored.
                if (med.defaultQuantity != (float) defQuantity) {
                    med.defaultQuantity = (float) defQuantity;
                    toUpdate = true;
                }
                if (med.maxAmount != (float) maxAmount) {
                    med.maxAmount = (float) maxAmount;
                    toUpdate = true;
                }
                if (med.maxInterval != interval) {
                    med.maxInterval = interval;
                    toUpdate = true;
                }
                // Categories that exist are added to the med's; the med keeps the ones it has.
                for (String catName : catList) {
                    // Category names not found in the database are ignored, never created.
                    CategoryEntry cat = (catName == null) ? null : CategoryEntry.getCategory(db, catName);
                    if (cat != null && !med.catIDs.contains(cat.id)) {
                        med.addCatID(cat.id);
                        toUpdate = true;
                    }
                }
                // OK, is there an update req?
                if (toUpdate) {
                    // A single update writes all changed fields; a row that changes nothing causes
                    // no write.
                    med.update(ctx, db);
                }
            }

        }
    }

    class CategoryGenerator extends ElementGenerator {

        @Override
        public void generateElement(Context ctx, DBHelper db, String[] entries) {
            // Only the first column is read; any further columns are ignored.
            if (entries.length > 0 && !TextUtils.isEmpty(entries[0])) {
                // This is Category name only
                String catname = entries[0];
                CategoryEntry cat = CategoryEntry.getCategory(db, catname);
                if (cat == null) {
                    CategoryEntry.add(ctx, db, catname); // only add if the cat does not yet exist
                }
            } else {
                Log.e("CategoryGenerator", "Empty category name");
            }
        }

    }

    // Current ElementGenerator being used
    ElementGenerator m_currGen = null;

    // HistoryEntry generator. Adds new entries to DB
    HistoryGenerator m_historyGen = new HistoryGenerator();
    // MedEntry Generator. Adds new or updates existing entries
    MedGenerator m_medGen = new MedGenerator();
    // CategoryEntry Generator.
    CategoryGenerator m_catGen = new CategoryGenerator();
    /**
     * Receives the rows that follow the dose-type heading.
     */
    DoseTypeGenerator m_doseTypeGen = new DoseTypeGenerator();

    /**
     * The input should begin with a title row. Rows before the first one are skipped, since
     * m_currGen is null until then.
     */
    public void mergeDataBase(Context ctx, DBHelper db, Reader reader) {
        // Each title line selects the generator used for the lines that follow it:
        // HistoryEntry, DoseType, MedEntry or CategoryEntry
        CSVReader rdr = new CSVReader(reader);
        try {
            String[] entries = null;

            while ((entries = rdr.readNext()) != null) {
                // isTitleLine runs first because it sets m_currGen as a side effect; with the null
                // check first, m_currGen would stay null and no heading would ever be detected.
                if (!isTitleLine(entries) && m_currGen != null) {
                    m_currGen.generateElement(ctx, db, entries);
                }
            }
        } catch (IOException ioe) {
            // A read error ends the merge, and rows already applied stay in the database.
            Log.e("CSVDBReader.mergeDataBase", ioe.getMessage());
        }

    }

    /**
     * Convert the incoming string array into a string, then compare to known
     * title lines. If a match occurs, update the m_currGen with the appropriate instance.
     */
    protected boolean isTitleLine(String[] entries) {
        // Starts as true; only the no-match branch clears it.
        boolean rv = true;

        StringWriter swriter = new StringWriter();
        // The row is written back through CSVWriter, unquoted, so it can be compared as text. The
        // title constants must match the writer's output exactly, including the line end.
        CSVWriter writer = new CSVWriter(swriter, CSVWriter.DEFAULT_SEPARATOR, CSVWriter.NO_QUOTE_CHARACTER);
        // For example, the row [Cat Name] is written as "Cat Name\n", which equals
        // s_categoryTitleLine.
        writer.writeNext(entries);

        try {
            writer.close();
        } catch (IOException ioe) {
            Log.e("CSVDBReader.isTitleLine", ioe.getMessage());
            // If closing fails, the row is treated as data and m_currGen stays unchanged.
            return false;
        }

        String line = swriter.toString();

        if (line.contentEquals(this.s_categoryTitleLine)) {
            m_currGen = m_catGen;
        } else if (line.contentEquals(this.s_doseTypeTitleLine)) {
            m_currGen = m_doseTypeGen;
        } else if (line.contentEquals(this.s_historyTitleLine)) {
            m_currGen = m_historyGen;
        } else if (line.contentEquals(this.s_medTitleLine)) {
            m_currGen = m_medGen;
        } else {
            // Any other row is data; m_currGen is kept so the current section continues.
            rv = false;
        }
        return rv;
    }
}
