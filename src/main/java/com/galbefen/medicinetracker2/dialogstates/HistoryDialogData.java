/*
 * Holds the static data shared by every history-activity dialog and wires up their state machine.
 * setupStates builds each state object, makes the default state current, then attaches guarded
 * transitions for four flows: editing a dose, editing a note, emailing and exporting history.
 * Dialog states and callbacks read and write the static fields (chosen dates, the entry being
 * edited, the email list, the edit-complete flag) and emit the shared Event constants to drive
 * transitions. startEditHistory has to run before an edit flow uses setPerson or the dose-type
 * guard, since both dereference s_editHistoryEntry, which starts as null.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;
import com.galbefen.support.statemachine.Action;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.Guard;
import com.galbefen.support.statemachine.State;
import com.galbefen.support.statemachine.StateMachine;
import com.galbefen.support.statemachine.Transition;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 
 * Static data shared by the dialogs for the history activity. This class
 * creates the state machine for the history activity dialogs.
 * 
 * 
 */
public class HistoryDialogData {
	// States for the state machine
	public static State DefaultState;
	/**
	 * Shared end state of both edit flows; its OnOK returns to the default state.
	 */
	public static State EditDoneState;

	/**
	 * Export flow states, entered in this order unless exporting all history or a cancel ends the
	 * flow early.
	 */
	public static State ExportInit;
	public static State ExportQueryAllDates;
	public static State ExportPickStartDate;
	public static State ExportPickEndDate;

	/**
	 * Email flow states; EmailQueryWhichEmail is entered only when the chosen contact has more
	 * than one address.
	 */
	public static State EmailQueryWhichEmail;
	public static State EmailInit;
	public static State EmailWaitContact;
	public static State EmailQueryAllDates;
	public static State EmailPickStartDate;
	public static State EmailPickEndDate;

	/**
	 * Dose-edit states; whether the quantity and user steps are visited depends on guards set up
	 * in setupStates.
	 */
	public static State EditDoseInit;
	public static State EditDoseQuantity;
	public static State EditDoseUser;
	public static State EditDoseDate;
	public static State EditDoseTime;
	public static State EditDoseNote;

	public static State EditNoteInit;
	public static State EditNoteUser;
	public static State EditNoteDate;
	public static State EditNoteTime;

	// Start and end date used during the filename/date selection phase of the
	// export or email processes

	public static Date s_startDate;
	/**
	 * The start date is written first, by the start-date picker, before the end-date state is
	 * entered.
	 */
	public static Date s_endDate;

	// Controls if a date range is selected or if the
	// Query all is chosen.
	public static boolean s_exportAllHistory = true;

	// Set when an edit has completed so that the view is refreshed
	public static boolean s_editComplete = false;

	// Result of the file/email selection during the selection phase
	public static String s_exportPathName;
	public static String s_emailAddress;

	/**
	 * OnOK and OnCancel are shared by every flow; what each does depends on the current state's
	 * transitions.
	 */
	public static final Event OnOK = new Event("onOK");
	public static final Event OnCancel = new Event("onCancel");
	/**
	 * Handled by ExportPickStartDate, which uses isShown so its dialog is created only once per
	 * visit to the state.
	 */
	public static final Event OnFocusChange = new Event("onFocusChange");

	/**
	 * Only the default state has transitions for the start events, so a flow begins from the
	 * default state.
	 */
	public static final Event OnStartExport = new Event("onStartExport");
	public static final Event OnExportDone = new Event("onExportDone");
	public static final Event OnStartEmail = new Event("onStartMail");
	public static final Event OnEmailDone = new Event("onEmailDone");
	/**
	 * Handled only in EmailWaitContact, where the size of s_EmailList picks the next state.
	 */
	public static final Event OnContactSelected = new Event(
			"onContactSelected");
	public static final Event OnStartEditNote = new Event("onStartEditNote");
	public static final Event OnStartEditUse = new Event("onStartEditUse");

	public static int s_editHistoryYear, s_editHistoryMonth, s_editHistoryDay,
			s_editHistoryHour, s_editHistoryMinute;

