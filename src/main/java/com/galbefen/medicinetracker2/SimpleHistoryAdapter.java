/*
 * Adapts a list of HistoryEntry records to history_row views for a list. getView inflates a row
 * only when no recycled view is given, caching its text views in a ViewHolder stored as the view's
 * tag. It then fills those views from the entry at the given position. The quantity, note and
 * person views are hidden when their text is empty, and the header view is always hidden.
 */
package com.galbefen.medicinetracker2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;

import java.util.List;

final class SimpleHistoryAdapter extends ArrayAdapter<HistoryEntry> {
	private static final int RESOURCE = R.layout.history_row;
	
	/**
	 * Caches a row's views so that a recycled row skips findViewById; doseID holds the useID of
	 * the entry last bound to the row.
	 */
	static class ViewHolder {
		long doseID; 			// use ID 
		TextView dateTimeView;	// date time string view
		TextView medNameView;	// medicine name view
		TextView doseQuantityView;		// Dose quantity
		TextView doseNoteView;	// Note on this dose
		TextView dosePersonView; // Person who took this
		TextView doseHeader;
	}
	
	private LayoutInflater inflater;
	
	public SimpleHistoryAdapter(Context context, List<HistoryEntry> objects) {
		super(context, RESOURCE,  objects);
		inflater = LayoutInflater.from(context);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			// Runs only for new rows; the header is hidden once here and never shown by this
			// adapter, so recycled rows keep it hidden.
			convertView = inflater.inflate(R.layout.history_row, null);
			holder = new ViewHolder();
			holder.dateTimeView = (TextView) convertView.findViewById(R.id.dateTimeView);
			holder.medNameView = (TextView) convertView.findViewById(R.id.medView);
			holder.doseQuantityView = (TextView) convertView.findViewById(R.id.doseQuantityView);
			holder.doseNoteView = (TextView) convertView.findViewById(R.id.doseNoteView);
			holder.dosePersonView = (TextView) convertView.findViewById(R.id.personView);
			holder.doseHeader = (TextView) convertView.findViewById(R.id.header);
			holder.doseHeader.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryEntry dose = getItem(position);
		// A null item leaves every view as it already was.
		if (dose != null) {
			String dateString = MedTrackerApp.getDisplayFullDateString(dose.date);
			holder.dateTimeView.setText(dateString);
			holder.doseID = dose.useID;
			String medName = dose.medName;
			// A negative medID or an empty name blanks the medicine column, so medID -1 shows no
			// name even when medName is set.
			if ( (dose.medID < 0) || TextUtils.isEmpty(medName) )
				holder.medNameView.setText(null);
			else
				holder.medNameView.setText(medName);
			String qString = dose.getQuantityString(false);
			// Each optional view is set to VISIBLE or GONE on every bind, because a recycled row
			// may still carry the visibility of the entry it showed before.
			if (!TextUtils.isEmpty(qString)) {
				holder.doseQuantityView.setText(qString);
				holder.doseQuantityView.setVisibility(View.VISIBLE);
			} else
				holder.doseQuantityView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(dose.doseNote )) {
				holder.doseNoteView.setText(dose.doseNote);
				holder.doseNoteView.setVisibility(View.VISIBLE);
			} else
				holder.doseNoteView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(dose.userName)) {
				holder.dosePersonView.setText(dose.userName);
				holder.dosePersonView.setVisibility(View.VISIBLE);
			} else
				holder.dosePersonView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
