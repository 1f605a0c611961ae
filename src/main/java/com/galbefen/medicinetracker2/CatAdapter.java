/*
 * Binds category entries to checkbox rows and records each tick in the shared
 * ManageMeds.sCatSelections array. getView reads the checked state from that array by row
 * position, while the click handler finds the index by matching the checkbox label against
 * ManageMeds.sAllCats. The array and sAllCats must therefore share indexes, and category names
 * should be distinct for a click to reach the right slot.
 */
package com.galbefen.medicinetracker2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;

import java.util.List;

final class CatAdapter extends ArrayAdapter<CategoryEntry>{
    static private final int RESOURCE = R.layout.edit_med_cat_row;
    private LayoutInflater inflater;

    public CatAdapter(Context c, List<CategoryEntry> objects){
        super(c,RESOURCE,objects);
        inflater = LayoutInflater.from(c);
    }

    static class ViewHolder{
        CheckBox checkView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        View retVal = null;
        ViewHolder holder = null;

        // A fresh row gets its holder and one click listener, and recycled rows reuse both through
        // the tag, so a row never gets a second listener.
        if(v == null){
            v = inflater.inflate(RESOURCE, null);
            holder = new ViewHolder();
            holder.checkView = (CheckBox)v.findViewById(R.id.catSelected);
            holder.checkView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    handleCatClickEvent(v);
                }
            });
            v.setTag(holder);
        }
        else{
            holder = (ViewHolder)v.getTag();
        }

        CategoryEntry val = getItem(position);
        retVal = v;
        if(val == null){
            Log.e("CatAdapter","No String for position: " + position);
        }
        else{
            // Position is used directly as an index into sCatSelections, so the array must be at
            // least as long as the adapter's list.
            holder.checkView.setChecked(ManageMeds.sCatSelections[position]);
            holder.checkView.setText(val.name);
        }

        return retVal;
    }

    private void handleCatClickEvent(View v){
        CheckBox ctv = (CheckBox)v;

        if(ctv != null){
            boolean isChecked = ctv.isChecked();
            String catName = (String)ctv.getText();

            // The loop stops at the first name match, and if no entry matches, no selection
            // changes.
            for(int ii = 0; ii < ManageMeds.sAllCats.size(); ii++){
                CategoryEntry ent = ManageMeds.sAllCats.get(ii);
                if(ent.name.equals(catName)){
                    ManageMeds.sCatSelections[ii] = isChecked;
                    break;
                }
            }
        }
        else{
            Toast.makeText(this.getContext(), "Clicked on a non-CheckBox", Toast.LENGTH_SHORT).show();
        }
    }
}
