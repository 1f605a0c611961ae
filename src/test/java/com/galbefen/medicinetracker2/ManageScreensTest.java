/*
 * Drives the medicine, category, dose type and people screens, the preferences, the help page and
 * the database upgrade under Robolectric. Each test checks what a screen shows against what the
 * app's entry classes read back from the database. Every test starts from a fresh main activity
 * and reaches other screens by clicking a button or a menu item, then building the activity named
 * by the intent that click recorded. Dialogs and context menus are worked through the Ui helpers,
 * which act on the newest dialog, so each step assumes the dialog it needs is the one opened last.
 */
package com.galbefen.medicinetracker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageScreensTest {
    /**
     * Kept beside the activity so the preferences test can destroy the main screen and start a new
     * one.
     */
    private ActivityController<TrackMain> tmc;
    private TrackMain tm;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // respond to clicks.
        tmc = Robolectric.buildActivity(TrackMain.class).setup();
        tm = tmc.get();
    }

    /**
     * Builds and shows the activity an intent names, handing it that intent. The class is loaded
     * by name, so the cast to T is unchecked, and a caller expecting the wrong screen type fails
     * with a ClassCastException where it assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, Intent i) {
        // An implicit intent has no component, so resolveActivity picks the matching activity from
        // the manifest and setClassName makes the intent explicit; with no match resolveActivity
        // returns null and this line throws.
        if (i.getComponent() == null)                    // help is started by its action
            i.setClassName(from, from.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        try {
            // visible() also makes the window visible, as a started screen would be on a device.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)
                    .setup().visible().get();
        } catch (ClassNotFoundException e) {
            // Wrapped as unchecked so the tests need not declare the exception.
            throw new RuntimeException(e);
        }
    }

    private <T extends Activity> T openFromMain(int buttonId) {
        // The click only records the intent; getNextStartedActivity takes it off Robolectric's
        // queue, and open builds the screen from it.
        tm.findViewById(buttonId).performClick();
        return open(tm, shadowOf(tm).getNextStartedActivity());
    }

    private <T extends Activity> T openFromMenu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        return open(a, shadowOf(a).getNextStartedActivity());
    }

    /**
     * Confirms the newest alert dialog, then runs the queued main-looper work so the change, and
     * any toast it raises, exist before the test asserts.
     */
    private void yes() {
        ((AlertDialog) Ui.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    /**
     * Counts the adapter's rows, not the rows currently drawn.
     */
    private int rows(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void manageMedicines() {
        DoseType.add(tm, Ui.db(), "tablets");
        CategoryEntry.add(tm, Ui.db(), "pain");
        ManageMeds mm = openFromMain(R.id.manageMeds);
        // Three attempts: a valid name, an empty one and a repeat. Only the first may add a row,
        // and the last toast must be the duplicate error.
        for (String name : new String[] { "Aspirin", "", "Aspirin" }) {
            shadowOf(mm).clickMenuItem(R.id.mg_med_add);
            Ui.type(Ui.dialog(), R.id.addMedText, name);
            Ui.click(Ui.dialog(), R.id.addMedOKBtn);
        }
        assertEquals(mm.getString(R.string.err_medAlreadyExists), Ui.toast());
        assertEquals(1, rows(mm, R.id.meds_list));

        // Row 0 is the only medicine; its edit dialog renames it and changes its active flag, dose
        // type and category in one save.
        Ui.contextMenu((ListView) mm.findViewById(R.id.meds_list), 0, R.id.mg_med_edit);
        Dialog d = Ui.dialog();
        Ui.type(d, R.id.editMedNameTextView, "Aspirin 500");
        // A single click must leave the medicine inactive, as checked once it is saved.
        Ui.click(d, R.id.editMedActiveBox);
        // Position 0 of the spinner is the only dose type added, tablets.
        Ui.click(d, R.id.editMedUseDoseTypeOK);
        ((Spinner) d.findViewById(R.id.editMedDoseTypeSelector)).setSelection(0);
        ListView cats = (ListView) d.findViewById(R.id.catListView);
        // The row view is built straight from the adapter and its check box clicked; pain is the
        // only category, so the saved medicine must list it first.
        cats.getAdapter().getView(0, null, cats).findViewById(R.id.catSelected).performClick();
        Ui.click(d, R.id.editMedOKBtn);
        MedEntry me = MedEntry.getMed(Ui.db(), "Aspirin 500");
        assertFalse(me.active);
        assertEquals(DoseType.getDoseType(Ui.db(), "tablets").id, me.doseType);
        assertEquals(CategoryEntry.getCategory(Ui.db(), "pain").id, (long) me.catIDs.get(0));

        // A recorded dose makes the delete fail with a toast, and no yes() follows, so the refusal
        // comes without a confirmation.
        Ui.dose(tm, me, new Date(), null, 0);
        Ui.contextMenu((ListView) mm.findViewById(R.id.meds_list), 0, R.id.mg_med_delete);
        assertEquals(mm.getString(R.string.err_noMedAssocWithDose), Ui.toast());
        MedEntry.add(tm, Ui.db(), "Balm");
        shadowOf(mm).clickMenuItem(R.id.mg_med_add);    // refreshes the list on cancel too
        Ui.click(Ui.dialog(), R.id.addMedCancelBtn);
        // onResume is called directly so the screen reloads as it would on return; Balm must then
        // be row 1, after Aspirin 500.
        mm.onResume();
        Ui.contextMenu((ListView) mm.findViewById(R.id.meds_list), 1, R.id.mg_med_delete);
        // Balm has no doses, so confirming removes it.
        yes();
        assertNull(MedEntry.getMed(Ui.db(), "Balm"));

        // Each menu item must open its own screen; the instanceof checks catch a wrong target.
        assertTrue(openFromMenu(mm, R.id.mg_med_mg_cats) instanceof ManageMedCategories);
        assertTrue(openFromMenu(mm, R.id.mg_med_mg_dose_types) instanceof ManageDoseTypes);
    }

    @Test
    public void manageCategories() {
        ManageMeds mm = openFromMain(R.id.manageMeds);
        ManageMedCategories mc = openFromMenu(mm, R.id.mg_med_mg_cats);
        ListView list = (ListView) mc.findViewById(R.id.cat_list);
        // Both names are new and not empty, so each add yields a row.
        for (String name : new String[] { "pain", "sleep" }) {
            shadowOf(mc).clickMenuItem(R.id.mg_cat_add);
            Ui.type(Ui.dialog(), R.id.addCatText, name);
            Ui.click(Ui.dialog(), R.id.addCatOKBtn);
        }
        assertEquals(2, rows(mc, R.id.cat_list));
        // Row 1 is sleep, renamed to rest.
        Ui.contextMenu(list, 1, R.id.mg_cat_edit);
        Ui.type(Ui.dialog(), R.id.editCatNameTextView, "rest");
        Ui.click(Ui.dialog(), R.id.editCatOKBtn);
        assertNotNull(CategoryEntry.getCategory(Ui.db(), "rest"));

        // Linking pain to a medicine makes pain undeletable.
        MedEntry me = Ui.med(tm, "Aspirin", null, 0);
        me.addCatID(CategoryEntry.getCategory(Ui.db(), "pain").id);
        me.update(tm, Ui.db());
        // Row 0 is pain; the refusal comes as a toast with no confirmation step.
        Ui.contextMenu(list, 0, R.id.mg_cat_delete);
        assertEquals(mc.getString(R.string.err_catAssocWithMed), Ui.toast());
        // The toast count taken here lets the end of the test prove that the next delete shows
        // nothing.
        int toasts = ShadowToast.shownToastCount();
        // Row 1 is rest, which is linked to nothing.
        Ui.contextMenu(list, 1, R.id.mg_cat_delete);
        yes();
        assertNull(CategoryEntry.getCategory(Ui.db(), "rest"));
        assertEquals(1, rows(mc, R.id.cat_list));
        assertEquals(toasts, ShadowToast.shownToastCount());   // no error shown for a delete that worked
    }

    @Test
    public void manageDoseTypes() {
        ManageMeds mm = openFromMain(R.id.manageMeds);
        ManageDoseTypes md = openFromMenu(mm, R.id.mg_med_mg_dose_types);
        ListView list = (ListView) md.findViewById(android.R.id.list);
        // Both types are added through the same string dialog that notes use.
        for (String name : new String[] { "tablets", "ml" }) {
            shadowOf(md).clickMenuItem(R.id.md_add_type);
            Ui.type(Ui.dialog(), R.id.string_text, name);
            Ui.click(Ui.dialog(), R.id.noteOKButton);
        }
        assertEquals(2, list.getAdapter().getCount());
        Ui.contextMenu(list, 0, R.id.dt_edit);           // ml
        Ui.type(Ui.dialog(), R.id.string_text, "drops");
        Ui.click(Ui.dialog(), R.id.noteOKButton);
        assertNotNull(DoseType.getDoseType(Ui.db(), "drops"));

        // Aspirin uses tablets with a default quantity of 1, so tablets cannot be removed.
        Ui.med(tm, "Aspirin", "tablets", 1);
        Ui.contextMenu(list, 1, R.id.dt_delete);         // tablets
        // Unlike medicines and categories, the confirmation comes first and the refusal toast
        // after it.
        yes();
        assertEquals(md.getString(R.string.err_typeAssociatedWithMed), Ui.toast());
        Ui.contextMenu(list, 0, R.id.dt_delete);         // drops
        yes();
        assertNull(DoseType.getDoseType(Ui.db(), "drops"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void managePeople() {
        ManagePeopleActivity mp = openFromMain(R.id.managePeople);
        ListView list = (ListView) mp.findViewById(R.id.people_list);
        // Four attempts: valid, empty, a repeat and another valid name. Each empty one must raise
        // its own error at once.
        for (String name : new String[] { "Ann", "", "Ann", "Bob" }) {
            shadowOf(mp).clickMenuItem(R.id.mg_person_add);
            Ui.type(Ui.dialog(), R.id.addPersonText, name);
            Ui.click(Ui.dialog(), R.id.addPersonOKBtn);
            if (name.isEmpty())
                assertEquals(mp.getString(R.string.err_cannotAddEmptyPerson), Ui.toast());
        }
        // Bob's add raises no toast, so the latest toast is still the duplicate-name error.
        assertEquals(mp.getString(R.string.err_personAssociatedWithName), Ui.toast());
        // PersonEntry.add returns its error text, so a blank entry is checked without a dialog.
        assertEquals(mp.getString(R.string.err_cannotAddEmptyPerson), new PersonEntry().add(mp, Ui.db()));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is Bob, renamed to Bea.
        Ui.contextMenu(list, 1, R.id.mg_person_edit);
        Ui.type(Ui.dialog(), R.id.editPersonNameTextView, "Bea");
        Ui.click(Ui.dialog(), R.id.editPersonOKBtn);
        assertNotNull(PersonEntry.getPerson(Ui.db(), "Bea"));

        // A dose taken by Ann blocks her deletion; as with dose types, the refusal comes after the
        // confirmation.
        Ui.dose(tm, Ui.med(tm, "Aspirin", null, 0), new Date(), "Ann", 0);
        Ui.contextMenu(list, 0, R.id.mg_person_delete);
        yes();
        assertEquals(mp.getString(R.string.err_personAssociatedWithDoses), Ui.toast());
        // Row 1 is Bea, who has no doses.
        Ui.contextMenu(list, 1, R.id.mg_person_delete);
        yes();
        assertNull(PersonEntry.getPerson(Ui.db(), "Bea"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void preferencesShowInHistoryAndSurviveARestart() {
        // GregorianCalendar counts months from zero, so month 2 is the third month; the hour 14
        // reads as 2 PM in the 12-hour format.
        Date at = new GregorianCalendar(2026, 2, 15, 14, 15).getTime();
        Ui.dose(tm, Ui.med(tm, "Aspirin", null, 0), at, null, 0);
        PreferencesActivity pa = openFromMain(R.id.setPrefs);
        choosePreference(pa, 0, 1);                      // 12 hour
        choosePreference(pa, 1, 0);                      // Month d, yyyy
        // The history screen is opened after the choices, and its first row is built from the
        // adapter to read the formatted time and day header.
        HistoryActivity ha = openFromMain(R.id.viewUsage);
        ListView list = (ListView) ha.findViewById(R.id.history_list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("2:15 PM", ((TextView) row.findViewById(R.id.dateTimeView)).getText().toString());
        assertEquals("Mar 15, 2026", ((TextView) row.findViewById(R.id.header)).getText().toString());

        // After the main screen is destroyed, the static format ids are overwritten; the checks
        // below pass only if starting a new main screen loads the saved choices again.
        tmc.destroy();
        MedTrackerApp.setTimeDisplayTypeID("0");
        MedTrackerApp.setDateDisplayTypeID("1");
        Robolectric.buildActivity(TrackMain.class).setup();
        assertEquals("2:15 PM", MedTrackerApp.getDisplayTimeOnlyString(at));
        assertEquals("Mar 15, 2026", MedTrackerApp.getDisplayDateOnlyString(at));
    }

    /** Taps the preference at position, then the choice at index in its list dialog. */
    private void choosePreference(PreferenceActivity pa, int position, int index) {
        // A position with a zero id and no parent or view is enough for the screen to open the
        // preference at that row; idle lets its list dialog show before a choice is picked.
        pa.getPreferenceScreen().onItemClick(null, null, position, 0);
        Ui.idle();
        shadowOf((AlertDialog) Ui.dialog()).clickOnItem(index);
        Ui.idle();
    }

    @Test
    public void helpLoadsTheShippedPage() throws Exception {
        HelpActivity help = openFromMain(R.id.helpButton);
        WebView wv = (WebView) help.findViewById(R.id.help_view);
        // The page is loaded from the packaged assets through the android_asset URL, and opening
        // the same asset directly proves the file ships with the app.
        assertEquals("file:///android_asset/www/index.html", shadowOf(wv).getLastLoadedUrl());
        assertNotNull(help.getAssets().open("www/index.html"));
    }

    @Test
    public void newDatabaseIsVersion7AndVersion1IsUpgraded() throws Exception {
        // A fresh install must be at schema version 7, with an 11-column use_view.
        SQLiteDatabase db = Ui.db().dbOpenHelper.getReadableDatabase();
        assertEquals(7, db.getVersion());
        Cursor c = db.rawQuery("SELECT * FROM use_view", null);
        assertEquals(11, c.getColumnCount());
        c.close();

        // The helper is closed before the file is deleted, so the database is rebuilt from scratch
        // below.
        Ui.db().dbOpenHelper.close();
        tm.deleteDatabase(DBHelper.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(tm.getDatabasePath(DBHelper.DB_NAME), null);
        // create1 is a private static array of SQL statements, read through reflection to rebuild
        // the version 1 schema.
        Field f = DBHelper.DBOpenHelper.class.getDeclaredField("create1");
        f.setAccessible(true);
        for (String sql : (String[]) f.get(null))
            old.execSQL(sql);
        // One medicine and one dose in the old tables, with the version set to 1, give the upgrade
        // something to carry over.
        old.execSQL("INSERT INTO med_tbl (_id, theName) VALUES (1, 'Aspirin')");
        old.execSQL("INSERT INTO use_tbl (theTime, medID) VALUES ('2013-03-15 09:30:00', 1)");
        old.setVersion(1);
        old.close();

        // A new DBHelper opens the old file and must upgrade it; the dose must come back with its
        // medicine name and its time string unchanged.
        List<HistoryEntry> hist = HistoryEntry.getAllHistory(new DBHelper(tm), null, null);
        assertEquals(1, hist.size());
        assertEquals("Aspirin", hist.get(0).medName);
        assertEquals("2013-03-15 09:30:00", MedTrackerApp.getInternalDateString(hist.get(0).date));
    }
}
