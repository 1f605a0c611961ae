/*
 * Shows each category entry as a single text row with its name, using the view-holder pattern so
 * that recycled rows skip the findViewById lookup.
 */
package com.galbefen.medicinetracker2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;

import java.util.List;

final class CategoryAdapter extends ArrayAdapter<CategoryEntry>{
    static private final int RESOURCE = R.layout.cat_row;
    private LayoutInflater inflater;

    public CategoryAdapter(Context c, List<CategoryEntry> objects){
        super(c,RESOURCE,objects);
        inflater = LayoutInflater.from(c);
    }

    static class ViewHolder{
        TextView catNameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        View retVal;
        ViewHolder holder = null;

        // Only newly inflated rows look up the TextView, and the holder is stored in the tag for
        // later reuse.
        if(v == null){
            v = inflater.inflate(RESOURCE, null);
            holder = new ViewHolder();
            holder.catNameView = (TextView)v.findViewById(R.id.catNameView);
            v.setTag(holder);
        }
        else{
            holder = (ViewHolder)v.getTag();
        }

        CategoryEntry cat = getItem(position);
        retVal = v;
        // A null entry is logged and the recycled row is returned unchanged, so it may still show
        // the previous row's name.
        if(cat == null){
            Log.e("CatAdapter","No cat for position: " + position);
        }
        else{
            holder.catNameView.setText(cat.name);
        }

        return retVal;
    }

}
