/*
 * Shows a custom dialog with a time picker and OK and Cancel buttons, preset to the hour and
 * minute of a given date, or to the current time when none is given. OK passes the picker's hour
 * and minute to the callback, and Cancel reports a cancel. Both buttons then dismiss the dialog,
 * and a null callback is simply skipped.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.galbefen.medicinetracker2.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickDialog extends Dialog
{
    public TimePicker m_tim;
    String m_title;
    private TimePickCallback m_callback;
    /**
     * Null means the picker starts from the current time.
     */
    Date m_initialDate;


    public TimePickDialog(Context context, TimePickCallback cbk, String title)
    {
        // Delegates with a null date, so the picker opens at the current time.
        this(context, cbk, title, null);
    }

    public TimePickDialog(Context context, TimePickCallback cbk,
                          String title, Date initialDate)
    {
        super(context);
        m_callback = cbk;
        m_title = title;
        m_initialDate = initialDate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_time_dialog);

        this.setTitle(m_title);

        // These views come from the pick_time_dialog layout, so setContentView must come before
        // the lookups.
        m_tim = (TimePicker)findViewById(R.id.timeOnlyPicker);
        Button okBtn = (Button)findViewById(R.id.timeOnlyOK);
        Button cnclBtn = (Button)findViewById(R.id.timeOnlyCancel);

        Calendar cal = Calendar.getInstance();

        if (m_initialDate != null)
        {
            cal.setTime(m_initialDate);
        }

        Date theDate = cal.getTime();

        // Date.getHours gives 0 to 23, which the picker takes as its hour, e.g. 21:05 sets hour 21
        // and minute 5.
        m_tim.setCurrentHour(theDate.getHours());
        m_tim.setCurrentMinute(theDate.getMinutes());

        okBtn.setOnClickListener(new OKListener());
        cnclBtn.setOnClickListener(new CnclListener());
    }

    private class OKListener implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            if (m_callback != null)
            {
                // Read when OK is pressed, so the values reflect the user's last changes in the
                // picker.
                int hrs = m_tim.getCurrentHour();
                int min = m_tim.getCurrentMinute();

                m_callback.onTimePickOK(hrs, min);
            }
            dismiss();
        }

    }

    private class CnclListener implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            if (m_callback != null)
            {
                m_callback.onTimePickCancel();
            }
            dismiss();
        }

    }
}
