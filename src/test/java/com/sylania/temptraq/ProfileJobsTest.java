/*
 * Drives the profile screens end to end under Robolectric. Each test starts from the launcher list
 * that TestSupport.launch brings up, then stores profiles with TestSupport.saveProfile or through
 * the editor. It then taps, broadcasts and idles the main looper to see the screens react.
 * Activities opened by a tap are not run by Robolectric, so the helpers take the intent the
 * current screen recorded, build that activity with start, and hand its result back with
 * receiveResult. changePatch edits the stored patch behind a profile, and reloadList or a
 * NOTE_UPDATE broadcast makes the shown screen read it again, while native graphics mode lets the
 * indicator test read real drawn pixels.
 */
package com.sylania.temptraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylania.temptraq.consumer.ProfileDetailActivity;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.frames.FrameDecodingTest;
import com.sylania.views.TextProgressWheel;
import com.sylania.views.VerticalIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Jobs 2 to 6: the profile list, the editor with the patch scanner, delete, the detail screen and its graph. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    /**
     * Tests that bind a profile to this address get the patch that FrameDecodingTest.advertisement
     * reports, which the scanner shows as the hex text 123456.
     */
    private static final int SERIAL = 0x123456;  // the serial of FrameDecodingTest.advertisement
    /**
     * The launcher screen, rebuilt before each test; rows, openDetail and reloadList all read or
     * drive this one instance.
     */
    private Activity list;

    @Before
    public void setUp() {
        // launch turns Bluetooth on and binds the BLE service first, so later
        // TestSupport.advertise calls reach scan callbacks.
        list = TestSupport.launch().get();
    }

    /** What each row of the profile list shows: the profile name, else the row's own text. */
    private List<String> rows() {
        ListView view = list.findViewById(android.R.id.list);
        // populateItems makes the shadow list create its child views, so that getChildCount and
        // getChildAt see the rows.
        shadowOf(view).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.profileName);
            // Rows without a profileName view, such as the Completed header, the Order patches
            // entry and the hint row, are read as a plain TextView; any other layout would fail
            // the cast.
            rows.add(name != null ? name.getText().toString() : ((TextView) view.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /**
     * Reads the patch fresh by its UUID, so the change starts from the stored state and not from
     * the Tracker held in profile, then writes it back; a screen only shows it after a reload
     * broadcast.
     */
    private static void changePatch(Session profile, Consumer<Tracker> change) {
        Tracker patch = PatchDao.getInstance().getPatchByUuid(profile.getTracker().getUuid());
        change.accept(patch);
        PatchDao.getInstance().updatePatch(patch);
    }

    /**
     * setup runs create, start and resume; idling afterwards runs what the screen posted while
     * starting, such as loads and dialogs.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The user taps the first profile of the (reloaded) list. */
    private ProfileDetailActivity openDetail() {
        // Reload first so the list holds the latest stored profiles, then populate the rows,
        // because performItemClick needs a real child view; the detail is built from the intent
        // the list recorded.
        reloadList();
        rows();
        ListView view = list.findViewById(android.R.id.list);
        view.performItemClick(view.getChildAt(0), 0, view.getAdapter().getItemId(0));
        return start(ProfileDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    private void reloadList() {
        // The list reloads on this broadcast; idling delivers it and runs the reload before the
        // rows are read.
        list.sendBroadcast(new Intent("com.sylania.temptraq.PROFILE_UPDATE"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsActiveProfilesNewestFirstThenCompletedOnesAndReloads() throws InterruptedException {
        // The profiles use patch addresses 1, 2 and 3; the sleeps give each patch a later start
        // time, since saveProfile stamps the start from the millisecond clock.
        Session ann = TestSupport.saveProfile("Ann", 38.5, 1, 37.0);
        Thread.sleep(2);   // patches started a moment apart
        Session ben = TestSupport.saveProfile("Ben", 38.5, 2, 37.0);
        Thread.sleep(2);
        TestSupport.saveProfile("Cid", 38.5, 3, 37.0);
        // The error state moves Ann out of the active rows and under the Completed header, so the
        // expected order is the two active profiles newest first, then the header, then Ann.
        changePatch(ann, p -> p.setErrorState(true));
        reloadList();
        assertEquals(Arrays.asList("Cid", "Ben", "Completed", "Ann"), rows());

        // none active: the purchase row opens the order page
        changePatch(ben, p -> p.setErrorState(true));
        // Id 3 is the third profile persisted, Cid's here; with Ben also in error no profile is
        // active.
        ProfileDao.requireInstance().deleteById(3);
        reloadList();
        // With nothing active the list leads with the Order patches row, and the completed
        // profiles follow newest first, Ben before Ann.
        assertEquals(Arrays.asList("Order patches", "Completed", "Ben", "Ann"), rows());
        ((ListView) list.findViewById(android.R.id.list)).getChildAt(0).performClick();
        assertEquals(list.getString(R.string.url_order), shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void addProfileWithPatchJustSeenOverBluetooth() {
        // The add menu starts the editor for a result; the editor and, later, the scanner are
        // built from the recorded intents.
        shadowOf(list).clickMenuItem(R.id.action_add);
        IntentForResult editorStart = shadowOf(list).getNextStartedActivityForResult();
        Activity editor = start(ProfileEditorActivity.class, editorStart.intent);
        ((EditText) editor.findViewById(R.id.editName)).setText("Bob");
        ((EditText) editor.findViewById(R.id.editAlertTemp)).setText("101.5");

        editor.findViewById(R.id.editPatch).performClick();
        IntentForResult scanStart = shadowOf(editor).getNextStartedActivityForResult();
        Activity scanner = start(PatchAddScannerActivity.class, scanStart.intent);
        // The advertisement reaches the scanner through the BLE service's scan callbacks and the
        // services it starts.
        TestSupport.advertise(FrameDecodingTest.advertisement(3, 0x0100, 140, 140, 142));
        ListView patches = scanner.findViewById(R.id.patch_list);
        shadowOf(patches).populateItems();
        assertEquals("123456", ((TextView) patches.getChildAt(0)).getText().toString());
        patches.performItemClick(patches.getChildAt(0), 0, 0);
        // The scanner's picked patch goes back to the editor as if the scanner had closed, which
        // Robolectric does not do by itself.
        shadowOf(editor).receiveResult(scanStart.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // A name, a 101.5 alert inside the allowed range and a picked patch pass every check, so
        // the editor finishes and its result then reaches the list.
        editor.findViewById(R.id.buttonSave).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(editorStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Bob", "Tap + to add a profile and pair it with a patch."), rows());
        ListView view = list.findViewById(android.R.id.list);
        // The alert is shown as typed with the °F unit.
        assertEquals("101.5°F", ((TextView) view.getChildAt(0).findViewById(R.id.alertTemp)).getText().toString());
        assertEquals("99.6°F", ((TextView) view.getChildAt(0).findViewById(R.id.currentTemp)).getText().toString());
    }

    @Test
    public void editorRefusesEmptyNameTemperatureOutOfRangeNoPatchAndUnsupportedPatch() {
        shadowOf(list).clickMenuItem(R.id.action_add);
        Activity editor = start(ProfileEditorActivity.class, shadowOf(list).getNextStartedActivity());
        EditText name = editor.findViewById(R.id.editName);
        EditText temp = editor.findViewById(R.id.editAlertTemp);
        // Each case breaks one check in the order the editor makes them: an empty name, 99.0 below
        // the 100.4 to 104.9 °F range, text that is no number, and valid fields with no patch
        // chosen; each save must end in its toast.
        String[][] cases = {{"", "101.0", "Please enter a name"},
                {"Eve", "99.0", "Select a temperature between 100.4 and 104.9"},
                {"Eve", "warm", "Select a temperature between 100.4 and 104.9"},
                {"Eve", "101.0", "Select a patch from the available list to associate it"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            temp.setText(c[1]);
            editor.findViewById(R.id.buttonSave).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        // a patch of a newer kind (record kind 0x13): the update dialog instead
        editor.findViewById(R.id.editPatch).performClick();
        IntentForResult scanStart = shadowOf(editor).getNextStartedActivityForResult();
        Activity scanner = start(PatchAddScannerActivity.class, scanStart.intent);
        // The newer patch is found and picked like any other; only the save turns it down, with
        // the New Version Available dialog instead of a toast.
        TestSupport.advertise(FrameDecodingTest.advertisement(0x13, 0x0100, 140, 140));
        ListView patches = scanner.findViewById(R.id.patch_list);
        shadowOf(patches).populateItems();
        patches.performItemClick(patches.getChildAt(0), 0, 0);
        shadowOf(editor).receiveResult(scanStart.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals("New Version Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Neither refusal closes the editor or stores a profile.
        assertFalse(editor.isFinishing());
        assertTrue(ProfileDao.requireInstance().findProfiles(null).isEmpty());
    }

    @Test
    public void editFromDetailMenuOpensFilledAndUpdatesTheSameProfile() {
        // The 38.5 C alert appears in the editor as 101.3, that is 38.5 × 9 / 5 + 32.
        TestSupport.saveProfile("Dan", 38.5, SERIAL, 37.0);
        ProfileDetailActivity detail = openDetail();
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        IntentForResult editStart = shadowOf(detail).getNextStartedActivityForResult();
        Activity editor = start(ProfileEditorActivity.class, editStart.intent);
        EditText name = editor.findViewById(R.id.editName);
        EditText temp = editor.findViewById(R.id.editAlertTemp);
        assertEquals("Dan", name.getText().toString());
        assertEquals("101.3", temp.getText().toString());
        // a saved profile keeps its patch
        editor.findViewById(R.id.editPatch).performClick();
        // Tapping the patch field on a saved profile opens no scanner; only the toast answers.
        assertEquals("A saved profile keeps its patch", ShadowToast.getTextOfLatestToast());

        name.setText("Dana");
        temp.setText("102.2");
        // 102.2 °F is stored as 39.0 C, (102.2 − 32) × 5 / 9; handing the result back lets the
        // detail screen show the new name.
        editor.findViewById(R.id.buttonSave).performClick();
        shadowOf(detail).receiveResult(editStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Dana", detail.getProfile().getName());
        List<Session> profiles = ProfileDao.requireInstance().findProfiles(null);
        // The edit updates the profile in place: still one profile, still bound to SERIAL.
        assertEquals(1, profiles.size());
        assertEquals(39.0, profiles.get(0).getAlertTemp(), 0.001);
        assertEquals(SERIAL, profiles.get(0).getTracker().getAddress());
    }

    @Test
    public void deleteSelectedProfilesAfterConfirming() {
        Session ann = TestSupport.saveProfile("Ann", 38.5, 1, 37.0);
        TestSupport.saveProfile("Ben", 38.5, 2, 37.0);
        reloadList();
        ListView view = list.findViewById(android.R.id.list);
        // Checking two rows gives the delete action both profiles; the confirmation names them in
        // either order.
        view.setItemChecked(0, true);
        view.setItemChecked(1, true);
        list.findViewById(R.id.action_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().matches("Delete (Ann, Ben|Ben, Ann) and all of their readings and notes\\?"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ProfileDao.requireInstance().findProfiles(null).isEmpty());
        // Deleting a profile also removes its patch record.
        assertNull(PatchDao.getInstance().getPatchByUuid(ann.getTracker().getUuid()));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void detailShowsWheelIndicatorLastSyncedAndIntroOnce() {
        Session gil = TestSupport.saveProfile("Gil", 38.5, SERIAL, 37.0);
        ProfileDetailActivity detail = openDetail();
        TextProgressWheel wheel = detail.findViewById(R.id.progress);
        int normal = detail.getResources().getColor(R.color.color_normal);
        // The stored 37.0 C shows as 99.6°F, 1.0 °F above the plain conversion of 98.6, and a
        // normal reading draws the ring in color_normal.
        assertEquals("99.6°F", wheel.getInteriorText());
        assertEquals(normal, wheel.getCircleColor());
        // The expected text uses the same hh:mm aaa pattern on the patch's last contact, so the
        // check does not depend on the clock.
        String synced = org.joda.time.format.DateTimeFormat.forPattern("hh:mm aaa").print(gil.getTracker().getLastContact());
        assertEquals("Last synced " + synced, ((TextView) detail.findViewById(R.id.lastSynced)).getText().toString());
        // the scale draws the reading as a dot in its band colour
        VerticalIndicator indicator = detail.findViewById(R.id.indicator);
        // The indicator is drawn into a bitmap of its laid-out size, which native graphics mode
        // fills with real pixels.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        boolean dot = false;
        // Only the column a third of the way across is scanned, and a pixel must equal
        // color_normal exactly.
        for (int y = 0; y < drawn.getHeight(); y++) {
            dot |= drawn.getPixel(indicator.getWidth() / 3, y) == normal;
        }
        assertTrue(dot);
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Keep the phone close", shadowOf(intro).getTitle());
        detail.findViewById(R.id.viewHistoryButton).performClick();
        assertEquals(MeasurementListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.viewNotesButton).performClick();
        assertEquals(NoteListActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());

        detail.finish();
        openDetail();
        // Identity is compared: a second intro would be a new dialog object, so the same latest
        // dialog means the intro was not shown again.
        assertTrue(intro == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void detailWheelFollowsThePatchStatus() {
        Session hal = TestSupport.saveProfile("Hal", 38.5, SERIAL, 37.0);
        ProfileDetailActivity detail = openDetail();
        TextProgressWheel wheel = detail.findViewById(R.id.progress);
        long now = System.currentTimeMillis();
        // Each case is a change to the patch, the wheel text expected after it and the ring
        // colour; a last contact an hour old, 3600000 ms, shows No recent data, while a last
        // contact of 0 counts as expired.
        Object[][] cases = {
                {(Consumer<Tracker>) p -> p.setTemperature(1), "Hi°F", R.color.color_outofrange},
                {(Consumer<Tracker>) p -> p.setTemperature(0), "Lo°F", R.color.color_outofrange},
                {(Consumer<Tracker>) p -> p.setLastContact(now - 3600_000L), "No recent data", R.color.color_outofrange},
                {(Consumer<Tracker>) p -> p.setLastContact(0), "°F", R.color.color_expired},
                {(Consumer<Tracker>) p -> p.setTemperature(249), "°F", R.color.color_expired},
                {(Consumer<Tracker>) p -> p.setErrorState(true), "Error", R.color.color_error}};
        for (Object[] c : cases) {
            // Each pass first restores a current contact and 37.0 C so that cases do not add up;
            // the error state is never reset here, so that case has to come last.
            changePatch(hal, p -> {
                p.setLastContact(now);
                p.setTemperature(37.0);
                ((Consumer<Tracker>) c[0]).accept(p);
            });
            // The detail screen redraws on this broadcast; changing the stored patch alone does
            // not reach it.
            detail.sendBroadcast(new Intent("com.sylania.temptraq.NOTE_UPDATE"));
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], wheel.getInteriorText());
            assertEquals(detail.getResources().getColor((Integer) c[2]), wheel.getCircleColor());
        }
    }

    /**
     * Finds the y value at an exact x with a linear pass over the points, which works because the
     * x values checked are whole numbers; fails the test with the series title when no point has
     * that x.
     */
    private static double yAt(f.a.g.d_2 series, double x) {
        for (int k = 0; k < series.getItemCount(); k++) {
            if (series.getX(k) == x) {
                return series.getY(k);
            }
        }
        throw new AssertionError("no point at " + x + " in " + series.getTitle());
    }

    @Test
    public void graphDrawsTheStoredReadingsByBandThroughTheChart() {
        // An alert of 39.0 C puts the limit line at 102.2 °F.
        TestSupport.saveProfile("Ida", 39.0, SERIAL, 37.0);
        ProfileDetailActivity detail = openDetail();
        MeasurementGraphFragment graph = (MeasurementGraphFragment) detail.getFragmentManager()
                .findFragmentByTag("PROFILE_DETAIL").getChildFragmentManager().findFragmentById(R.id.chartFragment);
        // The chart fragment's first child must be the chart view, and before any new reading the
        // normal band holds one point.
        assertTrue(((ViewGroup) graph.getView()).getChildAt(0) instanceof f.a.b_2);
        assertEquals(1, graph.normalSeries.getItemCount());

        // readings of 34.0, 37.0, 38.0 and 39.0 C (+0.56) arrive; BLOCK redraws the graph
        TestSupport.advertise(FrameDecodingTest.advertisement(3, 0x0100, 140, 80, 140, 160, 180));
        // Each reading lands in its band's series, for example 34.0 + 0.56 = 34.56 C, × 9 / 5 + 32
        // = 94.2 °F in the cool series; advertise has already run the started services and idled,
        // so no further waiting is needed.
        assertEquals(94.2, yAt(graph.coolSeries, 30), 0.001);
        assertEquals(99.6, yAt(graph.normalSeries, 28), 0.001);
        assertEquals(101.4, yAt(graph.highSeries, 26), 0.001);
        assertEquals(103.2, yAt(graph.alertSeries, 24), 0.001);
        assertEquals(86.0, yAt(graph.normalSeries, 24), 0.001);
        // the alert limit line across the day
        assertEquals(102.2, yAt(graph.highLimitSeries, 1440), 0.001);
    }
}
