/*
 * Builds single-choice and multi-choice lists of people loaded through PersonEntry.getAllPersons
 * and reports the chosen names to a SelectUserCallback. Both factories call init first, which
 * reloads the static name arrays and checks the rows named in the caller's preselection, and only
 * then pass those arrays to the AlertDialog builder. Row taps change the static selection state,
 * and OK converts it to names. Cancel, or OK with nothing chosen in single mode, goes to
 * onSelectUserCancel. The statics are shared, so creating a second dialog from this class replaces
 * the data an open one reads.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;

import java.util.ArrayList;
import java.util.List;

public class SelectUserDialog
{
    static CharSequence[] s_names;
    static ArrayList<String> s_personNameList = new ArrayList<String>();
    static ArrayList<PersonEntry> s_persons = new ArrayList<PersonEntry>();
    /**
     * Check flags indexed like s_personNameList; the multi-choice OK button reads them back.
     */
    static boolean[] s_personSelections;

    /**
     * Chosen row for the single-choice dialog, or -1 for none; init sets it from the preselected
     * name.
     */
    static int selected;


    public static Dialog createSingleSelectDialog(Context ctx,
                                                  DBHelper dbh,
                                                  String selectedUserName,
                                                  final SelectUserCallback cbk)
    {
        // The single name goes into a one-item list so init can look it up like a multi-choice
        // preselection; a name with no matching person leaves selected at -1.
        List<String> selList = new ArrayList<String>();
        selList.add(selectedUserName);
        init(selList, dbh);

        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        String title = ctx.getString(R.string.selectUser);

        bldr.setTitle(title);
        bldr.setSingleChoiceItems(s_names, selected,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Records the tapped row; the callback only hears about it on OK.
                        selected = which;
                    }
                });
        bldr.setPositiveButton(R.string.addMedOK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // OK with no row chosen counts as a cancel.
                if (SelectUserDialog.selected < 0)
                {
                    cbk.onSelectUserCancel();
                    dialog.dismiss();
                    return;
                }
                List<String> pel = new ArrayList<String>();
                // e.g. names [X, Y] with selected 1 give [Y].
                pel.add(s_personNameList.get(SelectUserDialog.selected));
                cbk.onSelectUserOK(pel);
                dialog.dismiss();
            }
        });
        bldr.setNegativeButton(R.string.addMedCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cbk.onSelectUserCancel();
                dialog.dismiss();
            }
        });
        Dialog dlg = bldr.create();

        return dlg;
    }


    public static Dialog createMultipleSelectDialog(Context ctx,
                                                    DBHelper dbh, List<String> selectedUserNames,
                                                    final SelectUserCallback cbk)
    {
        // init calls contains on selectedUserNames for every row, so this list must be non-null
        // whenever any person exists.
        init(selectedUserNames, dbh);

        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        String title = ctx.getString(R.string.selectUser);

        bldr.setTitle(title);
        bldr.setMultiChoiceItems(s_names, s_personSelections,
                new DialogInterface.OnMultiChoiceClickListener()
                {
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked)
                    {
                        selectPerson(which, isChecked);
                    }
                });
        bldr.setPositiveButton(R.string.addMedOK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                List<String> pel = new ArrayList<String>();

                // Iterates over s_persons, which init fills in step with the flags, so the index
                // stays in range; with no checked boxes, an empty list goes to onSelectUserOK.
                for (int ii = 0; ii < s_persons.size(); ii++)
                {
                    if (s_personSelections[ii])
                    {
                        pel.add(s_personNameList.get(ii));
                    }
                }
                cbk.onSelectUserOK(pel);
                dialog.dismiss();
            }
        });
        bldr.setNegativeButton(R.string.addMedCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cbk.onSelectUserCancel();
                dialog.dismiss();
            }
        });

        Dialog dlg = bldr.create();

        return dlg;
    }

    private static void init(List<String> selectedPersons, DBHelper dbh)
    {
        s_personNameList.clear();
        s_persons.clear();
        selected = -1;

        // Rows follow the order getAllPersons returns; each person's name is copied so that all
        // arrays share one index.
        List<PersonEntry> pes = PersonEntry.getAllPersons(dbh);

        for (PersonEntry pe : pes)
        {
            s_persons.add(pe);
            s_personNameList.add(pe.name);
        }

        s_names = s_personNameList.toArray(new String[0]);
        s_personSelections = new boolean[s_personNameList.size()];

        for (int ii = 0; ii < s_personNameList.size(); ii++)
        {
            String medName = s_personNameList.get(ii);

            // Exact name match; with duplicate names every match is checked, and the last matching
            // row becomes selected.
            if (selectedPersons.contains(medName))
            {
                selected = ii;
                s_personSelections[ii] = true;
            }
            else
            {
                s_personSelections[ii] = false;
            }
        }

    }

    private static void selectPerson(int which, boolean isChecked)
    {
        // Stores the new state of the toggled box at its row index.
        s_personSelections[which] = isChecked;
    }
}
