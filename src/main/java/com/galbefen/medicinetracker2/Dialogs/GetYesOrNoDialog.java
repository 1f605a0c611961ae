/*
 * Builds a dialog that shows a question with two radio choices and returns the choice through a
 * GetYesOrNoCallback. The callback and the last answer live in static fields shared by every
 * dialog this class creates.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbefen.medicinetracker2.R;

public class GetYesOrNoDialog  {
	
	 /**
	  * Each call to createQueryAllDatesDialog replaces s_callback, so a dialog created earlier and
	  * still open reports to the newest callback.
	  */
	 static GetYesOrNoCallback s_callback;
	 static boolean s_yesChosen;
	
	public static Dialog createQueryAllDatesDialog( Context ctx, String title, String question, GetYesOrNoCallback cbk)
	{
			final Dialog dialog = new Dialog(ctx);
	    	s_callback = cbk;
	    	dialog.setContentView(R.layout.query_all_dates);
	    	dialog.setTitle(title); 
	    	TextView text = (TextView)dialog.findViewById(R.id.queryAllDatesQuestion);
	    	text.setText(question);
	    	
	    	Button okBtn = (Button) dialog.findViewById(R.id.queryAllDatesOK);
	    	Button cnclBtn = (Button) dialog.findViewById(R.id.queryAllDateCancel);	 
	    	final RadioGroup grp = (RadioGroup)dialog.findViewById(R.id.radioGroupAllOrNone); 
        
        
	        okBtn.setOnClickListener( new View.OnClickListener() {
	            	public void onClick(View v)	{
       	   		int id = grp.getCheckedRadioButtonId();
	   		// radioAll maps to true and radioSelect to false; with no button checked the id is -1,
	   		// and s_yesChosen keeps its previous value, false on first use.
	   		switch ( id ) {
	    			case R.id.radioAll:
	    				s_yesChosen = true;
	    				break;
	    			case R.id.radioSelect:
	    				s_yesChosen = false;
	    				break;
	    		}
	   		s_callback.yesOrNoOK(s_yesChosen);
	        dialog.dismiss();
	    }
    	} );

        cnclBtn.setOnClickListener(  new View.OnClickListener() {
        	public void onClick(View v)	{
        		s_callback.yesOrNoCancel();			
        		dialog.dismiss();
        	}
        } );
	    
   		return dialog;
	}
		
}
