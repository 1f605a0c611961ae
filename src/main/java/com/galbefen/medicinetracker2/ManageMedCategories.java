/*
 * Lists the medicine categories stored in the database and lets the user add, rename and delete
 * them through context-menu and options-menu actions, and requests an ad for the AdView in its
 * layout. A long-press stores the row's name in the static sCatName. Each chosen action first runs
 * an init step that returns an error string, and only when that string is empty builds and shows
 * its dialog. The dialogs' OK handlers read the typed text and call the matching add, edit or
 * delete method, which writes through CategoryEntry and then calls updateListView to rebuild the
 * list and clear HistoryActivity's static categories. The DBHelper lives from onCreate to
 * onDestroy.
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

import com.galbefen.medicinetracker2.dbtypes.CatRef;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

public class ManageMedCategories extends Activity
{
    protected DBHelper m_dbHelper;
    
    /**
     * Static, so this selection is shared by every instance and outlives it; with the dialog views,
     * which belong to this instance, it carries state from the context menu into the later dialog
     * clicks.
     */
    protected static String sCatName        = null;
    protected EditText sAddCatTxt    = null;
    /**
     * Text field of the most recently built add dialog, read by its OK handler.
     */
    protected EditText sAddCatTxtView = null;
    /**
     * Text field of the edit dialog, prefilled with sCatName and read back on OK.
     */
    protected EditText sEditCatTxtView = null;
    /**
     * Category loaded by initEditCat and renamed in place by the edit dialog; it is reset to null
     * on each long-press, and the edit path reloads it by name.
     */
    protected static CategoryEntry sCat     = null;
    ListView categoryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_cats);
        // Opened once here and kept for the activity's lifetime; onDestroy closes it.
        m_dbHelper = new DBHelper(this);
        categoryListView = (ListView) findViewById(R.id.cat_list);
        List<CategoryEntry> categoryList = CategoryEntry.getAllCategories(m_dbHelper);
        CategoryAdapter adapter = new CategoryAdapter(this, categoryList);
        categoryListView.setAdapter(adapter);
        registerForContextMenu(categoryListView);        
        AdView adView = (AdView)this.findViewById(R.id.adViewMC);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_dbHelper.dbOpenHelper.close();
    }
    

    @Override
    public void onCreateContextMenu(ContextMenu    menu,
                                    View           v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo  info;
        TextView                            tv;
        
        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The name is taken from the row's catNameView text rather than from a list position, so
        // every later step looks the category up by this name.
        tv = (TextView)info.targetView.findViewById(R.id.catNameView);
        sCatName = tv.getText().toString();
        
        initSelectCat(sCatName);
        getMenuInflater().inflate(R.menu.manage_cat_ctx_menu, menu);
    }
    
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean rval = true;
        String err;
        Dialog d;
        
        // Each action runs its init check first; a non-empty result is toasted and no dialog is
        // built.
        switch (item.getItemId())
        {
            case R.id.mg_cat_add:
                // initAddCat returns null, so adding always goes straight to the dialog.
                err = initAddCat();
                if (!TextUtils.isEmpty(err))
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                else
                {
                    d = createAddCategoryDialog();
                    if (d != null)
                        d.show();
                }
                break;
                
            case R.id.mg_cat_edit:
                err = initEditCat();
                if (!TextUtils.isEmpty(err))
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                else
                {
                    d = createModifyCatDialog();
                    if (d != null)
                        d.show();
                }
                break;
                
            case R.id.mg_cat_delete:
                err = initDeleteCat();
                if (!TextUtils.isEmpty(err))
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                else
                {
                    d = createDeleteCatDialog();
                    if (d != null)
                        d.show();
                }
                break;
                
            // Cancel just closes the menu; returning true marks the item handled.
            case R.id.mg_cat_cancel:
                break;

            default:
                rval = super.onContextItemSelected(item);
        }
        
        return rval;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_cats_options_menu, menu);
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rval = true;
        String err;
        
        switch (item.getItemId())
        {
            case R.id.mg_cat_add:
                err = initAddCat();
                if (!TextUtils.isEmpty(err))
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                else
                {
                    Dialog d = createAddCategoryDialog();
                    if (d != null)
                        d.show();
                }
                break;

            default:
                rval = super.onContextItemSelected(item);
        }

        return rval;
    }

    
    /**
     * Shows the static last error from DBHelper, not the string the caller received.
     */
    private void showDBError()
    {
        Toast.makeText(this, DBHelper.sMostRecentErrorMsg, Toast.LENGTH_LONG).show();
    }
    
    
    /**
     * Clearing sCat means the entry is fetched afresh for the newly selected name.
     */
    private void initSelectCat(String name)
    {
        sCat = null;
        sCatName = name;
    }
    
    
    private String initAddCat()
    {
        return null;
    }
    
    
    private void doAddCat(String catName)
    { 
        String err;
        
        // add returns an error text, empty on success; on failure the message shown is DBHelper's
        // latest one.
        err = CategoryEntry.add(this, m_dbHelper, catName);
        if (!TextUtils.isEmpty(err))
            showDBError();
        
        if (sAddCatTxt != null)
            sAddCatTxt.setText("");
        
        updateListView();
    }
    
    
    private String initDeleteCat()
    {
        CategoryEntry cat = CategoryEntry.getCategory(m_dbHelper, sCatName);
        // Counts category references for this category; with two medicines in it, c is 2 and
        // err_catAssocWithMed is returned, so no delete dialog opens. A count of zero returns null
        // and deletion proceeds.
        int           c = CatRef.getNumCatRefsForCat(m_dbHelper, cat);
        
        return c>0 ? getString(R.string.err_catAssocWithMed) : null;
    }
    
    
    private void deleteCat()
    {
        String rv;
        
        // Deletes by the selected name, then clears the selection.
        rv = CategoryEntry.deleteCategory(this, m_dbHelper, sCatName);
        if (!TextUtils.isEmpty(rv))
            showDBError();
        
        sCatName = null;
        updateListView();
    }
    
    
    private String initEditCat()
    {
        // Looks the category up by the name captured on long-press; a missing row yields
        // err_catNotFound and stops the edit before its dialog opens.
        sCat = CategoryEntry.getCategory(m_dbHelper, sCatName);
        if (sCat == null)
            return getString(R.string.err_catNotFound);
        
        return null;
    }
    

    private void doEditCat()
    {
        String err;
        
        // Skips the write when no category was loaded.
        if (sCat != null)
        {
            err = sCat.update(this, m_dbHelper);
            if (!TextUtils.isEmpty(err))
                showDBError();
            
            updateListView();
        }
    }
    
    
    private Dialog createAddCategoryDialog()
    {
        Button okBtn, cnclBtn;
        // Declared final so the button listeners below can dismiss it.
        final Dialog dlg = new Dialog(this);
        
        dlg.setContentView(R.layout.add_cat_dialog);
        dlg.setTitle(getString(R.string.addCategory));

        // Kept in a field so the OK listener reads the text typed into this dialog.
        sAddCatTxtView = (EditText)dlg.findViewById(R.id.addCatText);
        
        okBtn = (Button)dlg.findViewById(R.id.addCatOKBtn);
        cnclBtn = (Button)dlg.findViewById(R.id.addCatCancelBtn);
        
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String  catName;
                
                catName = sAddCatTxtView.getText().toString();
                doAddCat(catName);
                dlg.dismiss();
            }

        });
        
        cnclBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
            }
           
        });
        return dlg;
    }
    
    
    private Dialog createModifyCatDialog()
    {
        Button              okBtn, cnclBtn;
        final Dialog        dlg = new Dialog(this);
        
        dlg.setContentView(R.layout.edit_cat);
        dlg.setTitle(getString(R.string.editCategory));

        sEditCatTxtView = (EditText)dlg.findViewById(R.id.editCatNameTextView);
        
        okBtn = (Button)dlg.findViewById(R.id.editCatOKBtn);
        cnclBtn = (Button)dlg.findViewById(R.id.editCatCancelBtn);

        // Prefills the field with the current name so the user edits it rather than retyping it.
        sEditCatTxtView.setText(sCatName);
        
        okBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String  medName;
                medName = sEditCatTxtView.getText().toString();
                // Renames the in-memory sCat; doEditCat then writes it and reloads the list.
                sCat.name = medName;
                doEditCat();
                dlg.dismiss();
            }
            
        });

        cnclBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }

        });

        return dlg;
    }
    
    
    private Dialog createDeleteCatDialog()
    {
        Dialog      rval;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String  msg, title, yesStr,noStr;

        msg = getString(R.string.areYouSure);
        builder.setMessage(msg);

        title = getString(R.string.deletingCat);
        // The selected name is appended to the title, e.g. the deletingCat text followed directly
        // by the category name.
        title += sCatName;
        builder.setTitle(title);
        
        // Not cancelable, so only Yes or No closes it.
        builder.setCancelable(false);

        yesStr = getString(R.string.yes);
        noStr = getString(R.string.no);
        
        builder.setPositiveButton(yesStr, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                deleteCat();
                dialog.dismiss();
            }
        });
        
        builder.setNegativeButton(noStr, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        
        // Returned unshown; onContextItemSelected calls show.
        rval = builder.create();
        return rval;
    }
    
    
    private void updateListView()
    {
        // Rebuilds from a fresh query so the list matches the database after any change.
        List<CategoryEntry> data = CategoryEntry.getAllCategories(m_dbHelper);
        CategoryAdapter adapter = new CategoryAdapter(this, data);
        categoryListView.setAdapter(adapter);

        // Drops the category list held statically by HistoryActivity, since the set of categories
        // may have changed.
        HistoryActivity.sAllCats = null;
    }
    
    
}
