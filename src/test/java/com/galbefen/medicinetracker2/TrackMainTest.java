/*
 * Checks the main screen: where its buttons lead, and the add-dose and add-note flows, each a
 * chain of dialogs that ends by writing history rows. The add-dose chain, as driven here, is the
 * medicine picks, one quantity dialog per dose-typed pick, a person pick when more than one person
 * exists, a note, a date and a time. Ui.focus gives window focus back to the main screen between
 * dialogs, and that is what moves a flow to its next dialog. Results are read back through
 * HistoryEntry.getAllHistory.
 */
package com.galbefen.medicinetracker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackMainTest {
    private TrackMain tm;

    @Before
    public void start() {
        tm = Robolectric.buildActivity(TrackMain.class).setup().get();
    }

    /**
     * The click records the intent without opening anything; the next started activity is then
     * taken off the queue.
     */
    private Intent startedBy(int buttonId) {
        tm.findViewById(buttonId).performClick();
        return shadowOf(tm).getNextStartedActivity();
    }

    @Test
    public void mainScreenButtonsOpenTheirScreensAndFlows() {
        assertEquals("Add Dose", ((Button) tm.findViewById(R.id.addDose)).getText().toString());
        assertEquals(HistoryActivity.class.getName(), startedBy(R.id.viewUsage).getComponent().getClassName());
        assertEquals(ManageMeds.class.getName(), startedBy(R.id.manageMeds).getComponent().getClassName());
        assertEquals(ManagePeopleActivity.class.getName(), startedBy(R.id.managePeople).getComponent().getClassName());
        assertEquals(PreferencesActivity.class.getName(), startedBy(R.id.setPrefs).getComponent().getClassName());
        // Help is started by its action alone, so the package manager must resolve it to
        // HelpActivity.
        Intent help = startedBy(R.id.helpButton);
        assertEquals(HelpActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(help, 0).activityInfo.name);

        // Add Dose first shows a list dialog titled Select; cancelling it ends the flow.
        tm.findViewById(R.id.addDose).performClick();
        assertEquals("Select", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        ((AlertDialog) Ui.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Focus is given back after the cancel, as the system would, before the note flow is
        // started.
        Ui.focus(tm);
        tm.findViewById(R.id.addNote).performClick();
        // Add Note opens the shared string dialog.
        assertTrue(Ui.dialog().findViewById(R.id.string_text) != null);
    }

    @Test
    public void addDoseWritesOneRowPerPickedMedicine() {
        // Only Aspirin has a dose type, so it alone gets a quantity dialog; two people mean the
        // person list is shown.
        MedEntry a = Ui.med(tm, "Aspirin", "tablets", 1);
        Ui.med(tm, "Balm", null, 0);
        Ui.med(tm, "Cough syrup", null, 0);
        Ui.person(tm, "Ann");
        Ui.person(tm, "Bob");

        tm.findViewById(R.id.addDose).performClick();
        Ui.choose(0, 1);                       // Aspirin, Balm
        Ui.focus(tm);
        Dialog q = Ui.dialog();                // the quantity of the dose-typed one only
        assertEquals("Aspirin", Ui.text(q, R.id.quantityDialogMedNameText));
        assertEquals("tablets", Ui.text(q, R.id.quantityDialogDoseTypeText));
        // The default quantity of 1 is shown in float form.
        assertEquals("1.0", Ui.text(q, R.id.quantityDialogQuantityText));
        Ui.type(q, R.id.quantityDialogQuantityText, "2.5");
        Ui.click(q, R.id.quantityOKButton);
        Ui.focus(tm);
        Ui.choose(1);                          // Bob
        Ui.focus(tm);
        Ui.type(Ui.dialog(), R.id.string_text, "after lunch");
        Ui.click(Ui.dialog(), R.id.noteOKButton);
        Ui.focus(tm);
        // Month 2 counts from zero, so it is the third month; the time below is given in 24-hour
        // form.
        Ui.pickDate(R.id.dateOnlyPicker, R.id.dateOnlyOK, 2026, 2, 15);
        Ui.focus(tm);
        Ui.pickTime(R.id.timeOnlyPicker, R.id.timeOnlyOK, 14, 30);

        List<HistoryEntry> hist = HistoryEntry.getAllHistory(Ui.db(), null, null);
        // One row per picked medicine, Aspirin and Balm, each carrying Bob, the note, and the
        // picked day and time.
        assertEquals(2, hist.size());
        for (HistoryEntry he : hist) {
            assertEquals("Bob", he.userName);
            assertEquals("after lunch", he.doseNote);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(he.date);
            assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
            assertEquals(2, c.get(Calendar.MONTH));
            assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, c.get(Calendar.MINUTE));
            // Aspirin holds the typed 2.5; Balm, which was asked no quantity, holds 0.
            assertEquals(he.medID == a.id ? 2.5f : 0f, he.quantity, 0.001);
        }
    }

    @Test
    public void eachDoseTypedMedicineGetsItsQuantityOnce() {
        Ui.med(tm, "Aspirin", "tablets", 1);
        // Drops defaults to 5 ml, which the dialog shows as 5.0.
        Ui.med(tm, "Drops", "ml", 5);
        for (int run = 0; run < 2; run++) {    // a second flow starts from the first medicine again
            tm.findViewById(R.id.addDose).performClick();
            Ui.choose(0, 1);
            Ui.focus(tm);
            assertEquals("Aspirin", Ui.text(Ui.dialog(), R.id.quantityDialogMedNameText));
            Ui.type(Ui.dialog(), R.id.quantityDialogQuantityText, "3");
            Ui.click(Ui.dialog(), R.id.quantityOKButton);
            Ui.focus(tm);
            assertEquals("Drops", Ui.text(Ui.dialog(), R.id.quantityDialogMedNameText));
            assertEquals("5.0", Ui.text(Ui.dialog(), R.id.quantityDialogQuantityText));
            Ui.type(Ui.dialog(), R.id.quantityDialogQuantityText, "4");
            Ui.click(Ui.dialog(), R.id.quantityOKButton);
            Ui.focus(tm);                          // no person on record: the note comes next
            // The note is accepted empty, and the date and time are taken as the pickers show
            // them.
            Ui.click(Ui.dialog(), R.id.noteOKButton);
            Ui.focus(tm);
            Ui.click(Ui.dialog(), R.id.dateOnlyOK);
            Ui.focus(tm);
            Ui.click(Ui.dialog(), R.id.timeOnlyOK);
        }
        List<HistoryEntry> hist = HistoryEntry.getAllHistory(Ui.db(), null, null);
        assertEquals(4, hist.size());
        float sum = 0;
        for (HistoryEntry he : hist)
            sum += he.quantity;
        // Two runs with quantities 3 and 4 give four rows summing to (3 + 4) × 2 = 14.
        assertEquals(14f, sum, 0.001);
    }

    @Test
    public void addNoteWithOnePersonKeepsThatPerson() {
        Ui.person(tm, "Ann");
        tm.findViewById(R.id.addNote).performClick();
        Ui.type(Ui.dialog(), R.id.string_text, "slept well");
        Ui.click(Ui.dialog(), R.id.noteOKButton);
        Ui.focus(tm);                          // one person: taken without asking
        Ui.pickDate(R.id.dateOnlyPicker, R.id.dateOnlyOK, 2026, 0, 2);
        Ui.focus(tm);
        Ui.pickTime(R.id.timeOnlyPicker, R.id.timeOnlyOK, 8, 5);

        List<HistoryEntry> hist = HistoryEntry.getAllHistory(Ui.db(), null, null);
        assertEquals(1, hist.size());
        HistoryEntry he = hist.get(0);
        // A note with no medicine is stored with medID -1.
        assertEquals(-1, he.medID);
        assertEquals("slept well", he.doseNote);
        assertEquals("Ann", he.userName);
        // The first 17 characters keep the date, hours, minutes and the colon after them;
        // appending 00 drops the seconds, so only the picked minute is compared.
        assertEquals("2026-01-02 08:05:00", MedTrackerApp.getInternalDateString(he.date).substring(0, 17) + "00");
    }

    @Test
    public void cancelInEitherFlowWritesNothing() {
        Ui.med(tm, "Aspirin", null, 0);
        // With one medicine and no person, cancelling the note ends the dose flow with the
        // abandoned toast.
        tm.findViewById(R.id.addDose).performClick();
        Ui.choose(0);
        Ui.focus(tm);
        Ui.click(Ui.dialog(), R.id.noteCancelButton);
        Ui.focus(tm);
        assertEquals(tm.getString(R.string.add_dose_abandoned), Ui.toast());

        // Cancelling the date ends the note flow in the same way.
        tm.findViewById(R.id.addNote).performClick();
        Ui.type(Ui.dialog(), R.id.string_text, "x");
        Ui.click(Ui.dialog(), R.id.noteOKButton);
        Ui.focus(tm);
        Ui.click(Ui.dialog(), R.id.dateOnlyCancel);
        assertEquals(tm.getString(R.string.add_note_abandoned), Ui.toast());

        Ui.med(tm, "Drops", "ml", 5);
        Ui.person(tm, "Ann");
        Ui.person(tm, "Bob");
        tm.findViewById(R.id.addDose).performClick();
        Ui.choose(1);                          // Drops
        Ui.focus(tm);
        // An empty quantity is treated like a cancel and abandons the flow.
        Ui.type(Ui.dialog(), R.id.quantityDialogQuantityText, "");
        Ui.click(Ui.dialog(), R.id.quantityOKButton);
        assertEquals(tm.getString(R.string.add_dose_abandoned), Ui.toast());
        tm.findViewById(R.id.addDose).performClick();   // the flow starts again
        Ui.choose(0);                          // Aspirin
        Ui.focus(tm);
        // Two people are on record, so the person list shows, and pressing OK with nothing ticked
        // abandons the flow.
        Ui.choose();                           // OK with no person chosen
        assertEquals(tm.getString(R.string.add_dose_abandoned), Ui.toast());
        // None of the four flows may leave a history row, and no database error may be recorded.
        assertTrue(HistoryEntry.getAllHistory(Ui.db(), null, null).isEmpty());
        assertNull(DBHelper.sMostRecentErrorMsg);
    }
}
