package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.DateTimeCallback;
import com.galbefen.medicinetracker2.Dialogs.DateTimePickerDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

/**
 * The purpose of this state is to prompt the user for the start date for a
 * range that is to be exported. It handles events that are produced by the
 * date/time picker dialog.
 * 
 * The result of the final selection is to update the start date in the
 * HistoryDialogData class.
 * 
 */
class ExportPickStartDate extends HistoryActivityDialogState implements
		DateTimeCallback {
	/**
	 * The constructor registers onFocusChange by its name, so that string must match the public
	 * method below.
	 */
	ExportPickStartDate(HistoryActivity ha, StateMachine sm)
			throws SecurityException, NoSuchMethodException {
		super(ha, sm, "ExportPickStartDate");
		addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
	}

	public void onFocusChange(Event e) {
		// isShown is reset on every entry and exit, so the picker opens only once per visit even
		// if focus changes many times.
		if (!isShown) {
			isShown = true;
			String title = m_ha.getString(R.string.selectStartingDateAndTime);
			Dialog d = new DateTimePickerDialog(m_ha, this, title);
			d.show();
		}
	}

	@Override
	public void onDateTimeOK(int year, int month, int day, int hour, int minute) {
		// The month is passed to getTime unchanged, and GregorianCalendar counts months from 0.
		HistoryDialogData.s_startDate = HistoryDialogData.getTime(year, month,
				day, hour, minute);
		emitEvent(HistoryDialogData.OnOK);
	}

	@Override
	public void onDateTimeCancel() {
		emitEvent(HistoryDialogData.OnCancel);
	}

	@Override
	public void onDateTimeError(String errorString) {
		Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
		// An error is handled like a cancel, so the export ends after the message.
		emitEvent(HistoryDialogData.OnCancel);
	}
}
