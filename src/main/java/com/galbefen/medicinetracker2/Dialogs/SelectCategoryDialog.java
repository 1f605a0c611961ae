/*
 * Builds single-choice and multi-choice lists of every category read from the database, and
 * reports the chosen category names to a SelectCategoryCallback. Each factory first calls init,
 * which reloads the static name list and resets the selection state, then wires the list and the
 * OK and Cancel buttons to that state. Both dialog kinds share the statics, so creating a second
 * dialog from this class replaces the data an open one reads. Cancel, and OK with nothing chosen
 * in single mode, both reach onSelectCategoryCancel.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.CategoryEntry;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryDialog
{
    /**
     * Row labels handed to the builder; init rebuilds them from s_catNameList, so they have the
     * same order and length.
     */
    static CharSequence[] s_names;
    static ArrayList<String> s_catNameList = new ArrayList<String>();
    static ArrayList<CategoryEntry> s_cats = new ArrayList<CategoryEntry>();
    /**
     * One check flag per row, indexed like s_catNameList; the multi-choice OK button reads it to
     * collect names.
     */
    static boolean[] s_catSelections;

    /**
     * Row index chosen in the single-choice dialog, or -1 when none; init resets it, so a new
     * dialog opens with no row checked.
     */
    static int selected;


    public static Dialog createSingleSelectDialog(Context ctx, DBHelper dbh,
                                                  final SelectCategoryCallback cbk)
    {
        // init must run before the builder reads s_names, because each call replaces the arrays.
        init(dbh);

        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        String title = ctx.getString(R.string.selectUser);

        bldr.setTitle(title);
        bldr.setSingleChoiceItems(s_names, selected,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Tapping a row only records its index; the choice is reported when OK is
                        // pressed.
                        selected = which;
                    }
                });
        bldr.setPositiveButton(R.string.addMedOK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // OK with no row chosen counts as a cancel.
                if (SelectCategoryDialog.selected < 0)
                {
                    cbk.onSelectCategoryCancel();
                    dialog.dismiss();
                    return;
                }
                List<String> catNames = new ArrayList<String>();
                // Takes the name at the chosen row, e.g. rows [X, Y] with selected 1 give [Y].
                catNames.add(s_catNameList.get(SelectCategoryDialog.selected));
                cbk.onSelectCategoryOK(catNames);
                dialog.dismiss();
            }
        });
        bldr.setNegativeButton(R.string.addMedCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cbk.onSelectCategoryCancel();
                dialog.dismiss();
            }
        });
        Dialog dlg = bldr.create();
        return dlg;
    }


    public static Dialog createMultipleSelectDialog(Context ctx, DBHelper dbh,
                                                    final SelectCategoryCallback cbk)
    {
        init(dbh);

        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        String title = ctx.getString(R.string.selectUser);

        bldr.setTitle(title);
        bldr.setMultiChoiceItems(s_names, s_catSelections,
                new DialogInterface.OnMultiChoiceClickListener()
                {
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked)
                    {
                        selectCategory(which, isChecked);
                    }
                });
        bldr.setPositiveButton(R.string.addMedOK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                List<String> catNames = new ArrayList<String>();

                // Walks the flags in row order, so flags [true, false, true] over names [A, B, C]
                // yield [A, C]; with no box checked, an empty list still goes to
                // onSelectCategoryOK rather than the cancel callback.
                for (int ii = 0; ii < SelectCategoryDialog.s_cats.size(); ii++)
                {
                    if (SelectCategoryDialog.s_catSelections[ii])
                    {
                        catNames.add(SelectCategoryDialog.s_catNameList.get(ii));
                    }
                }
                cbk.onSelectCategoryOK(catNames);
                dialog.dismiss();
            }
        });
        bldr.setNegativeButton(R.string.addMedCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cbk.onSelectCategoryCancel();
                dialog.dismiss();
            }
        });
        Dialog dlg = bldr.create();

        return dlg;
    }

    private static void init(DBHelper dbh)
    {
        s_catNameList.clear();
        s_cats.clear();
        selected = -1;

        // Rows follow the order in which getAllCategories returns entries; an empty result gives
        // zero-length arrays and an empty list.
        List<CategoryEntry> meds = CategoryEntry.getAllCategories(dbh);

        for (CategoryEntry me : meds)
        {
            s_cats.add(me);
            s_catNameList.add(me.name);
        }

        s_names = s_catNameList.toArray(new String[0]);
        s_catSelections = new boolean[s_catNameList.size()];

        // Every category starts unchecked, since this class takes no preselection.
        for (int ii = 0; ii < s_catNameList.size(); ii++)
        {
            s_catSelections[ii] = false;
        }
    }

    private static void selectCategory(int which, boolean isChecked)
    {
        // which is the row index from the list, so it falls within the array built by init.
        s_catSelections[which] = isChecked;
    }
}
