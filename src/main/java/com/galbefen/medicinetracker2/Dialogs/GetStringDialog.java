/*
 * Collects a single line or a block of text, pre-filled with the initial text, and returns it
 * through a GetStringDialogCallback. OK stores the entered text and passes it to onNewStringOK.
 * Cancel calls onNewStringCancel and keeps the stored text as it was. Both dismiss the dialog, and
 * the callback must be non-null.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galbefen.medicinetracker2.R;

public class GetStringDialog extends Dialog {
	
	GetStringDialogCallback m_cb;
	String m_title;
	String m_stringText;
	boolean m_singleLine;
	EditText m_stringView;

	public GetStringDialog(Context context, String title, GetStringDialogCallback cb, String initialText, boolean singleLine) {
		super(context);
		m_title = title;
		m_cb = cb;
		m_stringText = initialText;
		m_singleLine = singleLine;
	}
	
	/**
	 * Returns the initial text until OK is pressed, then the text last confirmed with OK.
	 */
	public String getNoteText() {
		return m_stringText;
	}
 
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState); 
    	setContentView(R.layout.get_string_dialog);
    	setTitle(m_title); 
    	
    	Button okBtn = (Button)findViewById(R.id.noteOKButton);
    	Button cancelBtn = (Button)findViewById(R.id.noteCancelButton);
    	m_stringView = (EditText) findViewById(R.id.string_text);
    	// setSingleLine only runs when requested; otherwise the field keeps whatever line mode the
    	// layout gives it.
    	if ( m_singleLine )
    		m_stringView.setSingleLine();
    	
    	// A null or empty initial text leaves the field as the layout defines it.
    	if ( !TextUtils.isEmpty(m_stringText) )
    		m_stringView.setText(m_stringText);
    	okBtn.setOnClickListener( new OKListener() );
    	cancelBtn.setOnClickListener( new CnclListener() );  
}
   
    private class CnclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
	    		m_cb.onNewStringCancel();
		    GetStringDialog.this.dismiss();
		}    	
    }
    
    private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			m_stringText = m_stringView.getText().toString();
			m_cb.onNewStringOK( m_stringText );
			GetStringDialog.this.dismiss();			
		}   	
    }
}
