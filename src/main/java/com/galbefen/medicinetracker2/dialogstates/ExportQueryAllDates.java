/*
 * Shows a yes/no dialog on entering this state. A yes runs the full-history export at once and
 * emits OnExportDone, a no emits OnOK to go on to picking a start date, and a cancel emits
 * OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;

import com.galbefen.medicinetracker2.Dialogs.GetYesOrNoCallback;
import com.galbefen.medicinetracker2.Dialogs.GetYesOrNoDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.StateMachine;

/**
 * Asks the user whether all history is to be exported. If not, the user is
 * then prompted to specify a date range.
 * 
 */
class ExportQueryAllDates extends HistoryActivityDialogState implements
		GetYesOrNoCallback {

	ExportQueryAllDates(HistoryActivity ha, StateMachine sm)
			throws SecurityException, NoSuchMethodException {
		super(ha, sm, "ExportQueryAllDates");
	}

	@Override
	public void onEntry() {
		String title = m_ha.getString(R.string.exportAllHistoryTitle);
		String question = m_ha.getString(R.string.exportAllHistoryQuestion);

		Dialog d = GetYesOrNoDialog.createQueryAllDatesDialog(m_ha, title,
				question, this);
		d.show();
	}

	@Override
	public void yesOrNoOK(boolean yesChosen) {
		// OnExportDone returns the machine straight to the default state, skipping the date
		// pickers that OnOK leads to.
		if (yesChosen) {
			m_ha.doExportAllHistory();
			emitEvent(HistoryDialogData.OnExportDone);
		} else
			emitEvent(HistoryDialogData.OnOK);
	}

	@Override
	public void yesOrNoCancel() {
		emitEvent(HistoryDialogData.OnCancel);
	}
}
