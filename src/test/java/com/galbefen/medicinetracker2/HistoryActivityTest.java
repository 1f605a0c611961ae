package com.galbefen.medicinetracker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ListView;

import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;

import com.galbefen.medicinetracker2.dialogstates.HistoryDialogData;
import com.lamerman.FileDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private TrackMain tm;
    private HistoryActivity ha;
    private ListView list;
    private MedEntry aspirin, balm;

    @Before
    public void start() {
        tm = Robolectric.buildActivity(TrackMain.class).setup().get();
        aspirin = Ui.med(tm, "Aspirin", "tablets", 1);
        balm = Ui.med(tm, "Balm", null, 0);
        CategoryEntry.add(tm, Ui.db(), "pain");
        aspirin.addCatID(CategoryEntry.getCategory(Ui.db(), "pain").id);
        aspirin.update(tm, Ui.db());
        Ui.person(tm, "Ann");
        Ui.person(tm, "Bob");
        Ui.dose(tm, aspirin, new GregorianCalendar(2026, 4, 2, 8, 0).getTime(), "Ann", 2);
        Ui.dose(tm, balm, new GregorianCalendar(2026, 4, 2, 20, 0).getTime(), "Bob", 0);
        Ui.dose(tm, aspirin, new GregorianCalendar(2026, 4, 3, 9, 0).getTime(), "Bob", 1);
        tm.findViewById(R.id.viewUsage).performClick();
        Intent i = shadowOf(tm).getNextStartedActivity();
        ha = Robolectric.buildActivity(HistoryActivity.class, i).setup().visible().get();
        list = (ListView) ha.findViewById(R.id.history_list);
    }

    private HistoryEntry row(int i) {
        return (HistoryEntry) list.getAdapter().getItem(i);
    }

    private String date(HistoryEntry he) {
        return MedTrackerApp.getInternalDateString(he.date);
    }

    @Test
    public void listShowsTheChosenHistoryNewestFirstByDay() {
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-05-03 09:00:00", date(row(0)));
        assertEquals("2026-05-02 08:00:00", date(row(2)));
        CheckableSectionDayAdapter adapter = (CheckableSectionDayAdapter) list.getAdapter();
        assertEquals(2, adapter.getSections().length);
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, adapter.getView(2, null, list).findViewById(R.id.header).getVisibility());

        ha.findViewById(R.id.historyShowCat).performClick();
        Ui.choose(0);                                   // pain
        assertEquals(2, list.getAdapter().getCount());
        ha.findViewById(R.id.historyShowMed).performClick();
        Ui.choose(1);                                   // Balm
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Balm", row(0).medName);
        shadowOf(ha).clickMenuItem(R.id.changeSelection);
        Ui.choose(0);                                   // Aspirin too
        assertEquals(3, list.getAdapter().getCount());
        ha.findViewById(R.id.historyShowPerson).performClick();
        Ui.choose(0);                                   // Ann
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", row(0).userName);
        ha.findViewById(R.id.historyShowAll).performClick();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void editDoseThroughEveryStep() {
        long id = row(1).useID;                          // Balm, Bob
        Ui.contextMenu(list, 1, R.id.mg_history_edit);
        Ui.choose(0);                                   // Aspirin, which has a dose type
        Ui.focus(ha);
        Ui.type(Ui.dialog(), R.id.quantityDialogQuantityText, "4");
        Ui.click(Ui.dialog(), R.id.quantityOKButton);
        Ui.focus(ha);
        Ui.choose(0);                                   // Ann
        Ui.focus(ha);
        Ui.pickDate(R.id.dateOnlyPicker, R.id.dateOnlyOK, 2026, 4, 10);
        Ui.focus(ha);
        Ui.pickTime(R.id.timeOnlyPicker, R.id.timeOnlyOK, 7, 15);
        Ui.focus(ha);
        Ui.type(Ui.dialog(), R.id.string_text, "edited");
        Ui.click(Ui.dialog(), R.id.noteOKButton);
        Ui.focus(ha);

        HistoryEntry he = HistoryEntry.getHistoryEntryByID(Ui.db(), id);
        assertEquals("Aspirin", he.medName);
        assertEquals(4f, he.quantity, 0.001);
        assertEquals("Ann", he.userName);
        assertEquals("2026-05-10 07:15:00", date(he));
        assertEquals("edited", he.doseNote);
        assertEquals(id, row(0).useID);                  // the list was reloaded
    }

    @Test
    public void editNoteThroughEveryStep() {
        HistoryEntry note = new HistoryEntry();
        note.date = new GregorianCalendar(2026, 4, 4, 12, 0).getTime();
        note.doseNote = "rash";
        HistoryEntry.add(tm, Ui.db(), note);
        ha.updateView();
        long id = row(0).useID;
        Ui.contextMenu(list, 0, R.id.mg_history_edit_note);
        assertEquals("rash", Ui.text(Ui.dialog(), R.id.string_text));
        Ui.type(Ui.dialog(), R.id.string_text, "rash gone");
        Ui.click(Ui.dialog(), R.id.noteOKButton);
        Ui.focus(ha);
        Ui.choose(1);                                   // Bob
        Ui.focus(ha);
        Ui.pickDate(R.id.dateOnlyPicker, R.id.dateOnlyOK, 2026, 4, 5);
        Ui.focus(ha);
        Ui.pickTime(R.id.timeOnlyPicker, R.id.timeOnlyOK, 18, 45);
        Ui.focus(ha);

        HistoryEntry he = HistoryEntry.getHistoryEntryByID(Ui.db(), id);
        assertEquals("rash gone", he.doseNote);
        assertEquals("Bob", he.userName);
        assertEquals("2026-05-05 18:45:00", date(he));
    }

    @Test
    public void deleteAfterYes() {
        long id = row(0).useID;
        Ui.contextMenu(list, 0, R.id.mg_history_delete);
        ((AlertDialog) Ui.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertNull(HistoryEntry.getHistoryEntryByID(Ui.db(), id));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tickedRowsGetTheChosenPerson() {
        shadowOf(ha).clickMenuItem(R.id.toggleSelectItems);
        Ui.idle();
        for (int r : new int[] { 0, 1 })
            list.performItemClick(list.getChildAt(r), r, r);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.rowSelected).getVisibility());
        shadowOf(ha).clickMenuItem(R.id.setUser);
        Ui.choose(0);                                   // Ann
        List<HistoryEntry> all = HistoryEntry.getAllHistory(Ui.db(), null, null);
        assertEquals("Ann", all.get(0).userName);
        assertEquals("Ann", all.get(1).userName);
        assertEquals("Ann", all.get(2).userName);        // it was Ann's already
        assertEquals(2f, all.get(2).quantity, 0.001);
    }

    @Test
    public void aCancelledEditIsNotSavedBySetPerson() {
        long id = row(0).useID;                          // Aspirin 1.0 tablets, Bob
        Ui.contextMenu(list, 0, R.id.mg_history_edit);
        Ui.choose(0);                                   // Aspirin
        Ui.focus(ha);
        Ui.type(Ui.dialog(), R.id.quantityDialogQuantityText, "9");
        Ui.click(Ui.dialog(), R.id.quantityOKButton);
        Ui.focus(ha);
        ((AlertDialog) Ui.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.focus(ha);
        shadowOf(ha).clickMenuItem(R.id.toggleSelectItems);
        Ui.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ha).clickMenuItem(R.id.setUser);
        Ui.choose(0);                                   // Ann

        HistoryEntry he = HistoryEntry.getHistoryEntryByID(Ui.db(), id);
        assertEquals("Ann", he.userName);
        assertEquals(1f, he.quantity, 0.001);
    }

    private File exportTo(String name) {
        shadowOf(ha).clickMenuItem(R.id.export);
        Intent pick = shadowOf(ha).getNextStartedActivityForResult().intent;
        assertEquals(HistoryDialogData.s_startDir, pick.getStringExtra(FileDialog.START_PATH));
        FileDialog fd = Robolectric.buildActivity(FileDialog.class, pick).setup().get();
        ((TextView) fd.findViewById(R.id.fdEditTextFile)).setText(name);
        fd.findViewById(R.id.fdButtonCreate).performClick();
        shadowOf(ha).receiveResult(pick, Activity.RESULT_OK, shadowOf(fd).getResultIntent());
        return new File(HistoryDialogData.s_startDir, name);
    }

    private List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath());
    }

    @Test
    public void exportAllAndARange() throws Exception {
        File all = exportTo("all.csv");
        Ui.click(Ui.dialog(), R.id.queryAllDatesOK);   // all dates is the default
        Ui.focus(ha);
        List<String> l = lines(all);
        assertEquals(4, l.size());
        assertEquals("Date,Medicine Name,Quantity,Notes", l.get(0));
        assertEquals("2026-05-03 09:00:00,Aspirin,\"1.0 tablets\",", l.get(1));

        File range = exportTo("range.csv");
        ((RadioButton) Ui.dialog().findViewById(R.id.radioSelect)).setChecked(true);
        Ui.click(Ui.dialog(), R.id.queryAllDatesOK);
        Ui.focus(ha);
        pickDateTime(2026, 4, 2, 12, 0);
        Ui.focus(ha);
        pickDateTime(2026, 4, 4, 0, 0);
        Ui.focus(ha);
        l = lines(range);
        assertEquals(3, l.size());
        assertEquals("2026-05-03 09:00:00,Aspirin,\"1.0 tablets\",", l.get(1));
        assertEquals("2026-05-02 20:00:00,Balm,,", l.get(2));
    }

    private void pickDateTime(int y, int m, int d, int h, int min) {
        ((DatePicker) Ui.dialog().findViewById(R.id.datePick)).updateDate(y, m, d);
        ((TimePicker) Ui.dialog().findViewById(R.id.timePick)).setHour(h);
        ((TimePicker) Ui.dialog().findViewById(R.id.timePick)).setMinute(min);
        Ui.click(Ui.dialog(), R.id.dateTimeOk);
    }

    /** Plays the contacts app's provider: contact 7 has two addresses. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            if ("7".equals(args[0])) {
                c.addRow(new Object[] { "ann@home.example" });
                c.addRow(new Object[] { "ann@work.example" });
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void emailToTheChosenAddressOfAContact() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(ha).clickMenuItem(R.id.email);
        Intent pick = shadowOf(ha).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(ha).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        shadowOf((AlertDialog) Ui.dialog()).clickOnItem(1);
        Ui.focus(ha);
        Ui.click(Ui.dialog(), R.id.queryAllDatesOK);

        Intent chooser = shadowOf(ha).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ann@work.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(ha.getString(R.string.email_history), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(4, send.getStringExtra(Intent.EXTRA_TEXT).split("\n").length);
    }

    @Test
    public void cancelInEachFlowChangesNothing() {
        List<HistoryEntry> before = HistoryEntry.getAllHistory(Ui.db(), null, null);
        Ui.contextMenu(list, 0, R.id.mg_history_edit);
        ((AlertDialog) Ui.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(ha.getString(R.string.history_edit_dose_abandoned), Ui.toast());

        Ui.contextMenu(list, 0, R.id.mg_history_edit_note);
        Ui.click(Ui.dialog(), R.id.noteCancelButton);
        Ui.focus(ha);
        assertEquals(ha.getString(R.string.history_edit_note_abandoned), Ui.toast());

        shadowOf(ha).clickMenuItem(R.id.export);
        Intent pick = shadowOf(ha).getNextStartedActivityForResult().intent;
        shadowOf(ha).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(ha.getString(R.string.noFileWritten), Ui.toast());

        shadowOf(ha).clickMenuItem(R.id.email);
        pick = shadowOf(ha).getNextStartedActivityForResult().intent;
        shadowOf(ha).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(ha.getString(R.string.noEmailSent), Ui.toast());

        balm.active = false;                             // no longer listed, so not preselected
        balm.update(tm, Ui.db());
        Ui.contextMenu(list, 1, R.id.mg_history_edit);   // Balm
        Ui.choose();                                     // OK with no medicine chosen
        assertEquals(ha.getString(R.string.history_edit_dose_abandoned), Ui.toast());

        List<HistoryEntry> after = HistoryEntry.getAllHistory(Ui.db(), null, null);
        for (int i = 0; i < before.size(); i++)
            assertEquals(before.get(i).toString() + before.get(i).userName, after.get(i).toString() + after.get(i).userName);
    }
}
