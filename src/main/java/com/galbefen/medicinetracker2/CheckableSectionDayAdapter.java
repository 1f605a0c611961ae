/*
 * Adds a per-row checkbox to the sectioned history list, driven by a set of selected row
 * positions. setCheckMode shows or hides the checkboxes and clears the set, itemClicked toggles a
 * position in it, and getAmazingView redraws each row's box from the set. Because the checkbox
 * itself is disabled, only itemClicked changes the selection.
 */
package com.galbefen.medicinetracker2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class CheckableSectionDayAdapter extends SectionDayAdapter{
    boolean showCheckboxes;
    public ArrayList<Integer> mItemsChecked;

    CheckableSectionDayAdapter(Activity parentActivity, List<HistoryEntry> rows){
        super(parentActivity, rows);
        setLayout(R.layout.history_row_checked);
        mItemsChecked = new ArrayList<Integer>();
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent){
        View amazingView = super.getAmazingView(position, convertView, parent);
        CheckBox cb = (CheckBox)amazingView.findViewById(R.id.rowSelected);
        cb.setEnabled(false);
        if(showCheckboxes){
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(false);
            // Each stored Integer is unboxed and compared with position by value.
            for(int i = 0; i < mItemsChecked.size(); i ++){
                if(mItemsChecked.get(i) == position){
                    cb.setChecked(true);
                    break;
                }
            }
        }
        else{
            cb.setVisibility(View.GONE);
        }
        return amazingView;
    }

    public void itemClicked(int i){
        // This toggles the position: one already present is removed, otherwise it is appended, so
        // each position appears at most once. For example, clicks on 3, 5 and 3 leave [5].
        for(int ii = 0; ii < mItemsChecked.size(); ii ++){
            if(mItemsChecked.get(ii) == i){
                // The user must have toggled off the checkbox. Just remove this item and return;
                mItemsChecked.remove(ii);
                return;
            }
        }
        // It wasn't in the list at all, so add it now.
        mItemsChecked.add(i);
    }

    public void setCheckMode(boolean selectRowModeOn){
        showCheckboxes = selectRowModeOn;
        mItemsChecked = new ArrayList<Integer>();
    }

}
