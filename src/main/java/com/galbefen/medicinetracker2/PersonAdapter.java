/*
 * Adapts a list of PersonEntry items into person_row rows that show each person's name. Recycled
 * rows are reused, with the name view cached in a ViewHolder kept in the row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.galbefen.medicinetracker2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbefen.medicinetracker2.dbtypes.PersonEntry;

import java.util.List;

final class PersonAdapter extends ArrayAdapter<PersonEntry> {
	
   private static final int RESOURCE = R.layout.person_row;
   private LayoutInflater inflater;
	
	static class ViewHolder {
		TextView personNameView;
	}

	public PersonAdapter( Context context, List<PersonEntry> objects ) {
		super( context, RESOURCE, objects );

		inflater = LayoutInflater.from( context );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// If Android gives us a recycled view, use it.
		if( convertView == null )
		{
			// Inflated with no parent; the ListView attaches the row.
			convertView = inflater.inflate( R.layout.person_row, null );

			// Setup new holder for the layout
			holder = new ViewHolder();
			holder.personNameView = (TextView) convertView.findViewById( R.id.personNameView );

			convertView.setTag(holder);
		}
		else
		{
			// get the current holder;
			holder = (ViewHolder) convertView.getTag();
		}
		
		PersonEntry med = this.getItem( position );
		// A null item is logged and the row is returned unchanged, so a reused row shows its
		// previous name.
		if( med == null )
		{
			Log.e( "PersonAdapter", "No person for position: " + position );
		}
		else
		{
			holder.personNameView.setText( med.name );
		}
		
		return convertView;
	}	
}