	/**
	 * Its size (zero, one, or more) chooses the branch taken on OnContactSelected.
	 */
	public static List<String> s_EmailList = new ArrayList<String>();
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static String s_startDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	// History entry that is being edited
	public static HistoryEntry s_editHistoryEntry = null;

	/**
	 * Stores a reference, not a copy, so every edit state and setPerson change the caller's entry.
	 */
	public static void startEditHistory(HistoryEntry he) {
		s_editHistoryEntry = he;
	}

	/**
	 * Looks up the person by name so that both the name and the database id are set on the edited
	 * entry.
	 */
	public static void setPerson(String name) {
		PersonEntry pe = PersonEntry.getPerson(MedTrackerApp.s_dbHelper, name);
		s_editHistoryEntry.userName = name;
		s_editHistoryEntry.usrID = pe.id;
	}

	/**
	 * Initializes the states and transition for the state machine for the
	 * history activity and connects them together.
	 * 
	 * @param ha
	 *            The reference to the history activity.
	 * @param sm
	 *            The statemachine driving the history activity.
	 */
	public static void setupStates(final HistoryActivity ha, StateMachine sm) {
		// Each state constructor can throw SecurityException or NoSuchMethodException; on either,
		// setup stops at that statement, leaving later states and transitions unset, and the error
		// is only logged.
		try {
			DefaultState = new HistoryActivityDefaultState(ha, sm);
			EditDoneState = new EditDone(ha, sm);
			ExportInit = new ExportInit(ha, sm);
			ExportQueryAllDates = new ExportQueryAllDates(ha, sm);
			ExportPickStartDate = new ExportPickStartDate(ha, sm);
			ExportPickEndDate = new ExportPickEndDate(ha, sm);
			EmailInit = new EmailInit(ha, sm);
			EmailQueryWhichEmail = new EmailQueryWhichEmail(ha, sm);
			EmailWaitContact = new EmailWaitContact(ha, sm);
			EmailQueryAllDates = new EmailQueryAllDates(ha, sm);
			EmailPickStartDate = new EmailPickStartDate(ha, sm);
			EmailPickEndDate = new EmailPickEndDate(ha, sm);
			EditDoseInit = new EditDoseInit(ha, sm);
			EditDoseQuantity = new EditDoseQuantity(ha, sm);
			EditDoseUser = new EditDoseUser(ha, sm);
			EditDoseDate = new EditDoseDate(ha, sm);
			EditDoseTime = new EditDoseTime(ha, sm);
			EditDoseNote = new EditDoseNote(ha, sm);
			EditNoteInit = new EditNoteInit(ha, sm);
			EditNoteUser = new EditNoteUser(ha, sm);
			EditNoteDate = new EditNoteQueryDate(ha, sm);
			EditNoteTime = new EditNoteQueryTime(ha, sm);

			// The default state becomes current before any transitions are attached.
			sm.setState(DefaultState);

			// The person-count guards query the database each time they are evaluated, so
			// branching follows the current number of persons.
			Guard multipleUsersInDB = new Guard() {
				@Override
				public boolean eval(State s, Event e) {
					return PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) > 1;
				}
			};
			Guard singleUserInDB = new Guard() {
				@Override
				public boolean eval(State s, Event e) {
					return PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) == 1;
				}
			};
			// A doseType of zero or more sends the dose edit to the quantity step; a negative one
			// skips it.
			Guard medHasDoseType = new Guard() {
				@Override
				public boolean eval(State s, Event e) {
					MedEntry me = MedEntry.getMed(MedTrackerApp.s_dbHelper,
							s_editHistoryEntry.medName);

					return me.doseType >= 0;
				}
			};

