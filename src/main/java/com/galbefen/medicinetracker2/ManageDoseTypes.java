/*
 * Shows every dose type stored in the database as a list and lets the user add, rename or delete
 * them. A DBHelper is created in onResume and closed in onPause, so the database is used only
 * while the screen is in the foreground. Every refresh goes through updateListView, which
 * re-queries all dose types and installs a fresh adapter. A long-press stores the chosen row in
 * m_selectedDT before the context menu appears, and the edit and delete dialogs later act on that
 * object. Each database write yields an error message, which is shown as a toast when non-empty,
 * and the list is refreshed afterwards whether or not the write succeeded.
 */
package com.galbefen.medicinetracker2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.GetStringDialog;
import com.galbefen.medicinetracker2.Dialogs.GetStringDialogCallback;
import com.galbefen.medicinetracker2.dbtypes.DoseType;

import java.util.List;

public class ManageDoseTypes extends ListActivity
{
    /**
     * Valid only between onResume, which creates it, and onPause, which closes it.
     */
    DBHelper        m_dbHelper;
    ListView        m_doseTypeListView;
    /**
     * Rows currently shown; positions in it match adapter positions because the adapter is built
     * from this same list.
     */
    List<DoseType>  m_doseTypeList;
    /**
     * Row chosen by the latest long-press; the edit and delete paths read it after the context
     * menu has closed.
     */
    DoseType        m_selectedDT;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_dose_types);
        // ListActivity expects its list to carry android.R.id.list; registering it for a context
        // menu makes long-presses reach onCreateContextMenu.
        m_doseTypeListView = (ListView) findViewById(android.R.id.list);
        registerForContextMenu(m_doseTypeListView);
    }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("ManageDoseTypes.onPause()", "Closing DB");
        // Closes the connection and drops the handle; onResume builds a new helper before any
        // further query.
        m_dbHelper.dbOpenHelper.close();
        m_dbHelper.mDB = null;
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.i("ManageDoseTypes.onResume()", "Opening DB");
        // The helper must exist before updateListView queries through it.
        m_dbHelper = new DBHelper(this);
        updateListView();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_dose_types, menu);
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rval = true;
        
        switch (item.getItemId())
        {
            case R.id.md_add_type:
                showAddDoseTypeDialog();
                break;

            default:
                rval = super.onContextItemSelected(item);
        }

        return rval;
    }
    

    @Override
    public void onCreateContextMenu(ContextMenu    menu,
                                    View           v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info;
        
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes the current list, e.g. long-pressing the third row selects
        // m_doseTypeList.get(2).
        m_selectedDT = m_doseTypeList.get(info.position);
        getMenuInflater().inflate(R.menu.manage_dose_types_context, menu);
    }
    

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean rval = true;
        
        switch (item.getItemId())
        {
            case R.id.dt_edit:
                showEditDoseTypeDialog();
                break;

            case R.id.dt_delete:
                showDeleteDoseTypeDialog();
                break;
                
            case R.id.dt_add:
                showAddDoseTypeDialog();
                break;

            default:
                rval = super.onContextItemSelected(item);
        }
        
        return rval;
    }
    

    private void updateListView()
    {
        // Re-reads all rows and installs a new adapter instead of patching the old one, so after
        // an add, edit or delete the list mirrors what the database holds.
        m_doseTypeList = DoseType.getAllDoseTypes(m_dbHelper);
        
        DoseTypeListAdapter dta = new DoseTypeListAdapter(this, m_doseTypeList);
        m_doseTypeListView.setAdapter(dta);
    }


    class DoseTypeListAdapter extends ArrayAdapter<DoseType>
    {
        public DoseTypeListAdapter(Context context, List<DoseType> doseTypes)
        {
            super(context, android.R.layout.simple_list_item_1, doseTypes);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The base adapter inflates or reuses a simple_list_item_1 TextView; the colours are
            // set on every call because a recycled view may arrive from another row.
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.WHITE);
            return tv;
        }
    }
    
    
    private void showAddDoseTypeDialog() 
    {
        String title = getString(R.string.addDoseType);
        GetStringDialogCallback cb = new AddDoseTypeCallback();
        Dialog dlg = new GetStringDialog(this, title, cb, null, true);
        dlg.show();
    }
    
    
    private void showEditDoseTypeDialog() 
    {
        String title = getString(R.string.addDoseType);
        GetStringDialogCallback cb = new EditDoseTypeCallback();
        Dialog dlg = new GetStringDialog(this, title, cb, m_selectedDT.name, true);
        dlg.show();
    }
    

    class AddDoseTypeCallback implements GetStringDialogCallback
    {
        @Override
        public void onNewStringOK(String newStringText)
        {
            DoseType dt;
            
            // add returns null on failure and leaves its reason in the static
            // DBHelper.sMostRecentErrorMsg, which is toasted only when non-empty.
            dt =  DoseType.add(ManageDoseTypes.this, m_dbHelper, newStringText);
            if (dt == null)
            {
                String s = DBHelper.sMostRecentErrorMsg;
                
                if (!TextUtils.isEmpty(s))
                    Toast.makeText(ManageDoseTypes.this, s, Toast.LENGTH_LONG).show();
            }
            
            updateListView();
        }


        @Override
        public void onNewStringCancel()
        {
        }
    }
    
    
    class EditDoseTypeCallback implements GetStringDialogCallback
    {
        @Override
        public void onNewStringOK(String newStringText)
        {
            String s;
            
            // The name is changed on the in-memory object before update writes it; update returns
            // an error text, empty on success, and the list is then reloaded from the database.
            m_selectedDT.name = newStringText;
            s = m_selectedDT.update(ManageDoseTypes.this, m_dbHelper);
            if (!TextUtils.isEmpty(s))
                Toast.makeText(ManageDoseTypes.this, s, Toast.LENGTH_LONG).show();
            
            updateListView();
        }


        @Override
        public void onNewStringCancel()
        {
        }
    }
    
    
    private void showDeleteDoseTypeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String              yes = getString(R.string.yes);
        String              no = getString(R.string.no);
        String              msg = getString(R.string.areYouSure);
        String              title = getString(R.string.deletingDoseType);

        title += m_selectedDT.name;
        builder.setMessage(msg);
        builder.setTitle(title);
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                deleteSelectedDoseType();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    private void deleteSelectedDoseType()
    {
        String s;
        
        // delete returns an error text, empty or null when it succeeded.
        s = m_selectedDT.delete(this, m_dbHelper);
        if (!TextUtils.isEmpty(s))
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        
        updateListView();
    }


}
