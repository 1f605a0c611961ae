package com.galbefen.medicinetracker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;

import com.dropbox.sync.android.DbxAuthActivity;
import com.galbefen.medicinetracker2.backup.BackupFactory;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.exportutils.CSVDBReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    private final File backup = new File(Environment.getExternalStorageDirectory(), "Dropbox/dbBackup.csv");

    /** Turns the Dropbox preference on from TrackMain, then closes TrackMain. */
    private void turnDropboxOn() {
        ActivityController<TrackMain> c = Robolectric.buildActivity(TrackMain.class).setup();
        c.get().findViewById(R.id.setPrefs).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        PreferenceActivity pa = Robolectric.buildActivity(PreferencesActivity.class, i).setup().get();
        pa.getPreferenceScreen().onItemClick(null, null, 2, 0);
        c.destroy();
    }

    /** Starts TrackMain; the link screen that it opens answers as a user who signs in. */
    private ActivityController<TrackMain> startAndLink() {
        ActivityController<TrackMain> c = Robolectric.buildActivity(TrackMain.class).setup();
        Intent link = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        DbxAuthActivity auth = Robolectric.buildActivity(DbxAuthActivity.class, link).setup().get();
        shadowOf(c.get()).receiveResult(link, shadowOf(auth).getResultCode(), null);
        return c;
    }

    @Test
    public void backupThenMergeOnANewInstall() throws Exception {
        turnDropboxOn();
        ActivityController<TrackMain> c = startAndLink();
        TrackMain tm = c.get();
        MedEntry me = Ui.med(tm, "Aspirin", "tablets", 1);
        CategoryEntry.add(tm, Ui.db(), "pain");
        me.addCatID(CategoryEntry.getCategory(Ui.db(), "pain").id);
        me.update(tm, Ui.db());
        Ui.dose(tm, me, new GregorianCalendar(2026, 5, 1, 10, 0).getTime(), null, 1);
        Ui.dose(tm, me, new GregorianCalendar(2026, 5, 2, 10, 0).getTime(), null, 2);
        c.destroy();
        String csv = new String(Files.readAllBytes(backup.toPath()));
        assertTrue(csv, csv.contains("tablets\n") && csv.contains("pain\n") && csv.contains("Aspirin,True,tablets,1.0,0.0,0,pain,"));
        assertTrue(csv, csv.contains("2026-06-02 10:00:00,Aspirin,\"2.0 tablets\","));

        // A second session, already linked: its dose is in the backup after it closes.
        c = Robolectric.buildActivity(TrackMain.class).setup();
        Ui.dose(c.get(), me, new GregorianCalendar(2026, 5, 3, 10, 0).getTime(), null, 3);
        c.destroy();
        csv = new String(Files.readAllBytes(backup.toPath()));
        assertTrue(csv, csv.contains("Aspirin,True,tablets,") && csv.contains("2026-06-03 10:00:00,Aspirin,"));

        // A new install: database, preferences and link are gone, the Dropbox folder stays.
        Context app = RuntimeEnvironment.getApplication();
        Ui.db().dbOpenHelper.close();
        app.deleteDatabase(DBHelper.DB_NAME);
        for (File f : new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles())
            app.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
        for (File f : app.getFilesDir().listFiles())
            f.delete();
        MedTrackerApp.s_dbHelper = new DBHelper(app);
        MedTrackerApp.s_backup = null;
        BackupFactory.s_syncWithDropbox = false;
        assertTrue(HistoryEntry.getAllHistory(Ui.db(), null, null).isEmpty());

        turnDropboxOn();
        startAndLink();
        assertNotNull(DoseType.getDoseType(Ui.db(), "tablets"));
        assertNotNull(CategoryEntry.getCategory(Ui.db(), "pain"));
        assertEquals(DoseType.getDoseType(Ui.db(), "tablets").id, MedEntry.getMed(Ui.db(), "Aspirin").doseType);
        assertEquals(CategoryEntry.getCategory(Ui.db(), "pain").id, (long) MedEntry.getMed(Ui.db(), "Aspirin").catIDs.get(0));
        List<HistoryEntry> hist = HistoryEntry.getAllHistory(Ui.db(), null, null);
        assertEquals(3, hist.size());
        assertEquals(3f, hist.get(0).quantity, 0.001);
        assertEquals("2026-06-01 10:00:00", MedTrackerApp.getInternalDateString(hist.get(2).date));
    }

    @Test
    public void mergeReadsEachSectionByItsTitle() {
        TrackMain tm = Robolectric.buildActivity(TrackMain.class).setup().get();
        String csv = "Drops,True,ml,1.0,0.0,0,,\n"         // before any title: skipped
                + "Type Name\nml\n"
                + "Cat Name\nsleep\n"
                + "Name,Active,Dose Type,Default Quantity,Max Amount,Max Interval,Category 1,...\n"
                + "Drops,False,ml,5.0,0.0,0,,\n"
                + "Date,Medicine Name,Quantity,Notes\n"
                + "2026-06-03 21:30:00,Drops,\"4.0 ml\",\"at night, before bed\"\n";
        new CSVDBReader().mergeDataBase(tm, Ui.db(), new StringReader(csv));

        assertNotNull(DoseType.getDoseType(Ui.db(), "ml"));
        assertNotNull(CategoryEntry.getCategory(Ui.db(), "sleep"));
        MedEntry drops = MedEntry.getMed(Ui.db(), "Drops");
        assertEquals(false, drops.active);
        assertEquals(DoseType.getDoseType(Ui.db(), "ml").id, drops.doseType);
        assertEquals(5f, drops.defaultQuantity, 0.001);
        HistoryEntry he = HistoryEntry.getAllHistory(Ui.db(), null, null).get(0);
        assertEquals("Drops", he.medName);
        assertEquals(4f, he.quantity, 0.001);
        assertEquals("at night, before bed", he.doseNote);
    }
}
