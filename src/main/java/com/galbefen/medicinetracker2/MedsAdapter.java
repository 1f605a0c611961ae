/*
 * Adapts a list of MedEntry items into rows of the med_row layout, showing each name and drawing
 * inactive medicines in light gray. getView reuses recycled rows and keeps the name view in a
 * ViewHolder stored as the row's tag, so the lookup happens only once per inflated row.
 */
package com.galbefen.medicinetracker2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbefen.medicinetracker2.dbtypes.MedEntry;

import java.util.List;

final class MedsAdapter extends ArrayAdapter<MedEntry> {
	
   private static final int RESOURCE = R.layout.med_row;
   private LayoutInflater inflater;
	
	static class ViewHolder {
		TextView medNameView;
	}

	public MedsAdapter( Context context, List<MedEntry> objects ) {
		super( context, RESOURCE, objects );

		inflater = LayoutInflater.from( context );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// If Android gives us a recycled view, use it.
		if( convertView == null )
		{
			// Inflated with no parent, so the ListView attaches it itself.
			convertView = inflater.inflate( R.layout.med_row, null );

			// Setup new holder for the layout
			holder = new ViewHolder();
			holder.medNameView = (TextView) convertView.findViewById( R.id.medNameView );

			convertView.setTag(holder);
		}
		else
		{
			// get the current holder;
			holder = (ViewHolder) convertView.getTag();
		}
		
		MedEntry med = this.getItem( position );
		// A null item is only logged, and a recycled row then keeps whatever text it last showed.
		if( med == null )
		{
			Log.e( "MedsAdapter", "No dose for position: " + position );
		}
		else
		{
			holder.medNameView.setText( med.name );
			
			// Both branches set the color because a recycled row may still carry the gray of an
			// inactive entry.
			if( !med.active ) holder.medNameView.setTextColor( Color.LTGRAY );
			else holder.medNameView.setTextColor( Color.BLACK );
		}
		
		return convertView;
	}	
}