			// Used when exactly one person exists: that person is assigned without showing the
			// user dialog.
			Action setSinglePerson = new Action() {
				@Override
				public void exec(State currState, Event e) {
					List<PersonEntry> pel = PersonEntry
							.getAllPersons(MedTrackerApp.s_dbHelper);
					PersonEntry pe = pel.get(0);
					setPerson(pe.name);
				}
			};
			Action noEditDoseToast = new Action() {
				@Override
				public void exec(State currState, Event e) {
					Toast.makeText(ha, R.string.history_edit_dose_abandoned,
							Toast.LENGTH_LONG).show();
				}
			};
			Action noEditNoteToast = new Action() {
				@Override
				public void exec(State currState, Event e) {
					Toast.makeText(ha, R.string.history_edit_note_abandoned,
							Toast.LENGTH_LONG).show();
				}
			};

			// toDefault has no guard or action; the two cancel transitions first toast that the
			// edit was abandoned.
			Transition toDefault = new Transition(null, null, DefaultState);
			Transition cancelEditDose = new Transition(null, noEditDoseToast,
					DefaultState);
			Transition cancelEditNote = new Transition(null, noEditNoteToast,
					DefaultState);

			// Association of state transitions with states
			DefaultState.addTransition(OnStartEditUse, null, null,
					EditDoseInit)
					.addTransition(OnStartEditNote, null, null, EditNoteInit)
					.addTransition(OnStartEmail, null, null, EmailInit)
					.addTransition(OnStartExport, null, null, ExportInit);

			EditDoneState.addTransition(OnOK, toDefault);

			// The OnOK transitions run from most to least specific, ending with an unguarded one
			// to EditDoseDate that also matches when no guard does, for example with no persons in
			// the database. A medicine with doseType -1 and two persons fails medHasDoseType and
			// passes multipleUsersInDB.
			EditDoseInit
					.addTransition(OnOK, medHasDoseType, null,
							EditDoseQuantity)
					.addTransition(OnOK, multipleUsersInDB, null, EditDoseUser)
					.addTransition(OnOK, singleUserInDB, setSinglePerson,
							EditDoseDate)
					.addTransition(OnOK, null, null, EditDoseDate)
					.addTransition(OnCancel, cancelEditDose);
			// Same person branching as in EditDoseInit, applied after the quantity has been
			// entered.
			EditDoseQuantity
					.addTransition(OnOK, multipleUsersInDB, null, EditDoseUser)
					.addTransition(OnOK, singleUserInDB, setSinglePerson,
							EditDoseDate)
					.addTransition(OnOK, null, null, EditDoseDate)
					.addTransition(OnCancel, cancelEditDose);
			EditDoseUser.addTransition(OnOK, null, null, EditDoseDate)
					.addTransition(OnCancel, cancelEditDose);
			EditDoseDate.addTransition(OnOK, null, null, EditDoseTime)
					.addTransition(OnCancel, cancelEditDose);
			EditDoseTime.addTransition(OnOK, null, null, EditDoseNote)
					.addTransition(OnCancel, cancelEditDose);
			// Both edit flows finish in EditDoneState rather than going straight to the default
			// state.
			EditDoseNote.addTransition(OnOK, null, null, EditDoneState)
					.addTransition(OnCancel, cancelEditDose);

			// The note flow has no quantity step, so it branches on the person count straight
			// away.
			EditNoteInit
					.addTransition(OnOK, multipleUsersInDB, null, EditNoteUser)
					.addTransition(OnOK, singleUserInDB, setSinglePerson,
							EditNoteDate)
					.addTransition(OnOK, null, null, EditNoteDate)
					.addTransition(OnCancel, cancelEditNote);
			EditNoteUser.addTransition(OnOK, null, null, EditNoteDate)
					.addTransition(OnCancel, cancelEditNote);
			EditNoteDate.addTransition(OnOK, null, null, EditNoteTime)
					.addTransition(OnCancel, cancelEditNote);
			EditNoteTime.addTransition(OnOK, null, null, EditDoneState)
					.addTransition(OnCancel, cancelEditNote);

