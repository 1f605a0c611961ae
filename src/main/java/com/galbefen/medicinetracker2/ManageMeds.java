/*
 * Android screen that lists medicines from the database, with a long-press menu to add, edit or
 * delete one and an options menu that opens the add dialog or the category and dose-type screens.
 * The database helper is created in onResume and closed in onPause, so every list load and menu
 * action runs between those two calls. A long press records the pressed row's name in a static
 * field. The edit and delete actions first run a check that may return an error string, shown as a
 * toast, and only then build their dialog. Static fields carry the selected medicine, its category
 * selections and the lists loaded for the edit dialog between the dialog builder, its listeners
 * and doEditMed, and each finished change reloads the list.
 */
package com.galbefen.medicinetracker2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.ActivityCallback;
import com.galbefen.medicinetracker2.Dialogs.AddMedDialog;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

/**
 * The activity passes itself to AddMedDialog as an ActivityCallback, and the three callback
 * methods at the end react to the outcomes reported through it.
 */
public class ManageMeds extends Activity implements ActivityCallback 
{
	/**
	 * Replaced with a new helper on every onResume; onPause closes its connection and nulls mDB
	 * but leaves this reference in place.
	 */
	protected DBHelper m_dbHelper; 
	private ListView m_medsListView;
	private ListView m_catListView;
	private Spinner m_doseTypeSpinner;
	private CheckedTextView m_useDoseTypeCheckedTextView;
	/**
	 * Medicines are identified by the name text of the long-pressed row, not by list position;
	 * deleteMed sets this back to null.
	 */
	protected static String sSelectedMedName = null;
	protected static EditText sAddMedTxtView = null;
	protected static EditText sEditMedTxtView = null;
	/**
	 * Loaded by initEditMed, changed in memory by the edit dialog's listeners, and saved and
	 * cleared by doEditMed.
	 */
	protected static MedEntry sMed = null;
	protected static List<CategoryEntry> sAllCats;
	/**
	 * Parallel to sAllCats by index: entry ii is true when the medicine belongs to
	 * sAllCats.get(ii).
	 */
	protected static boolean[] sCatSelections;
	protected static List<DoseType> sAllDoseTypes;
	
