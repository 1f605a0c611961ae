package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;

/**
 * Adds a medicine by name. It opens a DBHelper in onCreate and closes its open helper when either
 * button is pressed, or when the dialog is closed otherwise.
 */
public class AddMedDialog extends Dialog {
	
	protected String m_MedName = null;
	protected EditText m_AddMedTxtView = null;
	protected DBHelper m_dbHelper;
	private ActivityCallback m_callback;

	public AddMedDialog(Context context, ActivityCallback cbk) {
		super(context);
		m_callback = cbk;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_dbHelper = new DBHelper(this.getContext());
        
        setContentView(R.layout.add_med_dialog );  
        setTitle("Add Medicine");
        
        m_AddMedTxtView = (EditText) findViewById(R.id.addMedText);
        Button okBtn = (Button)findViewById(R.id.addMedOKBtn);
        Button cnclBtn = (Button)findViewById(R.id.addMedCancelBtn);
        okBtn.setOnClickListener(new OKListener());
        cnclBtn.setOnClickListener(new CnclListener());
	}

	@Override
	protected void onStop() {
		m_dbHelper.dbOpenHelper.close();
	}

    private class OKListener implements View.OnClickListener {
   	 public void onClick(View v) {
   		 // The name is passed as typed, with no trimming or empty check here.
   		 m_MedName = m_AddMedTxtView.getText().toString();
   		 doAddMed( m_MedName );
   		 // onActivityOK follows only an add that left no error message.
   		 if ( m_callback != null && TextUtils.isEmpty( DBHelper.sMostRecentErrorMsg ) )
   			 m_callback.onActivityOK();
   		 // The database closes before dismissing; a new DBHelper is created each time onCreate
   		 // runs.
   		 m_dbHelper.dbOpenHelper.close();
   	     dismiss();
   	    }
     }
    
	private void doAddMed( String medName )
	{
		String result = MedEntry.add( getContext(), m_dbHelper, medName);
		if ( result != null )
		{
			// An error text is reported only when DBHelper recorded a non-empty message; otherwise
			// nothing is shown.
			if ( !TextUtils.isEmpty( DBHelper.sMostRecentErrorMsg ) && ( m_callback != null ) )
				m_callback.onActivityError( DBHelper.sMostRecentErrorMsg );
		}
	}

    private class CnclListener implements View.OnClickListener {

		@Override
		/** Called when user clicks cancel */
		public void onClick(View v) {
			if ( m_callback != null )
				m_callback.onActivityCancel();
			m_dbHelper.dbOpenHelper.close();
			dismiss();
		}
    	
    }
}