			// The three size guards are mutually exclusive and together cover every list size, so
			// one OnContactSelected transition applies for any list.
			Guard noEmailsInList = new Guard() {
				@Override
				public boolean eval(State s, Event e) {
					return s_EmailList.size() == 0;
				}
			};
			Guard oneEmailInList = new Guard() {
				@Override
				public boolean eval(State s, Event e) {
					return s_EmailList.size() == 1;
				}
			};
			Guard multipleEmailsInList = new Guard() {
				@Override
				public boolean eval(State s, Event e) {
					return s_EmailList.size() > 1;
				}
			};

			// With no address for the contact, the flow ends with a toast and no email.
			Action noEmailAction = new Action() {
				@Override
				public void exec(State currState, Event e) {
					Toast.makeText(ha, R.string.err_noEmailForContact,
							Toast.LENGTH_SHORT).show();
				}
			};
			Action noEmailSentToast = new Action() {
				@Override
				public void exec(State currState, Event e) {
					Toast.makeText(ha, R.string.noEmailSent, Toast.LENGTH_LONG)
							.show();
				}
			};
			Transition cancelEmailTrans = new Transition(null, noEmailSentToast,
					DefaultState);

			EmailInit.addTransition(OnOK, null, null, EmailWaitContact)
					.addTransition(OnCancel, cancelEmailTrans);
			EmailWaitContact
					.addTransition(OnContactSelected, multipleEmailsInList,
							null, EmailQueryWhichEmail)
					.addTransition(OnContactSelected, oneEmailInList, null,
							EmailQueryAllDates)
					.addTransition(OnContactSelected, noEmailsInList,
							noEmailAction, DefaultState)
					.addTransition(OnCancel, cancelEmailTrans);
			EmailQueryWhichEmail.addTransition(OnOK, null, null,
					EmailQueryAllDates).addTransition(OnCancel,
					cancelEmailTrans);
			// OnEmailDone returns to the default state without the date pickers, like OnExportDone
			// in the export flow.
			EmailQueryAllDates
					.addTransition(OnOK, null, null, EmailPickStartDate)
					.addTransition(OnEmailDone, null, null, DefaultState)
					.addTransition(OnCancel, cancelEmailTrans);
			EmailPickStartDate.addTransition(OnOK, null, null,
					EmailPickEndDate).addTransition(OnCancel, cancelEmailTrans);
			// Whether the end date is confirmed or cancelled, the email flow ends in the default
			// state.
			EmailPickEndDate.addTransition(OnOK, toDefault).addTransition(
					OnCancel, cancelEmailTrans);

			Action noFileWrittenToast = new Action() {
				@Override
				public void exec(State currState, Event e) {
					Toast.makeText(ha, R.string.noFileWritten,
							Toast.LENGTH_LONG).show();
				}
			};
			Transition cancelExportTrans = new Transition(null,
					noFileWrittenToast, DefaultState);

			// ExportInit leads to the all-history question; any cancel in the export flow toasts
			// that no file was written.
			ExportInit.addTransition(OnOK, null, null, ExportQueryAllDates)
					.addTransition(OnCancel, cancelExportTrans);
			ExportQueryAllDates
					.addTransition(OnOK, null, null, ExportPickStartDate)
					.addTransition(OnExportDone, null, null, DefaultState)
					.addTransition(OnCancel, cancelExportTrans);
			ExportPickStartDate.addTransition(OnOK, null, null,
					ExportPickEndDate).addTransition(OnCancel,
					cancelExportTrans);
			ExportPickEndDate.addTransition(OnOK, null, null, DefaultState)
					.addTransition(OnCancel, cancelExportTrans);
		} catch (SecurityException e) {
			Log.e("HistoryDialogData", e.getMessage());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("HistoryDialogData", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds a date from picker fields, with seconds set to zero, in the default time zone. The
	 * month is zero-based as in GregorianCalendar, so (2020, 0, 15, 9, 30) gives 15 January 2020
	 * at 09:30:00.
	 */
	public static Date getTime(int year, int month, int day, int hour,
			int minute) {
		GregorianCalendar addTime = new GregorianCalendar(year, month, day,
				hour, minute, 0);
		Date theTime = addTime.getTime();
		return theTime;
	}
}
