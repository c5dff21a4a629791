/*
 * Edits one Reading note tied to the tracker of the Session passed in the activity's intent:
 * either the reading whose id matches the "note_id" argument, or a new one. onCreate must run
 * before onCreateView, which builds the formatter and views and then calls updateViews to fill
 * them. The date button opens a date picker, its callback opens a time picker, and the time
 * callback clamps the chosen time to the tracker's window. Save copies the text and type into the
 * note, checks the window, stores the note in NoteStore, broadcasts NOTE_UPDATE and finishes the
 * activity with RESULT_OK.
 */
package com.sylania.temptraq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.Reading;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.database.NoteStore;
import com.sylania.views.SegmentedGroup;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NoteEditorFragment extends Fragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Holds the localized medium date-time pattern with seconds removed; it stays null until
     * onCreateView builds it.
     */
    DateTimeFormatter formatter;
    EditText noteText;
    Button dateButton;
    SegmentedGroup noteTypeGroup;
    private Session profile;
    /**
     * Stays null until onCreate finds a matching reading or updateViews creates one; the view
     * listeners rely on it being set by the time they fire.
     */
    Reading note = null;
    /**
     * Holds the time being picked; the pickers edit it, and updateViews resets it from the note's
     * timestamp.
     */
    Calendar calendar;

    /**
     * Creates an empty Reading if none was loaded, and gives a zero timestamp the calendar's time.
     * It re-links the note to the current tracker on every call and pushes the type, text and
     * formatted time into the views. It then syncs the calendar back from the note, so the next
     * picker opens on the note's time.
     */
    private void updateViews() {
        if (note == null)
            note = new Reading();
        if (note.getTimestamp() == 0) {
            note.setTimestamp(calendar.getTimeInMillis());
        }
        note.setPatchId(profile.getTracker().getId());
        note.setPatchUuid(profile.getTracker().getUuid());

        // A type outside 1 to 4 shows the Misc button.
        noteTypeGroup.check(radioIdFromType(note.getType()));
        noteText.setText(note.getText());
        dateButton.setText(formatter.print(note.getTimestamp()));
        calendar.setTimeInMillis(note.getTimestamp());
    }

    private void saveNote(Reading note) {
        NoteStore.requireInstance().save(note);
        NoteStore.requireInstance().getByPatchUuid(profile.getTracker().getUuid());
    }

    private void showRangeError(long start, long end) {
        String message = "please select a date and time between \n" + formatter.print(new Date(start).getTime()) + " and \n" + formatter.print(new Date(end).getTime());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Date and Time Selection");
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * The patch window is getStartedAt to start plus duration, with duration in seconds; for example,
     * start 1000 ms and duration 60 give an end of 61000 ms. A time outside the window is moved to
     * the nearer bound and the note is updated. An error is shown and false is returned.
     */
    private boolean clampToValidRange() {
        // Both range checks compare this captured time, not the adjusted calendar. For example,
        // with a window of 1000 to 61000 ms, a choice of 70000 moves the calendar and note to
        // 61000.
        long chosenTime = calendar.getTime().getTime();
        long start = profile.getTracker().getStartedAt();
        long end = start + (1000 * profile.getTracker().getDurationSeconds());
        boolean ok = true;
        if (chosenTime < start) {
            calendar.setTimeInMillis(start);
            ok = false;
            showRangeError(start, end);
            note.setTimestamp(calendar.getTimeInMillis());
            updateViews();
        }
        if (chosenTime > end) {
            calendar.setTimeInMillis(end);
            ok = false;
            showRangeError(start, end);
            note.setTimestamp(calendar.getTimeInMillis());
            updateViews();
        }
        return ok;
    }

    /**
     * Any id other than the four buttons, including -1 when no button is checked, gives type 1.
     */
    protected int typeFromRadioId(int radioId) {
        int type = 1;
        switch (radioId) {
            case R.id.typeMisc:
                type = 1;
                break;
            case R.id.typePill:
                type = 2;
                break;
            case R.id.typeBath:
                type = 3;
                break;
            case R.id.typeMeal:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * This is the inverse of typeFromRadioId, and any unknown type falls back to the Misc button.
     */
    protected int radioIdFromType(int type) {
        int radioId = R.id.typeMisc;
        switch (type) {
            case 1:
                radioId = R.id.typeMisc;
                break;
            case 2:
                radioId = R.id.typePill;
                break;
            case 3:
                radioId = R.id.typeBath;
                break;
            case 4:
                radioId = R.id.typeMeal;
                break;
        }
        return radioId;
    }

    public void showDatePicker() {
        // The dialog gets this fragment as its listener and target and opens on the current
        // calendar; the chosen date comes back through onDateChanged.
        DialogFragment newFragment = alerts.DatePickerDialog.newInstance(this, calendar);
        newFragment.setTargetFragment(this, 0);
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog);
        newFragment.show(getFragmentManager(), "DialogDatePicker");
    }

    public void showTimePicker() {
        DialogFragment newFragment = alerts.TimePickerDialog.newInstance(this, calendar);
        newFragment.setTargetFragment(this, 0);
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog);
        newFragment.show(getFragmentManager(), "DialogTimePicker");
    }

    public NoteEditorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later tracker lookup goes through this Session, so the hosting activity must be
        // started with the "profile" extra.
        profile = getActivity().getIntent().getParcelableExtra("profile");

        // The fragment must be created with an arguments Bundle. An id of zero or less, or one not
        // found in the session's readings, leaves note null, so updateViews creates a new one.
        if (getArguments().containsKey("note_id")) {
            int id = getArguments().getInt("note_id", -1);
            if (id > 0) {
                for (Reading r : profile.getReadings()) {
                    if (r.getId() == id) {
                        note = r;
                        break;
                    }
                }
            }
        }

        // The calendar starts at the current time, which becomes the timestamp of a new note.
        calendar = GregorianCalendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

        View rootView = inflater.inflate(R.layout.fragment_note_editor, container, false);

        // Dropping ":ss" from the localized pattern hides seconds; for example, "MMM d, y h:mm:ss
        // a" becomes "MMM d, y h:mm a".
        formatter = DateTimeFormat.forPattern(((SimpleDateFormat) sdf).toLocalizedPattern().replace(":ss", ""));

        noteTypeGroup = rootView.findViewById(R.id.notetypes);
        noteTypeGroup.setColors(Color.WHITE, getResources().getColor(R.color.app_background));
        noteTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // updateViews creates the note before it calls check, so note is non-null when
                // this listener fires.
                note.setType(typeFromRadioId(checkedId));
            }
        });

        noteText = rootView.findViewById(R.id.editNote);

        dateButton = rootView.findViewById(R.id.editDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is stored first because updateViews, run after a time is picked,
                // overwrites the EditText from the note.
                note.setText(noteText.getText().toString());
                showDatePicker();
            }
        });

        Button button = rootView.findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel finishes without saving. Type and time changes were already applied to
                // the in-memory note object, which may be one of the session's readings.
                getActivity().finish();
            }

        });

        button = rootView.findViewById(R.id.buttonSave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent result = new Intent();
                    note.setText(noteText.getText().toString());
                    note.setType(typeFromRadioId(noteTypeGroup.getCheckedRadioButtonId()));
                    // If the time is outside the window, it is moved to the nearer bound and
                    // nothing is saved until Save is pressed again.
                    if (clampToValidRange()) {
                        // An id of 0 marks a note that has not been stored yet.
                        if (note.getId() == 0) {
                            Analytics.tagScreen("Note Add");
                        }
                        saveNote(note);
                        Intent update = new Intent("com.sylania.temptraq.NOTE_UPDATE");
                        getActivity().sendBroadcast(update);
                        getActivity().setResult(Activity.RESULT_OK, result);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // Any failure is shown as a toast, and the activity stays open.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // This must come after the view fields are assigned, because it writes into them.
        updateViews();

        return rootView;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The date and time dialogs are chained, so a date choice always leads to a time choice
        // before the note is updated.
        showTimePicker();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // The result is ignored here; either way the calendar now lies within the window, and that
        // time is copied into the note below.
        clampToValidRange();

        note.setTimestamp(calendar.getTimeInMillis());
        updateViews();
    }
}
