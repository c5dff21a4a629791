/*
 * Robolectric tests for a profile's history list, notes, graph and CSV export. Every test uses one
 * saved profile with four readings stored at minutes 1 to 4 after its tracker start. setUp resets
 * the singletons and stores these readings. detailThen opens the profile detail screen from the
 * list and presses one of its buttons, and next builds whatever screen another screen last
 * started. writeNote drives the note editor through its type buttons, text field, date and time
 * picker dialogs and Save, the same path a user takes. Expected times are computed from start, so
 * the tests hold whatever clock time the profile began at.
 */
package com.sylania.temptraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.sylania.temptraq.consumer.ProfileDetailActivity;
import com.sylania.temptraq.core.CsvExporter;
import com.sylania.temptraq.core.Reading;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.database.NoteStore;
import com.sylania.temptraq.database.PatchDao;

import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HistoryNotesJobsTest {
    /**
     * One minute in milliseconds, used to place readings and notes relative to start.
     */
    private static final long MINUTE = 60 * 1000L;
    /**
     * Saved in setUp; its tracker supplies the start time and the UUID that readings and notes are
     * stored under.
     */
    private Session profile;
    /**
     * Tracker start in milliseconds; every expected time is start plus whole or half minutes.
     */
    private long start;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // The id 0x00ABCD given here appears as 00ABCD in the export file name and CSV rows.
        profile = TestSupport.saveProfile("Alice", 38.5, 0x00ABCD, 37.0);
        start = profile.getTracker().getStartedAt();
        // minutes 1..4: cool, normal, high, alert once calibrated (+0.56)
        List<TempReading> readings = new ArrayList<>();
        // With the 0.56 offset these become 34.56, 37.56, 38.26 and 39.56 C.
        double[] temps = {34.0, 37.0, 37.7, 39.0};
        for (int i = 0; i < temps.length; i++) {
            // Only the temperature and the minute index i + 1 vary; the other arguments stay zero.
            readings.add(new TempReading(0, temps[i], 0, i + 1, 0, (byte) 0));
        }
        // Stored directly under the tracker's UUID, so the screens read them without any device.
        PatchDao.getInstance().saveMeasurements(profile.getTracker().getUuid(), readings);
    }

    /** The list's row tapped, the detail screen built from the intent, then one of its buttons. */
    private Activity detailThen(int button) {
        Activity list = TestSupport.launch().get();
        ListView rows = list.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        // Clicks the only profile row, which starts the detail screen whose intent next then
        // reads.
        shadowOf(rows).performItemClick(0);
        Activity detail = next(list, ProfileDetailActivity.class);
        detail.findViewById(button).performClick();
        return detail;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class is checked before building, so a button wired to the wrong screen fails
        // here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        // Each row becomes time, temperature and colour, the colour as the hex ARGB of the
        // temperature text; an opaque colour gives eight hex digits starting with ff.
        for (int i = 1; i < list.getChildCount(); i++) {    // 0: the header
            TextView temp = list.getChildAt(i).findViewById(R.id.temp);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.timeStamp)).getText() + " "
                    + temp.getText() + " " + Integer.toHexString(temp.getCurrentTextColor()));
        }
        return rows;
    }

    private String time(int minute) {
        // Printed in the default time zone in the row's own pattern; for example time(1) is start
        // plus 60000 ms.
        return DateTimeFormat.forPattern("MM/dd/yy hh:mm a").print(start + minute * MINUTE);
    }

    private int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /** In the note editor: a type, a text, a date and a time picked in the pickers, then Save. */
    private static void writeNote(Activity editor, int type, String text, long time) {
        // Only year, month, day, hour and minute are entered, so the seconds and milliseconds of
        // time never reach the editor.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        editor.findViewById(type).performClick();
        ((EditText) editor.findViewById(R.id.editNote)).setText(text);
        editor.findViewById(R.id.editDate).performClick();
        // The picker is a DialogFragment added by a transaction; idling the looper commits it so
        // findFragmentByTag finds it.
        ShadowLooper.idleMainLooper();
        // Calendar and DatePicker both count months from 0, so the values pass through unchanged.
        DialogFragment picker = (DialogFragment) editor.getFragmentManager().findFragmentByTag("DialogDatePicker");
        ((DatePicker) picker.getDialog().findViewById(R.id.dlgDatePicker))
                .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // Done on the date dialog opens the time dialog, which is looked up after another idle.
        picker.getDialog().findViewById(R.id.dlgPickerBtnDone).performClick();
        ShadowLooper.idleMainLooper();
        picker = (DialogFragment) editor.getFragmentManager().findFragmentByTag("DialogTimePicker");
        TimePicker clock = picker.getDialog().findViewById(R.id.dlgTimePicker);
        clock.setHour(at.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(at.get(Calendar.MINUTE));
        picker.getDialog().findViewById(R.id.dlgPickerBtnDone).performClick();
        ShadowLooper.idleMainLooper();
        // Save comes last, and the idle lets the editor's posted work finish before callers check
        // that it is finishing.
        editor.findViewById(R.id.buttonSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void historyShowsReadingsPerMinuteInDisplayUnitByBandAndSortReverses() {
        MeasurementListActivity history = next(detailThen(R.id.viewHistoryButton), MeasurementListActivity.class);
        ListView list = ((MeasurementListFragment) history.getFragmentManager()
                .findFragmentById(R.id.measurement_list)).getListView();
        List<String> expected = new ArrayList<>();
        // Worked example: 34.0 plus 0.56 is 34.56 C; times 1.8 plus 32 that gives 94.208, shown as
        // 94.2°F. Likewise 37.56 C gives 99.6°F.
        String[] temps = {"94.2°F", "99.6°F", "100.9°F", "103.2°F"};
        int[] colors = {R.color.color_cool, R.color.color_normal, R.color.color_high, R.color.color_alert};
        for (int i = 0; i < 4; i++) {
            expected.add(time(i + 1) + " " + temps[i] + " " + Integer.toHexString(color(colors[i])));
        }
        assertEquals(expected, rows(list));

        // The sort item reverses the list, so the same rows are expected back to front.
        shadowOf(history).clickMenuItem(R.id.action_sort);
        Collections.reverse(expected);
        assertEquals(expected, rows(list));
    }

    @Test
    public void exportWritesTheCsvInTimeOrderAndSharesItThroughTheFileProvider() throws Exception {
        // A note half a minute after the minute-2 reading, with double quotes in its text to test
        // CSV escaping.
        Reading note = new Reading();
        note.setPatchUuid(profile.getTracker().getUuid());
        note.setType(3);
        note.setText("\"warm\" bath");
        note.setTimestamp(start + 2 * MINUTE + 30000);
        NoteStore.requireInstance().save(note);
        MeasurementListActivity history = next(detailThen(R.id.viewHistoryButton), MeasurementListActivity.class);

        shadowOf(history).clickMenuItem(R.id.action_export);
        Intent send = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share URI uses the file provider's exports path and a name of profile name, dash and
        // patch id, with spaces encoded as %20.
        assertEquals("content://com.sylania.temptraq.fileprovider/exports/Alice%20-%2000ABCD.csv", uri.toString());
        List<String> lines = Files.readAllLines(new File(history.getExternalCacheDir(), "Alice - 00ABCD.csv").toPath());
        assertEquals("\"Start Time\",\"Name\",\"Patch ID\",\"Time\",\"Temperature (°F)\",\"Note Type\",\"Note\"", lines.get(0));
        // Six lines: the header, four readings and the one note.
        assertEquals(6, lines.size());
        // A reading line has a temperature and an empty note type and note.
        assertTrue(lines.get(2).endsWith("\"99.6\",\"\",\"\","));
        // The note line has an empty temperature and type 3 shown as Bath, and its quotes are
        // doubled as CSV requires.
        assertTrue(lines.get(3).endsWith("\"\",\"Bath\",\"\"\"warm\"\" bath\","));
        assertTrue(lines.get(4).startsWith("\"" + new Date(start) + "\",\"Alice\",\"00ABCD\",\"" + new Date(start + 3 * MINUTE)));
    }

    @Test
    public void notesOfEachTypeAreAddedEditedListedAndDrawnOnTheGraph() {
        Activity detail = detailThen(R.id.viewNotesButton);
        NoteListActivity notes = next(detail, NoteListActivity.class);
        int[] types = {R.id.typeMisc, R.id.typePill, R.id.typeBath, R.id.typeMeal};
        for (int i = 0; i < types.length; i++) {
            shadowOf(notes).clickMenuItem(R.id.action_add);
            Activity editor = next(notes, NoteEditorActivity.class);
            // Types 1 to 4 are added in button order at minutes 10, 12, 14 and 16.
            writeNote(editor, types[i], "note " + i, start + (10 + 2 * i) * MINUTE);
            assertTrue(editor.isFinishing());
        }
        ListView list = notes.findViewById(R.id.note_list);
        shadowOf(list).populateItems();
        // Row 1 is the note at minute 12; it is reopened and changed to a meal at minute 30.
        shadowOf(list).performItemClick(1);
        writeNote(next(notes, NoteEditorActivity.class), R.id.typeMeal, "edited", start + 30 * MINUTE);

        List<Reading> stored = NoteStore.requireInstance().getByPatchUuid(profile.getTracker().getUuid());
        List<String> seen = new ArrayList<>();
        // Seeded with 0.0 because the graph's notes series also holds a point at x 0.
        Set<Double> minutes = new TreeSet<>(Collections.singleton(0.0));
        for (Reading note : stored) {
            // Type, text and minute of each stored note; the minute is the difference of the two
            // whole-minute counts since the epoch.
            seen.add(note.getType() + " " + note.getText() + " " + (note.getTimestamp() / MINUTE - start / MINUTE));
            minutes.add((double) ((note.getTimestamp() - start) / MINUTE));
        }
        // The minute-12 pill note is gone and four notes remain, so the edit replaced it rather
        // than adding a fifth.
        assertEquals("[1 note 0 10, 3 note 2 14, 4 note 3 16, 4 edited 30]", seen.toString());
        assertEquals(4, list.getAdapter().getCount());
        // The graph is a child fragment of the detail fragment tagged PROFILE_DETAIL.
        MeasurementGraphFragment graph = (MeasurementGraphFragment) detail.getFragmentManager()
                .findFragmentByTag("PROFILE_DETAIL").getChildFragmentManager().findFragmentById(R.id.chartFragment);
        Set<Double> drawn = new TreeSet<>();
        for (int i = 0; i < graph.notesSeries.getItemCount(); i++) {
            drawn.add(graph.notesSeries.getX(i));    // (0, 0), then a point at each note's minute
        }
        assertEquals(minutes, drawn);
    }

    @Test
    public void aNoteTimeBeforeThePatchStartIsClampedToIt() {
        // A note_id of 0 opens the editor for a new note on this profile.
        Intent intent = new Intent().putExtra("profile", profile).putExtra("note_id", 0);
        Activity editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
        writeNote(editor, R.id.typeMisc, "early", start - 120 * MINUTE);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());    // the range message
        // The stored time equals start exactly, even though a time 120 minutes earlier was picked.
        assertEquals(start, NoteStore.requireInstance().getByPatchUuid(profile.getTracker().getUuid()).get(0).getTimestamp());
    }

    @Test
    public void pickersTurnedWithTheScreenStillSetTheNoteTime() {
        Intent intent = new Intent().putExtra("profile", profile).putExtra("note_id", 0);
        ActivityController<NoteEditorActivity> editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup();
        // The time picker follows the date picker's Done, so each loop pass handles the dialog
        // open at that moment.
        editor.get().findViewById(R.id.editDate).performClick();
        ShadowLooper.idleMainLooper();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(start + 20 * MINUTE);
        for (String tag : new String[]{"DialogDatePicker", "DialogTimePicker"}) {
            editor.recreate();   // a rotation while the picker is open
            // Looked up again on the new instance, since the old dialog belonged to the destroyed
            // one.
            Dialog picker = ((DialogFragment) editor.get().getFragmentManager().findFragmentByTag(tag)).getDialog();
            if (tag.equals("DialogDatePicker")) {
                ((DatePicker) picker.findViewById(R.id.dlgDatePicker))
                        .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
            } else {
                ((TimePicker) picker.findViewById(R.id.dlgTimePicker)).setHour(at.get(Calendar.HOUR_OF_DAY));
                ((TimePicker) picker.findViewById(R.id.dlgTimePicker)).setMinute(at.get(Calendar.MINUTE));
            }
            picker.findViewById(R.id.dlgPickerBtnDone).performClick();
            ShadowLooper.idleMainLooper();
        }
        editor.get().findViewById(R.id.buttonSave).performClick();
        long saved = NoteStore.requireInstance().getByPatchUuid(profile.getTracker().getUuid()).get(0).getTimestamp();
        // Twenty whole minutes after start, so values set after both recreations still reach the
        // saved note.
        assertEquals(20, saved / MINUTE - start / MINUTE);
    }

    @Test
    public void csvRowsFollowTimeNotNoteIdAndAReadingPrecedesANoteOfItsMinute() throws Exception {
        // Saved in an order unlike their time order: minute 3.5, then start, then minute 2.
        long[] times = {start + 3 * MINUTE + 30000, start, start + 2 * MINUTE};
        for (int i = 0; i < times.length; i++) {
            Reading note = new Reading();
            note.setPatchUuid(profile.getTracker().getUuid());
            note.setType(new int[]{4, 1, 2}[i]);
            note.setTimestamp(times[i]);
            NoteStore.requireInstance().save(note);
        }
        // A bare activity serves as context, and the export is called directly instead of through
        // the menu.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CsvExporter.exportAndShare(activity, profile);
        List<String> kinds = new ArrayList<>();
        for (String line : Files.readAllLines(new File(activity.getExternalCacheDir(), "Alice - 00ABCD.csv").toPath())) {
            // Field 5 after splitting on the quote-comma-quote separator is the note type, which
            // is empty on reading lines.
            kinds.add(line.split("\",\"")[5]);
        }
        // Expected order: Misc at start, the readings at minutes 1 and 2, the Medication note
        // after the reading of its minute, the minute-3 reading, Meal at 3.5, and the minute-4
        // reading.
        assertEquals("[Note Type, Misc, , , Medication, , Meal, ]", kinds.toString());
    }

    @Test
    public void noteTypesMapToTheirButtonsAndUnknownOnesToMisc() {
        // Built without being attached, since only the two mapping methods are called.
        NoteEditorFragment editor = new NoteEditorFragment();
        int[] buttons = {R.id.typeMisc, R.id.typePill, R.id.typeBath, R.id.typeMeal};
        for (int type = 1; type <= 4; type++) {
            assertEquals(buttons[type - 1], editor.radioIdFromType(type));
            assertEquals(type, editor.typeFromRadioId(buttons[type - 1]));
        }
        // An unknown type such as 7 and a missing button id both fall back to Misc, type 1.
        assertEquals(R.id.typeMisc, editor.radioIdFromType(7));
        assertEquals(1, editor.typeFromRadioId(View.NO_ID));
    }
}
