/*
 * Android screen that lists people from the database, with a long-press menu to add, rename or
 * delete a person and an options menu entry to add one. The database helper is created once in
 * onCreate, where the list is also filled first. A long press stores the pressed row's name in
 * sPersonName. Each menu action then runs an init check that returns an error string or null, and
 * only on null builds a dialog whose buttons call doAddPerson, doEditPerson or deletePerson, each
 * of which refreshes the list. Static fields carry the selected name, the loaded record and the
 * dialogs' text fields between the builders and their listeners.
 */
package com.galbefen.medicinetracker2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.medicinetracker2.dbtypes.PersonEntry;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

public class ManagePeopleActivity extends Activity 
{
	/**
	 * Name of the long-pressed row; people are looked up by this name, not by list position.
	 */
	protected static String sPersonName = null;
	protected static EditText sAddPersonTxt = null;
	protected static EditText sAddPersonTxtView = null;
	protected static EditText sEditPersonTxtView = null;
	/**
	 * Cleared on each long press by initSelectPerson, loaded by initEditPerson, and renamed by the
	 * edit dialog before it is saved.
	 */
	protected static PersonEntry sPerson = null;
	
	private DBHelper m_dbHelper; 
    ListView peopleListView;

    @Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.manage_people );

    	// Created once here; every later query and update in this class goes through it.
    	m_dbHelper = new DBHelper( this );

		// Find the ListView resource.   
		this.peopleListView = ( ListView )findViewById( R.id.people_list );
		
		List<PersonEntry> pl = PersonEntry.getAllPersons( m_dbHelper );
		PersonAdapter pa = new PersonAdapter( this, pl );
		peopleListView.setAdapter( pa );

		registerForContextMenu( peopleListView );
		
	    AdView adView = ( AdView )this.findViewById( R.id.adViewMP );
	    AdRequest request = new AdRequest();
	    adView.loadAd( request );	    
	}
	
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) 
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		
		AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo )menuInfo;
		TextView tv = ( TextView )info.targetView.findViewById( R.id.personNameView );
		sPersonName = tv.getText().toString();
		
		// Assigns the same name again and clears sPerson, so a record loaded for an earlier edit
		// is not reused.
		initSelectPerson( sPersonName );
		
		getMenuInflater().inflate( R.menu.manage_people_ctx_menu, menu );
	}
	
    @Override
	public boolean onContextItemSelected( MenuItem item ) 
	{
    	Dialog dlg;
    	
		switch ( item.getItemId() ) 
		{
			case R.id.mg_person_add:
				{
					String initErrStr = initAddPerson(); 
					if ( !TextUtils.isEmpty( initErrStr ) )
					{
						Toast.makeText( this, initErrStr, Toast.LENGTH_LONG ).show();
						// Leaving the switch here skips the dialog, but true is still returned so
						// the event counts as handled.
						break;
					}

	    			dlg = createAddPersonDialog();
	    			if ( null != dlg )
	    			{
	    				dlg.show();
	    			}
				}
				break;
				
				
			case R.id.mg_person_edit:
				{
					String initErrStr = initEditPerson(); 
					if ( !TextUtils.isEmpty( initErrStr ) )
					{
						Toast.makeText( this, initErrStr, Toast.LENGTH_LONG ).show();
						break;
					}
					
					dlg = createModifyPersonDialog();
	    			if ( null != dlg )
	    			{
	    				dlg.show();
	    			}
				}
				break;

			// Cancel only consumes the menu event.
			case R.id.mg_person_cancel:
				break;
				
			case R.id.mg_person_delete:
				{
					String initErrStr = initDeletePerson();
					if ( !TextUtils.isEmpty( initErrStr ) )
					{
						Toast.makeText( this, initErrStr, Toast.LENGTH_LONG ).show();
						break;
					}
					
					dlg = createDeletePersonDialog();
					if ( null != dlg )
					{
						dlg.show();
					}
				}
				break;
				
				
			default:
				return super.onContextItemSelected( item );
		}
		
		return true;
	}

	@Override
    public boolean onCreateOptionsMenu( Menu menu ) 
    {        
        getMenuInflater().inflate( R.menu.manage_people_options_menu, menu );
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) 
    {
    	switch ( item.getItemId() ) 
    	{
			// Same check-then-dialog path as the context-menu add; other items go to the base
			// class.
			case R.id.mg_person_add:
            {
				String initErrStr = initAddPerson(); 
				if ( !TextUtils.isEmpty( initErrStr ) )
				{
					Toast.makeText( this, initErrStr, Toast.LENGTH_LONG ).show();
					break;
				}

    			Dialog dlg = createAddPersonDialog();
    			if ( null != dlg )
    			{
    				dlg.show();
    			}
            }
			break;
            
            default:
                return super.onOptionsItemSelected( item );
		}
		
		return true;
    }
        
	private void showDBError( String err )
	{
		// Shows the error string returned by the failing call.
		Toast.makeText( this, err, Toast.LENGTH_LONG ).show();		
	}
	
	private void initSelectPerson( String personName )
	{
		sPerson = null;
		sPersonName = personName;
	}

	private String initAddPerson()
	{
		// Always null, so the add path never shows an error toast.
		return null;
	}
	
	private void doAddPerson( String personName )
	{
    	// On failure the toast shows err. The list is refreshed either way.
    	String err = PersonEntry.add( this, m_dbHelper, personName );
    	if ( !TextUtils.isEmpty( err ) )
    	{
    		showDBError( err );
    	}
    	
    	// Clear the text input field
    	if ( sAddPersonTxt != null )
    	{
    		sAddPersonTxt.setText( "" );
    	}
     	updateListView();
	}
	
	private String initDeletePerson()
	{
		return null;
	}
	
	private void deletePerson()
	{
		// The person is fetched again by name at confirm time, after the user pressed Yes.
		PersonEntry person = PersonEntry.getPerson( m_dbHelper, sPersonName );
    	String rv = person.delete( this, m_dbHelper ); 
    	if ( !TextUtils.isEmpty( rv ) )
    	{
    		showDBError( rv );
    	}
    	// The selection is cleared and the list reloaded whether or not the delete failed.
    	sPersonName = null;
     	updateListView();

	}

	private String initEditPerson()
	{
		// A null lookup result means no person has the selected name, and the edit dialog is not
		// shown.
		sPerson = PersonEntry.getPerson( m_dbHelper, sPersonName );
		if ( null == sPerson )
		{
			String err = getString( R.string.err_personNotFound );
			return err;
		}
		
		return null;
	}
	
	private void doEditPerson()
	{
		if ( sPerson != null )
		{
			// sPerson.name already holds the new name set by the dialog's OK button; an empty
			// result means the update succeeded.
			String err = sPerson.update( this, m_dbHelper );
	    	if ( !TextUtils.isEmpty( err ) )
	    	{
	    		showDBError( err );
	    	}
	    	updateListView();
		}
	}
	
	private Dialog createAddPersonDialog()
	{
        final Dialog dlg = new Dialog( this );

        dlg.setContentView( R.layout.add_person_dialog );
        dlg.setTitle( getString( R.string.addPerson ) );

        sAddPersonTxtView = ( EditText )dlg.findViewById( R.id.addPersonText );
        
        Button okBtn = ( Button )dlg.findViewById( R.id.addPersonOKBtn );
        Button cnclBtn = ( Button )dlg.findViewById( R.id.addPersonCancelBtn );
        
        okBtn.setOnClickListener
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick( View v ) 
					{
			        	// The text is passed to doAddPerson as typed, so an empty field still
			        	// reaches PersonEntry.add.
			        	String personName = sAddPersonTxtView.getText().toString();
			        	doAddPerson( personName );
			        	
						// Once that is done, then we need to get rid of the DLG.
						dlg.dismiss();						
					}
				}
			);
        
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
	
	private Dialog createModifyPersonDialog()
	{
        final Dialog dlg = new Dialog( this );

        dlg.setContentView( R.layout.edit_person );
        dlg.setTitle( getString( R.string.editPerson ) );

        sEditPersonTxtView = ( EditText )dlg.findViewById( R.id.editPersonNameTextView );
        
        Button okBtn = ( Button )dlg.findViewById( R.id.editPersonOKBtn );
        Button cnclBtn = ( Button )dlg.findViewById( R.id.editPersonCancelBtn );
        
        // Set the text to the existing name
        sEditPersonTxtView.setText( sPersonName );
        
        okBtn.setOnClickListener
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick( View v ) 
					{
			        	String personName = sEditPersonTxtView.getText().toString();
			        	// The new name goes into the loaded record in memory; doEditPerson then
			        	// saves it.
			        	sPerson.name = personName;
			        	doEditPerson();
			        	
						// Once that is done, then we need to get rid of the DLG.
						dlg.dismiss();						
					}
				}
			);
        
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
	
	private Dialog createDeletePersonDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		
		String msg = getString( R.string.areYouSure );
		builder.setMessage( msg );
		
		String title = getString( R.string.deletingPerson );
		title += sPersonName;
		builder.setTitle( title );
		
		// Not cancellable by Back or an outside tap, so only Yes or No closes the dialog.
		builder.setCancelable( false );
		
		String yesStr = getString( R.string.yes );
		String noStr = getString( R.string.no );
		
		builder.setPositiveButton( yesStr,
		       new DialogInterface.OnClickListener() 
		       {
		           public void onClick( DialogInterface dialog, int id ) 
		           {
		        	   deletePerson();
		        	   dialog.dismiss();
		           }
		       }
		);
		
		builder.setNegativeButton( noStr,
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
		List<PersonEntry> data = PersonEntry.getAllPersons( m_dbHelper );
		PersonAdapter adapter = new PersonAdapter( this, data );
		peopleListView.setAdapter( adapter );
    }
}
