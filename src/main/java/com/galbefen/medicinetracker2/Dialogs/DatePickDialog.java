/*
 * Lets the user pick a calendar date and reports it through a DateCallback. The picker starts on
 * the given initial date, or on today when none is given. OK passes the picker's year, 0-based
 * month and day to onOK, and Cancel calls onCancel. Both buttons then dismiss the dialog, and with
 * a null callback they only dismiss.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.galbefen.medicinetracker2.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {
	public DatePicker m_dt;
	private DateCallback m_callback;
	String m_title;
	Date m_initialDate;

	public DatePickDialog( Context context, DateCallback cbk, String title) {
		this( context,cbk, title, null);
	}
	
	public DatePickDialog(Context context, DateCallback cbk, String title, Date initialDate) {
		super(context);
		m_callback = cbk;
		m_title = title;
		m_initialDate = initialDate;
	}
 
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.pick_date_dialog);
		setTitle(m_title); 
		
		m_dt = (DatePicker) findViewById(R.id.dateOnlyPicker);
		Button okBtn = (Button)findViewById(R.id.dateOnlyOK);
		Button cnclBtn = (Button)findViewById(R.id.dateOnlyCancel);

		// Calendar.getInstance() starts at the current moment, so it is the fallback when no
		// initial date is set; a date in March yields MONTH 2, which is the form init expects.
		Calendar cal = Calendar.getInstance();
		if ( m_initialDate != null )
			cal.setTime(m_initialDate);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

    	// A null listener means nothing runs while the user scrolls the picker; only OK reads its
    	// values.
    	m_dt.init( year, month, day, null );
    	
    	okBtn.setOnClickListener( new OKListener() );
    	cnclBtn.setOnClickListener( new CnclListener() );  
}
   
    private class CnclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		   	if ( m_callback != null )
		    		m_callback.onCancel();
		    DatePickDialog.this.dismiss();
		}    	
    }
    
    private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if ( m_callback != null )
				m_callback.onOK( m_dt.getYear(), m_dt.getMonth(), m_dt.getDayOfMonth() );

			DatePickDialog.this.dismiss();
		}   	
    }
}
