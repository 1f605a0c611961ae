/*
 * Main screen activity. It builds a StateMachine whose states TrackMainDialogData sets up, loads
 * preferences, starts the backup helper when one exists, and wires seven buttons. Adding a note or
 * a dose goes to the state machine as events, while history, medicines, people, preferences and
 * help each start another activity. Every window focus change is also forwarded to the state
 * machine as an event. On destroy it saves preferences and backs up the database, and a result
 * from a started activity may merge a backup back in. As an ActivityCallback it reacts only to
 * errors, by showing a toast.
 */
package com.galbefen.medicinetracker2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.ActivityCallback;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dialogstates.TrackMainDialogData;
import com.galbefen.support.statemachine.StateMachine;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

public class TrackMain extends Activity implements ActivityCallback {

    static public List<MedEntry> sMedList;
    
    public StateMachine m_stateMachine;
	
    protected static EditText sAddMedTxtView = null;
    /**
     * Action string of the implicit Intent sent by the help button; any activity that declares
     * this action can receive it.
     */
    String c_helpIntent = "com.galbefen.medicinetracker2.SHOW_HELP";

	    
	   
	static final int DIALOG_ADD_MED = 0;
	static final int DIALOG_GET_DATE_TIME = 1;
	static final int DIALOG_ADD_DOSE = 2;
	static final int DIALOG_VIEW_LIST  = 3;
	
	protected static List<HistoryEntry> sViewDoseList;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        new TrackMainDialogData();
        
		// The state machine must exist before setupStates receives it, and the click listeners
		// below send their events to this same instance.
		m_stateMachine = new StateMachine();
        TrackMainDialogData.setupStates(this, m_stateMachine);
        
        MedTrackerApp.readPrefs(this);
        // s_backup may be null, so backup init runs only when one has been set up.
        if (MedTrackerApp.s_backup != null)
        	MedTrackerApp.s_backup.init(this);
        
        setContentView(R.layout.main);
        
        Button addDoseButton = (Button) findViewById(R.id.addDose);
        Button viewUseButton = (Button) findViewById(R.id.viewUsage);
        
        Button manageMedsButton = (Button) findViewById(R.id.manageMeds);
        Button managePeopleButton = (Button) findViewById(R.id.managePeople);
        Button addNoteButton = (Button) findViewById(R.id.addNote);
        Button prefsButton = (Button) findViewById(R.id.setPrefs);
        Button helpButton = (Button) findViewById(R.id.helpButton);
        
        
        addNoteButton.setOnClickListener(new View.OnClickListener() {   			
			@Override
			public void onClick(View v) {
				// The note flow is not started here directly; it is left to whatever state
				// TrackMainDialogData registered for OnStartAddNote, and the same holds for
				// OnStartAddDose below.
				m_stateMachine.handleEvent(TrackMainDialogData.OnStartAddNote);
			}
		});
        
       addDoseButton.setOnClickListener(new View.OnClickListener() {    			
			@Override
			public void onClick(View v) {
				m_stateMachine.handleEvent(TrackMainDialogData.OnStartAddDose);
			}
    	});
       
       viewUseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(TrackMain.this, HistoryActivity.class);
				TrackMain.this.startActivity(intent);
			}
		});
       
       manageMedsButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(TrackMain.this, ManageMeds.class);
			TrackMain.this.startActivity(intent);
		}
	});
       
       managePeopleButton.setOnClickListener(new View.OnClickListener() {
		
    	   @Override
    	   public void onClick(View v) {
			 Intent intent = new Intent(TrackMain.this, ManagePeopleActivity.class);
			 TrackMain.this.startActivity(intent);
    	   }
       });
       
       prefsButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TrackMain.this, PreferencesActivity.class);
			TrackMain.this.startActivity(intent);
		}
	});
       
       helpButton.setOnClickListener(new View.OnClickListener() {		
   		@Override
   		public void onClick(View v)
   		{
   			// Resolved by action only; if no installed activity matches, startActivity throws
   			// ActivityNotFoundException.
   			Intent i = new Intent( c_helpIntent );
   			TrackMain.this.startActivity( i );
   		}
   	});  
       
       
 		
       // Load the banner ad
       AdView adView = (AdView)this.findViewById(R.id.adView);
       // An AdRequest with no options set, loaded into the banner view declared in the main
       // layout.
       AdRequest request = new AdRequest();
       adView.loadAd(request);
 
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Preferences are saved and the database backed up each time this activity is destroyed,
    	// with the backup skipped when no backup object exists.
    	MedTrackerApp.savePrefs(this);
    	if (MedTrackerApp.s_backup != null)
    		MedTrackerApp.s_backup.backupDataBase(MedTrackerApp.s_dbHelper);

    }

    /**
     * The order of the condition below matters: s_backup.onActivityResult runs for every result
     * while a backup exists, even a cancelled one, and the merge needs both its true return and
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Results are passed to the shared backup object only when one exists. A successful link
    	// merges the backup into the database.
    	if ( MedTrackerApp.s_backup != null &&
    		 MedTrackerApp.s_backup.onActivityResult(requestCode,  resultCode, data) &&
    		 resultCode == RESULT_OK )
    		MedTrackerApp.s_backup.mergeDataBase(MedTrackerApp.s_dbHelper);
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// hasFocus is ignored, so gaining and losing focus both send OnFocusChange and cannot be
    	// told apart from this event alone.
    	m_stateMachine.handleEvent(TrackMainDialogData.OnFocusChange);
    }
    
    /**
     * OK and cancel from a dialog reporting to this activity need no action here.
     */
    @Override
    public void onActivityOK() {
    	
    }
    
    @Override
    public void onActivityCancel() {
    	
    }
    
    @Override
    public void onActivityError(String errorString) {
    	// Error text, such as the one AddMedDialog reports for a failed add, is shown as a long
    	// toast.
    	Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
    }
}
