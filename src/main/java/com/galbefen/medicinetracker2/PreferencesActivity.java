/*
 * Shows the settings screen from R.xml.preferences and fills the time and date list choices from
 * MedTrackerApp's description tables. Each choice's value is its position as a string.
 * onPreferenceChange pushes each new choice straight into MedTrackerApp or BackupFactory, so
 * formatting changes take effect before any save.
 */
package com.galbefen.medicinetracker2;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.galbefen.medicinetracker2.backup.BackupFactory;

public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    
	ListPreference m_timeDisplayPref;
	ListPreference m_dateDisplayPref;
	CheckBoxPreference m_dropboxPref;
	Context mContext;
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    	
        mContext = getApplicationContext();
        
        addPreferencesFromResource( R.xml.preferences );
        
        String time_key = getString( R.string.pref_time_display_key );
        String date_key = getString( R.string.pref_date_display_key );
        
        PreferenceScreen prefs = getPreferenceScreen();
        
        m_timeDisplayPref = (ListPreference) prefs.findPreference( time_key );
        m_dateDisplayPref = (ListPreference) prefs.findPreference( date_key );
        
        String timeStrings[] = MedTrackerApp.getTimeDescriptionStrings();
        // Values are the positions "0", "1", …, which the index setters parse back into array
        // indexes.
        String timeIDStrings[] = new String[ timeStrings.length ];
        for( int i = 0; i < timeStrings.length; ++i )
        {
        	timeIDStrings[ i ] = Integer.toString( i );
        }
        
        m_timeDisplayPref.setEntries( timeStrings );
        m_timeDisplayPref.setEntryValues( timeIDStrings );
        // The current index is used as the default, so an unset preference shows what
        // MedTrackerApp is already using.
        m_timeDisplayPref.setDefaultValue( Integer.toString( MedTrackerApp.s_timeDisplayIndex ) );
        m_timeDisplayPref.setTitle( R.string.pref_time_display_format_title );
        m_timeDisplayPref.setOnPreferenceChangeListener( this );
        
        String dateStrings[] = MedTrackerApp.getDateDescriptionStrings();
        String dateIDStrings[] = new String[ dateStrings.length ];
        for( int i = 0; i < dateStrings.length; ++i )
        {
        	dateIDStrings[ i ] = Integer.toString( i );
        }
        
        m_dateDisplayPref.setEntries( dateStrings );
        m_dateDisplayPref.setEntryValues( dateIDStrings );
        m_dateDisplayPref.setDefaultValue( Integer.toString( MedTrackerApp.s_dateDisplayIndex ) );
        m_dateDisplayPref.setTitle( R.string.pref_date_display_format_title );
        m_dateDisplayPref.setOnPreferenceChangeListener( this );
        
        // The Dropbox choice is handed to BackupFactory, so savePrefs keeps it.
        m_dropboxPref = (CheckBoxPreference) prefs.findPreference( getString( R.string.pref_dropbox_use_id ) );
        m_dropboxPref.setChecked( BackupFactory.s_syncWithDropbox );
        m_dropboxPref.setOnPreferenceChangeListener( this );
    }
    
	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue )
	{
		// Returning true lets the preference framework record the new value; false is returned for
		// unrecognised preferences.
		boolean handled = true;
		
		if( preference == m_timeDisplayPref )
		{
			// newValue is the chosen entry value. For example, picking the 12-hour entry gives
			// "1", so later time displays use "h:mm a".
			MedTrackerApp.setTimeDisplayTypeID( (String)newValue );
		}
		else if( preference == m_dateDisplayPref )
		{
			MedTrackerApp.setDateDisplayTypeID( (String)newValue );
		}
		else if( preference == m_dropboxPref )
		{
			// A CheckBoxPreference delivers its new state as a Boolean, which is unboxed here.
			BackupFactory.s_syncWithDropbox = (Boolean)newValue;
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}
    	
}
