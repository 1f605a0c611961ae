/*
 * Builds single-choice and multi-choice lists of medicines loaded through MedEntry.getAllMeds and
 * passes the chosen medicine names to a SelectMedicineCallback. Each factory calls init before the
 * builder is given the arrays; init reloads the static lists and marks rows whose names appear in
 * the caller's preselection. Taps update the static state, and OK turns it into a list of names.
 * Cancel, or OK in single mode with no row chosen, calls onSelectMedicineCancel. Because the state
 * is static, a dialog created earlier reads the lists of any later one.
 */
package com.galbefen.medicinetracker2.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;

import java.util.ArrayList;
import java.util.List;

public class SelectMedicineDialog
{
    static CharSequence[] s_names;
    static ArrayList<String> s_medNameList = new ArrayList<String>();
    static ArrayList<MedEntry> s_meds = new ArrayList<MedEntry>();
    /**
     * One check flag per row, indexed like s_medNameList and s_names.
     */
    static boolean[] s_medSelections;

    /**
     * Chosen row in single-choice mode, or -1; init sets it from the preselected name.
     */
    static int selected;


    public static Dialog createSingleSelectDialog(Context ctx, DBHelper dbh,
                                                  String selectedMedName,
                                                  final SelectMedicineCallback cbk)
    {
        // Wraps the one preselected name in a list so init can handle both modes the same way; a
        // name not in the database leaves selected at -1.
        List<String> selList = new ArrayList<String>();
        selList.add(selectedMedName);
        init(selList, dbh);

        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        String title = ctx.getString(R.string.selectUser);

        bldr.setTitle(title);
        // The dialog opens with the row init found for the preselected name already checked.
        bldr.setSingleChoiceItems(s_names, selected,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only records the row; nothing is reported until OK.
                        selected = which;
                    }
                });
        bldr.setPositiveButton(R.string.addMedOK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // OK with no row chosen counts as a cancel.
                if (SelectMedicineDialog.selected < 0)
                {
                    cbk.onSelectMedicineCancel();
                    dialog.dismiss();
                    return;
                }
                List<String> medNames = new ArrayList<String>();
                // e.g. names [A, B] with selected 0 give [A].
                medNames.add(s_medNameList.get(SelectMedicineDialog.selected));
                cbk.onSelectMedicineOK(medNames);
                dialog.dismiss();
            }
        });
        bldr.setNegativeButton(R.string.addMedCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cbk.onSelectMedicineCancel();
                dialog.dismiss();
            }
        });
        Dialog dlg = bldr.create();
        return dlg;
    }


    public static Dialog createMultipleSelectDialog(Context ctx,
                                                    DBHelper dbh, List<String> selectedMedNames,
                                                    final SelectMedicineCallback cbk)
    {
        // A null selectedMedNames is accepted here, and init then leaves every row unchecked.
        init(selectedMedNames, dbh);

        AlertDialog.Builder bldr = new AlertDialog.Builder(ctx);
        String title = ctx.getString(R.string.selectUser);

        bldr.setTitle(title);
        bldr.setMultiChoiceItems(s_names, s_medSelections,
                new DialogInterface.OnMultiChoiceClickListener()
                {
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked)
                    {
                        selectMed(which, isChecked);
                    }
                });
        bldr.setPositiveButton(R.string.addMedOK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                List<String> medNames = new ArrayList<String>();

                // Collects names in row order; with no box checked, an empty list still goes to
                // onSelectMedicineOK rather than the cancel callback.
                for (int ii = 0; ii < s_medNameList.size(); ii++)
                {
                    if (s_medSelections[ii])
                    {
                        medNames.add(s_medNameList.get(ii));
                    }
                }

                cbk.onSelectMedicineOK(medNames);
                dialog.dismiss();
            }
        });
        bldr.setNegativeButton(R.string.addMedCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cbk.onSelectMedicineCancel();
                dialog.dismiss();
            }
        });
        Dialog dlg = bldr.create();

        return dlg;
    }

    private static void init(List<String> selectedMeds, DBHelper dbh)
    {
        s_medNameList.clear();
        s_meds.clear();
        selected = -1;

        // Row order is the order getAllMeds returns; names are copied into s_medNameList, so
        // indexes line up with s_names and s_medSelections.
        List<MedEntry> meds = MedEntry.getAllMeds(dbh, true);

        for (MedEntry me : meds)
        {
            s_meds.add(me);
            s_medNameList.add(me.name);
        }

        s_names = s_medNameList.toArray(new String[0]);
        // A new boolean array starts all false, which is the state kept when selectedMeds is null.
        s_medSelections = new boolean[s_medNameList.size()];

        if (selectedMeds != null)
        {
            for (int ii = 0; ii < s_medNameList.size(); ii++)
            {
                String medName = s_medNameList.get(ii);

                // Matching is by exact name through List.contains. If several rows match, selected
                // keeps the last index, e.g. names [A, B, A] with preselection [A] give flags
                // [true, false, true] and selected 2.
                if (selectedMeds.contains(medName))
                {
                    selected = ii;
                    s_medSelections[ii] = true;
                }
                else
                {
                    s_medSelections[ii] = false;
                }
            }
        }
    }

    private static void selectMed(int which, boolean isChecked)
    {
        // Keeps the flag array in step with the check box the user toggled.
        s_medSelections[which] = isChecked;
    }
}
