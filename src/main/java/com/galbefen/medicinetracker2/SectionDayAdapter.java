/*
 * Groups a list of history entries into one section per calendar day for a list with pinned
 * headers. The constructor scans the entries once and records the index where each new day begins.
 * Those start indices drive section lookup, the section titles, and the header title text. Entries
 * of one day form one section only if they sit next to each other in the list. getAmazingView
 * fills a reused row from each entry and hides fields that are empty.
 */
package com.galbefen.medicinetracker2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.foound.widget.AmazingAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SectionDayAdapter extends AmazingAdapter {
	Activity m_activity;
	List<HistoryEntry> m_allHistory;
	/**
	 * Ascending start positions, one for each day section.
	 */
	List<Integer> m_sectionIndices;
	int m_rowLayoutID;

	SectionDayAdapter(Activity activity, List<HistoryEntry> history) {
		super();
		m_activity = activity;
		m_allHistory = history;
		m_sectionIndices = new ArrayList<Integer>();
		setLayout(R.layout.history_row_checked);
		
        // Only day, month and year are compared, so the time of day is ignored. The first entry
        // opens section 0 unless it falls on the same calendar day as Date(0). Example: Mon 9:00,
        // Mon 18:00, Tue 8:00 gives indices [0, 2].
        Date currDate = new Date(0);
        int currIdx = 0;

        for (HistoryEntry ent : history) {
			if (ent.date.getDate() != currDate.getDate() ||
				ent.date.getMonth() != currDate.getMonth() ||
				ent.date.getYear() != currDate.getYear()) {
				// currDate changes only when a new section starts, so each entry is compared with
				// its section's first entry.
				currDate = ent.date;
				// a new day starts a new section
				m_sectionIndices.add(currIdx);
			}
			currIdx++;
		}
	}

	protected void setLayout(int layoutID) {
		m_rowLayoutID = layoutID;
	}

	public int getCount() {

		return m_allHistory.size();
	}

	public HistoryEntry getItem(int position) {
		// Positions past the end give null, and the row binder checks for that.
		return (position >= m_allHistory.size()) ?  null : m_allHistory.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		final TextView lSectionTitle = (TextView) view
				.findViewById(R.id.header);
		if (displaySectionHeader) {
			lSectionTitle.setVisibility(View.VISIBLE);
			lSectionTitle.setText(MedTrackerApp.getDisplayDateOnlyString(getItem(position).date));
			lSectionTitle.setBackgroundColor(0xFFFFCCCC);
		} else {
			lSectionTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView)header;
		lSectionHeader.setText(MedTrackerApp.getDisplayDateOnlyString(getItem(position).date));
		// The alpha goes into the top byte of an RGB colour. Alpha 128 gives background 0x80bbffbb
		// and text 0x80000000.
		lSectionHeader.setBackgroundColor(alpha << 24 | (0x00bbffbb));
		lSectionHeader.setTextColor(alpha << 24);
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		SimpleHistoryAdapter.ViewHolder holder;
        // Views are found once per inflated row and cached in the tag, so reused rows skip the
        // lookups.
        if ( convertView == null ) {
            convertView = m_activity.getLayoutInflater().inflate(m_rowLayoutID, parent, false);
            holder = new SimpleHistoryAdapter.ViewHolder();

            holder.dateTimeView = (TextView)convertView.findViewById(R.id.dateTimeView);
            holder.medNameView = (TextView)convertView.findViewById(R.id.medView);
            holder.doseQuantityView = (TextView)convertView.findViewById(R.id.doseQuantityView);
            holder.dosePersonView = (TextView)convertView.findViewById(R.id.personView);
            holder.doseNoteView = (TextView)convertView.findViewById(R.id.doseNoteView);
            holder.doseHeader = (TextView)convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } 
        else {
            holder = (SimpleHistoryAdapter.ViewHolder)convertView.getTag();
        }
        
        final HistoryEntry dose = getItem(position);
        if (dose != null) {
        	String dateString = MedTrackerApp.getDisplayTimeOnlyString(dose.date);
        	holder.dateTimeView.setText(dateString);
        	holder.doseID = dose.useID;

        	String medName = dose.medName;
        	if (dose.medID >= 0 && !TextUtils.isEmpty(medName)) {
        		holder.medNameView.setText(medName);
        	}
        	else {
        		// Clearing the text stops a reused row from showing the name of an earlier dose.
        		holder.medNameView.setText(null);
        	}
        	String qString = dose.getQuantityString(false);
        	if (!TextUtils.isEmpty(qString)){
        		holder.doseQuantityView.setText(qString);
        		holder.doseQuantityView.setVisibility(View.VISIBLE);
        	}
        	else {
        		// Each optional field sets its visibility on both branches, because a reused row
        		// keeps the state from its last binding.
        		holder.doseQuantityView.setVisibility(View.GONE);
        	}
        	if (!TextUtils.isEmpty(dose.userName)) {
        		holder.dosePersonView.setText(dose.userName);
        		holder.dosePersonView.setVisibility(View.VISIBLE);
        	}
        	else {
        		holder.dosePersonView.setVisibility(View.GONE);
        	}
        	if (!TextUtils.isEmpty(dose.doseNote)) {
        		holder.doseNoteView.setText(dose.doseNote);
        		holder.doseNoteView.setVisibility(View.VISIBLE);
        	}
        	else {
        		holder.doseNoteView.setVisibility(View.GONE);
        	}
        	
        }
		return convertView;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// The section is clamped to the recorded range. With starts [0, 2, 5], section 7 maps to
		// position 5.
		if (section < 0) section = 0;
		if (section >= m_sectionIndices.size()) {
			section = m_sectionIndices.size() - 1;
		}
		return m_sectionIndices.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int currSec = 0;
		for (int secStart : m_sectionIndices) {
			// Returns the section whose start is the last one not above the position. With [0, 2,
			// 5] and position 3, the loop stops at 5 with currSec 2 and returns 1. Positions at or
			// past the last start fall through to the last section.
			if (secStart > position) return currSec - 1;
			currSec++;
		}
		return m_sectionIndices.size() - 1;
	}

	@Override
	public Object[] getSections() {
		// Each title comes from the first entry of its section, in the same order as
		// getPositionForSection uses.
		String res[] = new String[m_sectionIndices.size()];
		int ci = 0;
		for (int idx : m_sectionIndices) {
			HistoryEntry ent = m_allHistory.get(idx);
			res[ci] = MedTrackerApp.getDisplayDateOnlyString(ent.date);
			ci++;
		}
		return res;
	}
}
