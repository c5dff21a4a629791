package com.sylania.temptraq.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylania.temptraq.R;
import com.sylania.temptraq.TestSupport;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 18-20 through the screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * The controller of the launched list, needed to move it through pause, stop, restart and
     * resume; list is the activity it holds.
     */
    private ActivityController<? extends Activity> screen;
    private Activity list;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ListView drawer() {
        return list.findViewById(R.id.left_drawer);
    }

    private String drawerLast() {
        // The drawer's last entry names the sign-in state: Login when signed out, Account when
        // signed in.
        return (String) drawer().getAdapter().getItem(drawer().getAdapter().getCount() - 1);
    }

    private void launch() {
        screen = TestSupport.launch();
        list = screen.get();
    }

    /** Taps the drawer's last entry (Login / Account): the list goes to the back. */
    private Intent openLoginOut() {
        // The click goes by adapter position only, so no child view is needed; the list is then
        // stopped because the new screen covers it.
        drawer().performItemClick(null, drawer().getAdapter().getCount() - 1, 0);
        screen.pause().stop();
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    /** The list comes back to the front, with the result of the screen it had opened, if any. */
    private void back(Intent intent, Activity closed) {
        if (closed != null) {
            // Only the result code is passed; the data intent is null.
            shadowOf(list).receiveResult(intent, shadowOf(closed).getResultCode(), null);
        }
        // Restarting and resuming brings the list back to the front, where it can refresh the
        // drawer; idling runs what that posts.
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private Activity login(String email, String password) throws Exception {
        // Only valid while signed out.
        assertEquals("Login", drawerLast());
        Intent intent = openLoginOut();
        Activity login = start(intent);
        ((TextView) login.findViewById(R.id.editEmail)).setText(email);
        ((TextView) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        ShadowLooper.idleMainLooper();
        // A successful sign-in closes the screen and the list comes back; a failed one leaves the
        // screen open and the list stopped, which the caller checks with isFinishing.
        if (login.isFinishing()) {
            back(intent, login);
        }
        return login;
    }

    private Activity logout() throws Exception {
        assertEquals("Account", drawerLast());
        Intent intent = openLoginOut();
        Activity account = start(intent);
        account.findViewById(R.id.buttonLogout).performClick();
        back(intent, account);
        return account;
    }

    private View row(int position) {
        ListView rows = list.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        return rows.getChildAt(position);
    }

    /** Long-press selection, the action mode's delete, and the confirmation. */
    private void deleteRow(int position) throws Exception {
        ListView rows = list.findViewById(android.R.id.list);
        // In multi-choice modal mode, checking a row starts the action mode, which AbsListView
        // keeps in the private field mChoiceActionMode; reflection reaches its menu so the delete
        // item can be triggered.
        rows.setItemChecked(position, true);
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(rows)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.profileName)).getText().toString();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** What the backend stand-in keeps in a collection. */
    private static String backend(String collection) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kinvey/" + collection + ".json");
        // A collection never written yields the empty string, so contains checks on it are false.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns only the newest broadcast's action, so callers clear the record first to see
        // what their own pass sent; with none sent the get fails.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void loginAccountAndLogoutFromTheDrawer() throws Exception {
        launch();
        // The mixed-case address is stored in lower case, as the Account screen later shows.
        assertTrue(login("Ann@Example.com", "pw-ann").isFinishing());   // a new address is signed up
        assertEquals("Account", drawerLast());
        // Signing in schedules exactly one alarm; sending its pending intent runs a sync pass,
        // which ends with REFRESH_FINISHED.
        assertEquals(1, alarms().getScheduledAlarms().size());
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        alarms().getNextScheduledAlarm().operation.send();   // the refresh alarm goes off: a sync pass
        ShadowLooper.idleMainLooper();
        assertEquals("com.sylania.temptraq.connect.REFRESH_FINISHED", lastBroadcast());

        Activity account = logout();
        assertEquals("ann@example.com", ((TextView) account.findViewById(R.id.accountUser)).getText().toString());
        assertEquals("Login", drawerLast());
        // Signing out cancels that alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        Activity login = login("ann@example.com", "guess");
        // A wrong password keeps the login screen open with the failure toast, and the reset
        // button still works from there.
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.buttonResetPassword).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncUploadsOwnProfilesRemovesStaleOnesAndDoesNothingLoggedOut() throws Exception {
        // UUIDs are compared in upper case, the form the checks look for in the backend file.
        String alice = TestSupport.saveProfile("Alice", 38.5, 0x00ABCD, 37.0).getTracker().getUuid().toUpperCase();
        String bert = TestSupport.saveProfile("Bert", 38.5, 0x00BCDE, 37.2).getTracker().getUuid().toUpperCase();
        launch();
        login("ann@example.com", "pw-ann");
        // Signing in runs a sync that uploads a summary for each local profile.
        assertTrue(backend("PatchSummary").contains(alice) && backend("PatchSummary").contains(bert));
        assertEquals("com.sylania.temptraq.connect.REFRESH_FINISHED", lastBroadcast());

        // Cleo is saved after that pass, so only a later pass made while signed in can upload her.
        String cleo = TestSupport.saveProfile("Cleo", 38.5, 0x00CDEF, 37.4).getTracker().getUuid().toUpperCase();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        logout();                      // the pass that follows runs logged out
        assertEquals("com.sylania.temptraq.connect.REFRESH_FINISHED", lastBroadcast());
        // Rows are newest first, so Bert sits between Cleo and Alice.
        assertEquals("Bert", name(row(1)));
        deleteRow(1);                  // while logged out: the summary cannot go now
        assertFalse(backend("PatchSummary").contains(cleo));
        assertTrue(backend("PatchSummary").contains(bert));

        // Signing in again runs a pass that uploads Cleo and drops Bert's stale summary.
        login("ann@example.com", "pw-ann");
        String summaries = backend("PatchSummary");
        assertTrue(summaries.contains(alice) && summaries.contains(cleo));
        assertFalse(summaries.contains(bert));
    }

    @Test
    public void shareFromDetailThenTheInvitedUserFollowsIt() throws Exception {
        Session own = TestSupport.saveProfile("Alice", 38.5, 0x00ABCD, 37.0);
        List<TempReading> readings = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            readings.add(new TempReading(0, 37.0, 0, i * 2, 0, (byte) 0));
        }
        PatchDao.getInstance().saveMeasurements(own.getTracker().getUuid(), readings);
        launch();
        login("ann@example.com", "pw-ann");

        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(row(0), 0, 0);
        screen.pause().stop();
        Activity detail = start(shadowOf(list).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // recreate destroys and rebuilds the share screen, so the invite flow is checked on a
        // screen that restored itself.
        Activity share = Robolectric.buildActivity(ShareWithActivity.class,   // turned once, as on a rotation
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        // Two rounds: the first invite is removed through its delete button and confirmation,
        // leaving the empty list with the instructions, and the second shares with the same
        // address again.
        for (int i = 0; i < 2; i++) {
            shadowOf(share).clickMenuItem(R.id.action_add);
            ShadowLooper.idleMainLooper();
            ((TextView) share.findViewById(R.id.editEmail)).setText("Bob@Example.com");
            share.findViewById(R.id.buttonInvite).performClick();
            ShadowLooper.idleMainLooper();
            ListView shared = share.findViewById(R.id.listSharedWith);
            shadowOf(shared).populateItems();
            // The invited address is stored in lower case.
            assertEquals("bob@example.com", ((TextView) shared.getChildAt(0).findViewById(R.id.email)).getText().toString());
            if (i == 0) {               // removed, then shared again
                shared.getChildAt(0).findViewById(R.id.action_delete).performClick();
                ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(0, shared.getAdapter().getCount());
                assertEquals(View.VISIBLE, share.findViewById(R.id.instructionsSection).getVisibility());
            }
        }
        // Done closes the share screen, the detail is closed by hand, and the list returns to the
        // front before signing out.
        share.findViewById(R.id.buttonDone).performClick();
        detail.finish();
        back(null, null);
        logout();

        ProfileDao.requireInstance().deleteById(own.getId());   // Bob's phone has no Alice of its own
        login("bob@example.com", "pw-bob");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);         // the list's minute reload
        View alice = row(0);
        assertEquals("Alice", name(alice));
        // The followed profile's row shows the cloud icon and the shared reading.
        assertEquals(R.drawable.ic_cloud_queue_white_48dp,
                shadowOf(((ImageView) alice.findViewById(R.id.btIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("99.6°F", ((TextView) alice.findViewById(R.id.currentTemp)).getText().toString());
        // The followed copy is marked with isconnect=1 in the profile store, and all three stored
        // readings came with it.
        Session followed = ProfileDao.requireInstance().findProfiles("isconnect=1").get(0);
        assertEquals(3, PatchDao.getInstance().getMeasurements(followed.getTracker(), followed.getTracker().getStartedAt()).size());

        logout();                       // shared profiles go with the login
        assertTrue(ProfileDao.requireInstance().findProfiles(null).isEmpty());
        login("bob@example.com", "pw-bob");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Alice", name(row(0)));
        // Deleting a followed row ends the share on the backend too, so Bob's address leaves
        // PatchShares.
        deleteRow(0);                   // stop following
        assertTrue(ProfileDao.requireInstance().findProfiles(null).isEmpty());
        assertFalse(backend("PatchShares").contains("bob@example.com"));
    }
}
