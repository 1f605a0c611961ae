/*
 * Helpers that act for the user and the system in the app's dialog flows, plus helpers that seed
 * the database. They find dialogs through ShadowDialog.getLatestDialog, so each works on whichever
 * dialog opened last, and they run the main looper wherever queued work must finish before the
 * next step. Seeding goes through the app's own entry classes on the DBHelper held by
 * MedTrackerApp.
 */
package com.galbefen.medicinetracker2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Plays the user's and the system's part in the dialog flows. */
class Ui {
    static DBHelper db() {
        // The app-wide helper the screens use, so tests read and write the same database.
        return MedTrackerApp.s_dbHelper;
    }

    /** The system gives the window focus back after a dialog: the flows move on then. */
    static void focus(Activity a) {
        // Queued work such as a dialog's dismissal runs first; the focus callback then lets the
        // activity open the next dialog.
        shadowOf(a.getMainLooper()).idle();
        a.onWindowFocusChanged(true);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Ticks the rows of the latest list dialog, then OK. */
    static void choose(int... rows) {
        // Rows are ticked one at a time; with no rows given, the dialog is confirmed with nothing
        // chosen.
        AlertDialog d = (AlertDialog) dialog();
        for (int r : rows)
            shadowOf(d).clickOnItem(r);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what OK queued, such as the next step's dialog.
        idle();
    }

    /**
     * Sets the picker, then presses the dialog's own OK button; month counts from zero.
     */
    static void pickDate(int pickerId, int okId, int year, int month, int day) {
        Dialog d = dialog();
        ((DatePicker) d.findViewById(pickerId)).updateDate(year, month, day);
        click(d, okId);
    }

    static void pickTime(int pickerId, int okId, int hour, int minute) {
        Dialog d = dialog();
        TimePicker tp = (TimePicker) d.findViewById(pickerId);
        // setHour takes a 24-hour value, 0 to 23.
        tp.setHour(hour);
        tp.setMinute(minute);
        click(d, okId);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Toasts raised by queued work only appear once the looper has run.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Long-presses a row of the list and picks an item of the context menu that opens. */
    static void contextMenu(ListView lv, int row, int itemId) {
        // Idling lets the list lay out its rows first, so getChildAt can find them.
        shadowOf(lv.getContext().getMainLooper()).idle();
        // getChildAt counts only on-screen children, so the row index is shifted by the first
        // visible position; a row that is off screen gives null.
        View v = lv.getChildAt(row - lv.getFirstVisiblePosition());
        v.performLongClick();
        // The context menu shows as the newest alert dialog, listing MenuItems; the item whose id
        // matches is clicked.
        AlertDialog menu = (AlertDialog) dialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItem(i)).getItemId() == itemId)
                shadowOf(menu).clickOnItem(i);
    }

    static MedEntry med(Activity a, String name, String doseType, float defQuantity) {
        MedEntry.add(a, db(), name);
        MedEntry me = MedEntry.getMed(db(), name);
        if (doseType != null) {
            DoseType dt = DoseType.getDoseType(db(), doseType);
            // An existing dose type of that name is reused; otherwise a new one is added.
            me.doseType = (dt != null ? dt : DoseType.add(a, db(), doseType)).id;
            me.defaultQuantity = defQuantity;
            // update writes the chosen dose type and default quantity to the database.
            me.update(a, db());
        }
        return me;
    }

    /** Records a dose of the medicine through the app's own HistoryEntry.add. */
    static void dose(Context ctx, MedEntry me, Date date, String person, float quantity) {
        // No note is set on the dose.
        HistoryEntry he = new HistoryEntry();
        he.medID = me.id;
        he.date = date;
        he.userName = person;
        he.quantity = quantity;
        HistoryEntry.add(ctx, db(), he);
    }

    static void person(Activity a, String name) {
        PersonEntry.add(a, db(), name);
    }
}
