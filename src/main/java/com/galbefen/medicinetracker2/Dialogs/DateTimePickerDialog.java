/*
 * Lets the user pick a date and a time of day together, reporting them through a DateTimeCallback.
 * Both pickers start from the initial date, or from the current moment when none is given. OK
 * sends year, 0-based month, day, 24-hour hour and minute to onDateTimeOK, and Cancel calls
 * onDateTimeCancel. Both buttons dismiss the dialog, and with a null callback they only dismiss.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galbefen.medicinetracker2.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends Dialog {
	public DatePicker m_dt;
	public TimePicker m_tim;
	private DateTimeCallback m_callback;
	String m_title;
	Date m_initialDate;

	public DateTimePickerDialog(Context context, DateTimeCallback cbk, String title) {
		this( context,cbk, title, null);
	}
	
	public DateTimePickerDialog(Context context, DateTimeCallback cbk, String title, Date initialDate) {
		super(context);
		m_callback = cbk;
		m_title = title;
		m_initialDate = initialDate;
	}
 
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState); 
    	setContentView(R.layout.pick_date_time_dialog);
    	setTitle(m_title); 
    	
    	m_dt = (DatePicker) findViewById(R.id.datePick);
    	m_tim = (TimePicker) findViewById(R.id.timePick);
    	Button okBtn = (Button)findViewById(R.id.dateTimeOk);
    	Button cnclBtn = (Button)findViewById(R.id.dateTimeCancelBtn);

    	// Fall back to the current date and time when no initial date is given
		Calendar cal = Calendar.getInstance();
		if ( m_initialDate != null )
			cal.setTime(m_initialDate);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

    	// Only year, month and day reach the date picker, and only hour and minute reach the time
    	// picker below; seconds and milliseconds of the initial date are dropped.
    	m_dt.init( year, month, day, null );

    	// HOUR_OF_DAY runs 0 to 23, so 3 PM sets hour 15; setCurrentHour and getCurrentHour use
    	// that 24-hour range whether or not the picker shows AM/PM.
    	m_tim.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
    	m_tim.setCurrentMinute(cal.get(Calendar.MINUTE));

    	okBtn.setOnClickListener( new OKListener() );
    	cnclBtn.setOnClickListener( new CnclListener() );  
}
   
    private class CnclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		   	if ( m_callback != null )
		    		m_callback.onDateTimeCancel();
		    DateTimePickerDialog.this.dismiss();
		}    	
    }
    
    private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if ( m_callback != null )
				m_callback.onDateTimeOK( m_dt.getYear(), m_dt.getMonth(), m_dt.getDayOfMonth(),
						m_tim.getCurrentHour(), m_tim.getCurrentMinute() );

			DateTimePickerDialog.this.dismiss();
		}   	
    }
}
