/*
 * Holds the shared data and the wiring for the dialog chains that record doses and notes from
 * TrackMain. setupStates must run first: it creates the dose queue and every dialog state, then
 * links them with events, guards and actions into two chains. The dose chain runs through meds,
 * quantities, person, note, date and time; the note chain runs through text, person, date and
 * time. The states and the static helpers share the static fields: initAddDose fills the med
 * arrays, updateMedList queues history rows for the ticked meds, the setters fill them in, and
 * addDoses or addNote write them out and reset them.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galbefen.medicinetracker2.DBHelper;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;
import com.galbefen.support.statemachine.Action;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.Guard;
import com.galbefen.support.statemachine.State;
import com.galbefen.support.statemachine.StateMachine;
import com.galbefen.support.statemachine.Transition;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TrackMainDialogData {

    //============== BEGIN ADD DOSE DATA ================
    static public final com.galbefen.support.statemachine.Event OnOK = new com.galbefen.support.statemachine.Event("onOK");
    static public final com.galbefen.support.statemachine.Event OnCancel = new com.galbefen.support.statemachine.Event("onCancel");
    static public final com.galbefen.support.statemachine.Event OnFocusChange = new com.galbefen.support.statemachine.Event("onFocusChange");
    static public final com.galbefen.support.statemachine.Event OnStartAddDose = new com.galbefen.support.statemachine.Event("onStartAddDose");
    static public final com.galbefen.support.statemachine.Event OnStartAddNote = new com.galbefen.support.statemachine.Event("onStartAddNote");

    /**
     * Each state is created in setupStates and is null until then.
     */
    static public State TrackMainDefaultState;
    static public State AddDoseUser;
    static public State AddDoseSelectMeds;
    static public State AddDoseQuantity;
    static public State AddDoseNote;
    static public State AddDoseDate;
    static public State AddDoseTime;

    static public State AddNoteString;
    static public State AddNoteUser;
    static public State AddNoteDate;
    static public State AddNoteTime;


    /**
     * Parallel arrays indexed like TrackMain.sMedList and rebuilt by initAddDose; updateMedList
     * reads sMedFinalSelections to learn which meds were ticked.
     */
    static public boolean [] sMedInitialSelections;
    static public boolean [] sMedFinalSelections;
    static public CharSequence [] sMedNames;
    static public CharSequence [] sSelectedMedNames;
    static public Float [] sMedDefaultQuantities;

    /**
     * Queue of meds chosen for the current dose, each paired with the history row being built for
     * it; created in setupStates and emptied by initAddDose and addDoses.
     */
    static protected List<InternalUse> sDoseMedUseList;
    /**
     * Created once in setupStates; the helpers here never reset it.
     */
    static public GregorianCalendar sAddTime;
    /**
     * Note text shared by both chains; addDoses and addNote set it back to null after writing, so
     * a note never carries over to the next entry.
     */
    static public String sNoteText;
    static public String sNotePerson;

    /**
     * Read once, when the class is loaded.
     */
    static public int osVersion =  android.os.Build.VERSION.SDK_INT;

    /**
     * Pairs a med with the HistoryEntry that will be written for it.
     */
    protected static class InternalUse {
        public MedEntry m_med;
        public HistoryEntry m_hist;
        public PersonEntry m_person;

        public InternalUse(){
            m_med = null;
            m_hist = null;
            m_person = null;
        }
    };

    /**
     * Needs setupStates to have run, since it clears sDoseMedUseList. It reloads
     * TrackMain.sMedList and sizes the four arrays to it, so the same index refers to the same med
     * in every array; each med starts unticked and takes its default quantity from its MedEntry.
     */
    static public void initAddDose(DBHelper dbh) {

        sDoseMedUseList.clear();
        TrackMain.sMedList = MedEntry.getAllMeds(dbh, true);

        // Don't forget to initialize the selections!
        sMedInitialSelections = new boolean[TrackMain.sMedList.size()];
        sMedFinalSelections = new boolean[TrackMain.sMedList.size()];
        sMedNames = new CharSequence[TrackMain.sMedList.size()];
        sMedDefaultQuantities = new Float[TrackMain.sMedList.size()];

        int item = 0;
        for (MedEntry m : TrackMain.sMedList) {
            sMedNames[item] = m.name;
            sMedInitialSelections[item] = false;
            sMedFinalSelections[item] = false;
            sMedDefaultQuantities[item] = m.defaultQuantity;
            item++;
        }
    }


    /**
     * Walks sMedList and sMedFinalSelections with one shared index and queues a fresh HistoryEntry
     * holding only the med id for each ticked med. It appends without clearing, so it relies on
     * initAddDose having emptied the queue first. Example: meds A, B, C with selections true,
     * false, true queue A, then C.
     */
    static public void updateMedList() {

        int item = 0;
        for (MedEntry m : TrackMain.sMedList) {
            if (sMedFinalSelections[item]) {
                InternalUse iuse = new InternalUse();
                iuse.m_med = m;
                HistoryEntry hist = new HistoryEntry();
                hist.medID = m.id;
                iuse.m_hist = hist;
                sDoseMedUseList.add(iuse);
            }
            item++;
        }
    }

    /**
     * Looks the person up once and copies the name and id into every queued row, so it must run
     * after updateMedList; rows queued later get no person.
     */
    static public void setDosePerson(String name) {

        Log.i("TMDialogData", "Setting user to " + name);
        PersonEntry pe = PersonEntry.getPerson(MedTrackerApp.s_dbHelper, name);
        for (InternalUse iu: sDoseMedUseList) {
            iu.m_hist.userName = name;
            iu.m_hist.usrID = pe.id;
        }
    }

    static public void setNotePerson(String name) {
       sNotePerson = name;
    }

    /**
     * Every queued row gets the same date and, if the note is non-empty, the same note, and its
     * med name is copied from the paired MedEntry. Clearing the note and the queue afterwards
     * keeps them out of the next dose.
     */
    static public void addDoses(Context ctx, DBHelper dbh, Date theDate) {

        for (InternalUse iuse: sDoseMedUseList) {
            HistoryEntry du = iuse.m_hist;
            du.date = theDate;
            du.medName = iuse.m_med.name;
            if (!TextUtils.isEmpty(sNoteText)) {
                du.doseNote = sNoteText;
            }
            HistoryEntry.add(ctx, dbh, du);
        }
        sNoteText = null;

        sDoseMedUseList.clear();
    }

    static public void setNoteText(String note) {
        sNoteText = note;
    }

    /**
     * Writes one history row tied to no med, with medID set to -1, carrying only the current note
     * text and person.
     */
    static public void addNote(Context ctx, DBHelper dbh, Date theDate) {
        HistoryEntry du = new HistoryEntry();
        du.medID = -1;
        du.date = theDate;
        du.doseNote = sNoteText;
        du.userName = sNotePerson;
        HistoryEntry.add(ctx, dbh, du);
        sNoteText = null;
    }

    static public void setupStates(final TrackMain tm, StateMachine sm) {

        // Both must exist before any action or guard below runs, because initAddDose and
        // getNextMed use the queue.
        sDoseMedUseList = new ArrayList<InternalUse>();
        sAddTime = new GregorianCalendar();

        try {
            // The state constructors may throw NoSuchMethodException; if one does, the catch below
            // logs it, and the states and transitions after that point are not set up.
            TrackMainDefaultState = new TrackMainDefaultState(tm, sm);
            AddDoseSelectMeds = new AddDoseSelectMeds(tm, sm);
            AddDoseUser = new AddDoseUser(tm, sm);
            AddDoseQuantity = new AddDoseQuantity(tm, sm);
            AddDoseNote = new AddDoseNote(tm, sm);
            AddDoseDate = new AddDoseDate(tm, sm);
            AddDoseTime = new AddDoseTime(tm, sm);
            AddNoteString = new AddNoteString(tm, sm);
            AddNoteUser = new AddNoteUser(tm, sm);
            AddNoteDate = new AddNoteDate(tm, sm);
            AddNoteTime = new AddNoteTime(tm, sm);
            sm.setState(TrackMainDefaultState);

            // Guards
            Guard validMedsLeftForADQ = new Guard() {
                public boolean eval(State s, Event e) {
                    boolean ret = false;
                    // getNextMed() already skips meds without a dose type
                    MedEntry med = TrackMainDialogState.getNextMed();
                    while (med != null) {
                        if (med.doseType >= 0) {
                            ret = true;
                            break;
                        }
                    }
                    return ret;
                }
            };

            // With zero persons neither person guard holds, which leaves only the unguarded OK
            // transition at the end of each chain to match.
            Guard multipleUsersInDB = new Guard() {
                public boolean eval(State s, Event e) {
                    return (PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) > 1);
                }
            };

            Guard singleUserInDB = new Guard() {
                public boolean eval(State s, Event e) {
                    return (PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) == 1);
                }
            };

            // Actions
            Action updateMedListAndSetSinglePerson = new Action() {
                @Override
                public void exec(State currState, Event e) {
                    // The med list is already queued. The single-user guard has just seen exactly
                    // one person, so index 0 is that person, for the doses or for the note.
                    PersonEntry pe = PersonEntry.getAllPersons(MedTrackerApp.s_dbHelper).get(0);
                    // In the note chain, initAddDose has just emptied the dose queue, so this call
                    // changes no rows and only setNotePerson matters.
                    setDosePerson(pe.name);
                    setNotePerson(pe.name);
                }
            };

            Action setADQDialogDown = new Action() {
                @Override
                public void exec(State currState, Event e) {

                    // The cast holds because this action is attached only to AddDoseQuantity's own
                    // OK transition.
                    AddDoseQuantity adq = ((AddDoseQuantity) currState);

                    adq.setDialogDown();
                }
            };

            // Runs on both start events, so starting a note also reloads the med arrays and
            // empties the dose queue.
            Action init = new Action() {
                public void exec(State currState, Event e) {
                    initAddDose(MedTrackerApp.s_dbHelper);
                }
            };

            Action noAddDoseToast = new Action() {
                public void exec(State currState, Event e) {
                    Toast.makeText(tm, R.string.add_dose_abandoned, Toast.LENGTH_LONG).show();
                }
            };

            Action noAddNoteToast = new Action() {
                public void exec(State currState, Event e) {
                    Toast.makeText(tm, R.string.add_note_abandoned, Toast.LENGTH_LONG).show();
                }
            };

            // Shared transitions back to the default state; the two cancel transitions also show a
            // toast saying the entry was abandoned.
            Transition toDefault = new Transition(null, null, TrackMainDefaultState);
            Transition cancelAddDose = new Transition(null, noAddDoseToast, TrackMainDefaultState);
            Transition cancelAddNote = new Transition(null, noAddNoteToast, TrackMainDefaultState);

            TrackMainDefaultState
                    .addTransition(OnStartAddDose, null, init, AddDoseSelectMeds)
                    .addTransition(OnStartAddNote, null, init, AddNoteString);

            // AddDoseSelectMeds queues the picked meds before OK, so the guards see them.
            AddDoseSelectMeds
                    .addTransition(OnOK, validMedsLeftForADQ, null, AddDoseQuantity)
                    .addTransition(OnOK, multipleUsersInDB, null, AddDoseUser)
                    .addTransition(OnOK, singleUserInDB, updateMedListAndSetSinglePerson, AddDoseNote)
                    .addTransition(OnOK, null, null, AddDoseNote)
                    .addTransition(OnCancel, cancelAddDose)
            ;

            // The OK self-transition re-enters this state once for each remaining med with a dose
            // type, calling setDialogDown each time. When the guard fails, OK branches to the
            // person or note step just as it does from AddDoseSelectMeds.
            AddDoseQuantity
                    .addTransition(OnOK, validMedsLeftForADQ, setADQDialogDown, AddDoseQuantity)
                    .addTransition(OnOK, multipleUsersInDB, null, AddDoseUser)
                    .addTransition(OnOK, singleUserInDB, updateMedListAndSetSinglePerson, AddDoseNote)
                    .addTransition(OnOK, null, null, AddDoseNote)
                    .addTransition(OnCancel, cancelAddDose)
            ;

            // Reached only when more than one person exists, so the user picks a person here; OK
            // then goes on to the note step.
            AddDoseUser
                    .addTransition(OnOK, null, null, AddDoseNote)
                    .addTransition(OnCancel, cancelAddDose);

            AddDoseNote
                    .addTransition(OnOK, null, null, AddDoseDate)
                    .addTransition(OnCancel, cancelAddDose);

            AddDoseDate
                    .addTransition(OnOK, null, null, AddDoseTime)
                    .addTransition(OnCancel, cancelAddDose);

            // OK returns to the default state with no action of its own.
            AddDoseTime
                    .addTransition(OnOK, toDefault)
                    .addTransition(OnCancel, cancelAddDose);

            // Uses the same person branching as the dose chain but has no quantity step.
            AddNoteString
                    .addTransition(OnOK, multipleUsersInDB, null, AddNoteUser)
                    .addTransition(OnOK, singleUserInDB, updateMedListAndSetSinglePerson, AddNoteDate)
                    .addTransition(OnOK, null, null, AddNoteDate)
                    .addTransition(OnCancel, cancelAddNote);

            AddNoteUser
                    .addTransition(OnOK, null, null, AddNoteDate)
                    .addTransition(OnCancel, cancelAddNote);

            AddNoteDate
                    .addTransition(OnOK, null, null, AddNoteTime)
                    .addTransition(OnCancel, cancelAddNote);

            AddNoteTime
                    .addTransition(OnOK, toDefault)
                    .addTransition(OnCancel, cancelAddNote)
            ;

        } catch (java.lang.SecurityException se) {
            Log.e("DialogData", se.getMessage());
            se.printStackTrace();
         } catch (java.lang.NoSuchMethodException nsme) {
            Log.e("DialogData", nsme.getMessage());
            nsme.printStackTrace();
        }
    }

}
