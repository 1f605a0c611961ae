/*
 * Asks for a numeric quantity of a medicine and returns it through a GetQuantityDialogCallback.
 * onCreate shows the medicine name and dose type as labels and pre-fills the entry with the
 * initial value. OK parses the text as a float and calls onGetQuantityOK, or onGetQuantityError
 * when parsing fails, while Cancel calls onGetQuantityCancel. Every path dismisses the dialog. The
 * callback is called without a null check, so it must be non-null.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbefen.medicinetracker2.R;

public class GetQuantityDialog extends Dialog {
	
	GetQuantityDialogCallback m_cb;
	String m_title;
	float m_initialValue;
	private EditText m_quantityView;
	String m_medName;
	String m_typeName;

	public GetQuantityDialog(Context context, String title, GetQuantityDialogCallback cb, String medName, float initialValue, String typeName) {
		super(context);
		m_title = title;
		m_cb = cb;
		m_initialValue = initialValue;
		m_medName = medName;
		m_typeName = typeName;
	}
 
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState); 
    	setContentView(R.layout.get_quantity_dialog);
    	setTitle(m_title); 
    	
    	Button okBtn = (Button)findViewById(R.id.quantityOKButton);
    	Button cancelBtn = (Button)findViewById(R.id.quantityCancelButton);
    	m_quantityView = (EditText)findViewById(R.id.quantityDialogQuantityText);
    	TextView typeView = (TextView)findViewById(R.id.quantityDialogDoseTypeText);
    	TextView medNameView = (TextView)findViewById(R.id.quantityDialogMedNameText);
    	typeView.setText(m_typeName);
    	medNameView.setText(m_medName);
    	// Float.toString always writes a decimal point, so an initial value of 2 shows as "2.0",
    	// and very large or small values use exponent form.
    	m_quantityView.setText(Float.toString(m_initialValue));
    	okBtn.setOnClickListener( new OKListener() );
    	cancelBtn.setOnClickListener( new CnclListener() );  
}
   
    private class CnclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {		   	
	    		m_cb.onGetQuantityCancel();
		    GetQuantityDialog.this.dismiss();
		}    	
    }
    
    private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String qString = m_quantityView.getText().toString();
			// Float.valueOf accepts forms such as "2", "2.5" and "1e3", and ignores surrounding
			// whitespace. Anything else goes to onGetQuantityError, and the dialog closes.
			float quantity;
			try {
				quantity = Float.valueOf(qString);
			} catch (NumberFormatException e) {
				// An empty field also ends here, because Float.valueOf("") throws
				// NumberFormatException; the error text passed on is the exception's message.
				m_cb.onGetQuantityError(e.getMessage());
				GetQuantityDialog.this.dismiss();
				return;
			}
			m_cb.onGetQuantityOK(quantity);
			GetQuantityDialog.this.dismiss();			
		}   	
    }
}