    public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.manage_meds );
		// Find the ListView resource.   
		m_medsListView = ( ListView )findViewById( R.id.meds_list );
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu( m_medsListView );
	    
	    AdView adView = ( AdView )this.findViewById( R.id.adViewMM );
	    AdRequest request = new AdRequest();
	    adView.loadAd( request );	    
	}
	
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	Log.i( "ManageMeds.onPause()", "Closing DB" );
    	
    	// Closing here pairs with the new DBHelper made in onResume, so the connection is held
    	// only while the screen is in the foreground.
    	m_dbHelper.dbOpenHelper.close();
    	m_dbHelper.mDB = null;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	Log.i( "ManageMeds.onResume()", "Opening DB" );
    	
    	// A fresh helper is needed because onPause closed the last one; reloading the list also
    	// picks up changes made on the category or dose-type screens.
    	m_dbHelper = new DBHelper( this );
    	updateListView();
    }
    
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) 
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		
		AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo )menuInfo;
		// The name is read from the row's own view, and every later action on the medicine looks
		// it up by this name.
		TextView tv = ( TextView )info.targetView.findViewById( R.id.medNameView );
		sSelectedMedName = tv.getText().toString();
		
		initSelectMed( sSelectedMedName );
		
		getMenuInflater().inflate( R.menu.manage_med_ctx_menu, menu );
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    Dialog dlg;
	    
		// Add shows AddMedDialog directly; edit and delete run their check, then their dialog;
		// cancel only consumes the event; unknown IDs go to the base class.
		switch ( item.getItemId() ) 
		{
			case R.id.mg_med_add:
				{
					dlg = new AddMedDialog( this, this );
					dlg.show();
				}
				break;
				
			case R.id.mg_med_edit:
				{
					String initErrStr = initEditMed();
					if ( !TextUtils.isEmpty( initErrStr ) )
					{
						Toast.makeText( this, initErrStr, Toast.LENGTH_LONG ).show();
						// Leaving the switch here skips the dialog, but the method still returns
						// true so the menu event counts as handled.
						break;
					}
					
					dlg = createModifyMedDialog();
					if ( null != dlg )
					{
						dlg.show();
					}
				}
				break;

			case R.id.mg_med_delete:
				{
					String initErrStr = initDeleteMed();
					if ( !TextUtils.isEmpty( initErrStr ) )
					{
						Toast.makeText( this, initErrStr, Toast.LENGTH_LONG ).show();
						break;
					}
					
					dlg = createDeleteMedDialog();
					if ( null != dlg )
					{
						dlg.show();
					}
				}
				break;
			
			case R.id.mg_med_cancel:
				break;
						        
			default:
				return super.onContextItemSelected( item );
		}
		
		return true;
	}
	
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) 
    {        
        getMenuInflater().inflate( R.menu.manage_meds_options_menu, menu );
        return true;
    }
    
    public boolean onOptionsItemSelected( MenuItem item ) 
    {
        Dialog dlg; 
        
        switch ( item.getItemId() ) 
        {
            case R.id.mg_med_add:
            {
                dlg = new AddMedDialog( this, this );
                dlg.show();
            }
            // Add returns true at once, while the category and dose-type branches break and return
            // the base class's result after starting their screen.
            return true;

            case R.id.mg_med_mg_cats:
            {
                Intent mmci = new Intent( this, ManageMedCategories.class );
                startActivity(mmci);
            }
            break;

            case R.id.mg_med_mg_dose_types:
            {
                Intent mmci = new Intent( this, ManageDoseTypes.class );
                startActivity(mmci);
            }
            break;
            
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
	private void showDBError()
	{
		// Shows DBHelper's static last error message rather than the string the failing call
		// returned, so it depends on DBHelper having set that message.
		Toast.makeText( ManageMeds.this, DBHelper.sMostRecentErrorMsg, Toast.LENGTH_LONG ).show();
	}
	
	private void initSelectMed( String medName )
	{
		sSelectedMedName = medName;
	}

	private String initDeleteMed()
	{
		// Deleting is refused while history entries refer to the medicine: a count of 3 gives the
		// error text, and 0 gives null so the confirm dialog opens.
		int c = HistoryEntry.getHistoryCountForMed( m_dbHelper, sSelectedMedName );
		if ( c > 0 )
		{
			return getString( R.string.err_noMedAssocWithDose );
		}
		
		return null;
	}
	
	private void deleteMed()
	{
		String rv = MedEntry.deleteMed( this, m_dbHelper, sSelectedMedName ); 
    	if ( !TextUtils.isEmpty( rv ) )
    	{
    		showDBError();
    	}
    	// The selection is cleared and the list reloaded whether or not the delete failed.
    	sSelectedMedName = null;
     	updateListView();
	}
	
	private String initEditMed()
	{
		sMed = MedEntry.getMed( m_dbHelper, sSelectedMedName );
		if ( null == sMed )
		{
			// A null lookup result means no medicine has the selected name.
			return getString( R.string.err_medNotFound );
		}
		
		return null;
	}
	
	private void doEditMed()
	{
		if ( sMed != null )
		{
			// Category IDs are rebuilt from the selection array: with three categories and
			// selections {true, false, true}, catIDs becomes the IDs of the first and third.
			sMed.catIDs.clear();
			for ( int ii = 0; ii < sAllCats.size(); ii++ )
			{
				if ( sCatSelections[ ii ] == true )
				{
					CategoryEntry catEnt = sAllCats.get( ii );
					sMed.catIDs.add( catEnt.id );
				}
			}
			
			if ( !m_useDoseTypeCheckedTextView.isChecked() )
			{
				// -1 marks "no dose type", the same negative value createModifyMedDialog reads as
				// disabled.
				sMed.doseType = -1L;
			}
			else
			{
				DoseType selDT = ( DoseType )m_doseTypeSpinner.getSelectedItem();
				// If the box is checked but the spinner has no selected item, the medicine keeps
				// its previous dose type.
				if ( selDT != null )
				{
					sMed.doseType = selDT.id;
				}
			}
			
			String rv = sMed.update( this, m_dbHelper );  
	    	if ( !TextUtils.isEmpty( rv ) )
	    	{
	    		showDBError();
	    	}
	    	
	    	// Releases the dialog's list view and the edited medicine once the update has run, so
	    	// the next edit starts from a fresh lookup.
	    	m_catListView = null;
	    	sMed = null;
	    	updateListView();
		}
	}
	

	/**
	 * Needs sMed to be set by initEditMed first; the spinner, check box and category selections
	 * are all seeded from it.
	 */
	private Dialog createModifyMedDialog()
	{
        final Dialog dlg = new Dialog( ManageMeds.this );
        
        dlg.setContentView( R.layout.edit_med );
        dlg.setTitle( "Edit Medicine" );

		sEditMedTxtView = ( EditText )dlg.findViewById( R.id.editMedNameTextView );
     
        // The name field is seeded from the selected row's text, not from sMed.name.
        sEditMedTxtView.setText( sSelectedMedName );

    	m_catListView = ( ListView )dlg.findViewById( R.id.catListView );
    	sAllCats = CategoryEntry.getAllCategories( m_dbHelper );
    	CatAdapter cAdapt = new CatAdapter( ManageMeds.this, sAllCats );
    	m_catListView.setAdapter( cAdapt );

    	m_doseTypeSpinner = ( Spinner )dlg.findViewById( R.id.editMedDoseTypeSelector );
    	sAllDoseTypes = DoseType.getAllDoseTypes( m_dbHelper );
    	ArrayAdapter<DoseType> dAdapt = new ArrayAdapter<DoseType>( 
    	    							this, android.R.layout.simple_spinner_item, sAllDoseTypes );
    	dAdapt.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    	m_doseTypeSpinner.setAdapter( dAdapt );

    	m_useDoseTypeCheckedTextView = ( CheckedTextView )dlg.findViewById( R.id.editMedUseDoseTypeOK );
    	// A negative dose type means none is set, so the check box starts cleared and the spinner
    	// disabled.
    	boolean dtEnabled = (sMed.doseType < 0) ? false : true;
    	m_useDoseTypeCheckedTextView.setChecked( dtEnabled );
    	m_doseTypeSpinner.setEnabled( dtEnabled );

    	if ( dtEnabled )
    	{
    		int selectedDT = -1;
    		// Looks for the spinner index whose dose type ID matches the medicine's; if none
    		// matches, the spinner keeps its default position.
    		for ( int ii = 0; ii < sAllDoseTypes.size(); ii++ )
    		{
    			DoseType dt = sAllDoseTypes.get( ii );
    			if ( dt.id  == sMed.doseType )
    			{
    				selectedDT = ii;
    			}
    		}
    		if ( selectedDT >= 0 )
    		{
    			m_doseTypeSpinner.setSelection( selectedDT );
    		}
    	}
    	
    	m_useDoseTypeCheckedTextView.setOnClickListener
       		( 
       			new View.OnClickListener()
       			{
					@Override
					public void onClick( View v ) 
					{
						// The listener toggles the check mark itself and enables the spinner only
						// while the box is checked.
						CheckedTextView ctv = ( CheckedTextView )v;  
						ctv.toggle();
						m_doseTypeSpinner.setEnabled( ctv.isChecked() );
					}
       			}         			
       		);

    	// Scan my categories and initialize the arrays
    	sMed.retrieveCatRefs( m_dbHelper );
    	List<Long> medCatIDs = sMed.catIDs;
    	// Sized to the category list just loaded, so its indices line up with sAllCats and with
    	// the adapter built from it.
    	sCatSelections = new boolean[ sAllCats.size() ];
    	for ( int ii = 0; ii < sAllCats.size(); ii++ )
    	{
    		CategoryEntry ent = sAllCats.get( ii );
    		sCatSelections[ ii ] = false;
    		for ( Long catID : medCatIDs )
    		{
    			// A category is marked selected as soon as one of the medicine's category IDs
    			// matches it; the rest stay false.
    			if ( catID == ent.id )
    			{
    				sCatSelections[ ii ] = true;
    				break;
    			}
    		}
    	}
    	
    	final CheckBox cb = ( CheckBox )dlg.findViewById( R.id.editMedActiveBox );
    	cb.setChecked( sMed.active );
    	cb.setOnCheckedChangeListener
    		(
    			new CompoundButton.OnCheckedChangeListener()
    			{

					@Override
					public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) 
					{
						// The change goes to sMed in memory at once but is only saved when OK runs
						// doEditMed; Cancel leaves it unsaved.
						sMed.active = isChecked;
					}
    				
    			}
    		);
    	
		Button okBtn = ( Button )dlg.findViewById( R.id.editMedOKBtn );
		okBtn.setOnClickListener
   			(
   				new View.OnClickListener()
   				{
   					@Override
   					public void onClick( View v ) 
   					{
   						// The name is read from the text field only when OK is pressed, and
   						// doEditMed runs before the dialog closes.
   						sMed.name = sEditMedTxtView.getText().toString();
   						doEditMed();
   				        
	        			dlg.dismiss();
   					}
   				}    				 
   			);
		
		Button cnclBtn = ( Button )dlg.findViewById( R.id.editMedCancelBtn );
		cnclBtn.setOnClickListener
  			(
  				new View.OnClickListener()
  				{
  					@Override
  					public void onClick( View v ) 
  					{
  						dlg.dismiss();
  					}
  				}    				 
  			);
		
		return dlg;
	}

	/**
	 * The confirm dialog cannot be cancelled by Back or an outside tap, so only Yes or No closes
	 * it; the title is the deletingMed text with the medicine name appended.
	 */
	private Dialog createDeleteMedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		
		String yes = getString( R.string.yes );
		String no = getString( R.string.no );
		String msg = getString( R.string.areYouSure );
		String title = getString( R.string.deletingMed );
		title += sSelectedMedName;
		
		builder.setMessage( msg );
		builder.setTitle( title );
		builder.setCancelable( false );
		builder.setPositiveButton( yes,
		       new DialogInterface.OnClickListener() 
		       {
		           public void onClick( DialogInterface dialog, int id ) 
		           {
		        	   deleteMed();
		        	   dialog.dismiss();
		           }
		       }
		);
		
		builder.setNegativeButton( no,
		       new DialogInterface.OnClickListener()
		       {
		           public void onClick( DialogInterface dialog, int id ) 
		           {
		                dialog.dismiss();
		           }
		       }
		);
		
		AlertDialog alert = builder.create();
		return alert;		
	}
	
	private void updateListView()
    {
		// Builds a new adapter from a fresh query on each call rather than updating the old one.
		List<MedEntry> data = MedEntry.getAllMeds( m_dbHelper, false ); 	
		MedsAdapter adapter = new MedsAdapter( ManageMeds.this, data );
		m_medsListView.setAdapter( adapter );
    }

	@Override
	public void onActivityOK() 
	{
		// Reloads the list after the add dialog reports success so the new medicine shows.
		updateListView();
	}

	@Override
	public void onActivityCancel() 
	{
		// Nothing needs to be done
	}

	@Override
	public void onActivityError( String errorString ) 
	{
    	Toast.makeText( ManageMeds.this, errorString, Toast.LENGTH_LONG ).show();
	}

}
