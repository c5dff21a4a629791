/*
 * Robolectric tests that launch the app's first screen, which holds the profile list and a
 * navigation drawer, click drawer entries and follow each started intent into the screen it names.
 * They then check what that screen shows and does. setUp resets the shared singletons before every
 * test. launch keeps the screen's controller so a test can pause, stop, restart or recreate it
 * while another screen is open. pick turns a drawer label into a started intent, and open builds
 * the activity from it. The last test calls the push-messaging services directly and launches no
 * screen.
 */
package com.sylania.temptraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.consumer.AccountConsumerActivity;
import com.sylania.temptraq.consumer.LoginConsumerActivity;
import com.sylania.temptraq.consumer.ProfileDetailActivity;
import com.sylania.temptraq.consumer.ProfileListActivity;
import com.sylania.temptraq.frames.FrameDecodingTest;
import com.sylania.temptraq.instructions.InstructionActivity;
import com.sylania.views.TextProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alerts.ArmUpDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    /**
     * Controller of the launched screen, kept so tests can drive its lifecycle while other screens
     * are open.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The launched screen; it is set only by launch, so a test must call launch before using it.
     */
    private Activity list;

    @Before
    public void setUp() {
        // Shared singletons are cleared so state kept in them by one test does not reach the next.
        TestSupport.resetSingletons();
    }

    private void launch() {
        controller = TestSupport.launch();
        list = controller.get();
        // Intents the screen started while launching are dropped, so getNextStartedActivity in
        // pick returns only what a drawer click started.
        shadowOf(list).clearNextStartedActivities();
    }

    /** Clicks the drawer entry with this label; returns the intent of the screen it started. */
    private Intent pick(String label) {
        ListView drawer = list.findViewById(R.id.left_drawer);
        // Every item equal to the label is clicked, with no break, so a label listed twice would
        // be clicked twice.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (label.equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        // Click handlers may post work to the main looper; running it here makes the started
        // intent visible before it is read.
        ShadowLooper.idleMainLooper();
        // Returns null when nothing was started, as when no item matches the label or the entry
        // shows a dialog instead; each call consumes one queued intent.
        return shadowOf(list).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The target class is checked before building, so an entry wired to the wrong screen fails
        // here rather than on a missing view later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the given intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void drawerEntriesOpenWhatTheyName() {
        launch();
        assertEquals(SplashActivity.class.getName(), pick("About").getComponent().getClassName());
        // Website and Instructions start view intents whose data is a URL string resource rather
        // than an app screen, so they are checked by action and data.
        Intent website = pick("Website");
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(list.getString(R.string.url_website), website.getDataString());
        assertEquals(list.getString(R.string.url_instructions), pick("Instructions").getDataString());
        assertEquals(SettingsActivity.class.getName(), pick("Settings").getComponent().getClassName());
        assertEquals(VideoPlayerAcivity.class.getName(), pick("View Video").getComponent().getClassName());
        assertEquals(InstructionActivity.class.getName(), pick("For Best Results").getComponent().getClassName());
        Intent login = pick("Login");
        assertEquals(LoginConsumerActivity.class.getName(), login.getComponent().getClassName());
        // back from a login, the entry reads Account and opens the account screen
        PatchRepository.requireInstance().signUpUser("ann@example.com", "secret", null);
        ShadowLooper.idleMainLooper();
        // The same login intent is passed back so the shadow can match it to the request the list
        // made, which delivers the OK result to onActivityResult.
        shadowOf(list).receiveResult(login, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(AccountConsumerActivity.class.getName(), pick("Account").getComponent().getClassName());

        // The Test entry starts no screen; it shows the arm-up dialog under the tag
        // ArmUpAlertDialog, but only after a delay.
        assertNull(pick("Test"));
        assertNull(list.getFragmentManager().findFragmentByTag("ArmUpAlertDialog"));
        // Advancing the main looper clock by five seconds runs the delayed tasks due by then,
        // after which the dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(((ArmUpDialog) list.getFragmentManager().findFragmentByTag("ArmUpAlertDialog")).getDialog().isShowing());
    }

    @Test
    public void aTurnedListUnbindsTheBleServiceItBound() {
        launch();
        // Copied before recreate so the check does not depend on the shadow's list changing while
        // the old instance is torn down.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(list.getApplication()).getBoundServiceConnections());
        // recreate destroys the current instance and builds a new one; every connection the first
        // one bound must then be among the unbound ones.
        controller.recreate();
        assertTrue(shadowOf(list.getApplication()).getUnboundServiceConnections().containsAll(bound));
    }

    @Test
    public void settingsSwitchListDetailAndHistoryToCelsius() {
        // Saved before launch so the list shows this profile as row 0; its alert value 38.5 is
        // later read back in Celsius.
        TestSupport.saveProfile("Alice", 38.5, 0x123456, 37.0);
        launch();
        TestSupport.advertise(FrameDecodingTest.advertisement(3, 0x0100, 140, 140)); // 37.0 C
        Intent intent = pick("Settings");
        // The list is paused and stopped as if covered by settings, then restarted, started and
        // resumed, with the settings result delivered between start and resume.
        controller.pause().stop();
        Activity settings = open(SettingsActivity.class, intent);
        // Fahrenheit is the preset unit; the Celsius click is the only change made.
        assertTrue(settings.<android.widget.RadioButton>findViewById(R.id.temperatureFahrenheit).isChecked());
        settings.findViewById(R.id.temperatureCelsius).performClick();
        controller.restart().start(); // back on the list
        // The list learns of the change through onActivityResult with whatever result code
        // settings set.
        shadowOf(list).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        controller.resume();

        ListView profiles = list.findViewById(android.R.id.list);
        shadowOf(profiles).populateItems();
        // The 38.5 given to saveProfile comes back unchanged in value, now with the °C suffix.
        assertEquals("38.5°C", ((TextView) profiles.getChildAt(0).findViewById(R.id.alertTemp)).getText().toString());
        profiles.performItemClick(profiles.getChildAt(0), 0, 0);
        Activity detail = open(ProfileDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(((TextProgressWheel) detail.findViewById(R.id.progress)).getInteriorText().endsWith("C"));
        detail.findViewById(R.id.viewHistoryButton).performClick();
        Activity history = open(MeasurementListActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView readings = history.findViewById(R.id.measurement_list); // row 0: the header
        shadowOf(readings).populateItems();
        assertEquals("37.6°C", ((TextView) readings.getChildAt(1).findViewById(R.id.temp)).getText().toString());
    }

    @Test
    public void aboutShowsVersionAndItsButtonsWork() {
        launch();
        Activity about = open(SplashActivity.class, pick("About"));
        // The version text and the UDI line, which is the app_udi string followed by a space and
        // 10, are compared as plain text.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(about.getString(R.string.app_udi) + " 10", ((TextView) about.findViewById(R.id.udi)).getText().toString());
        about.findViewById(R.id.btn_video).performClick();
        assertEquals(VideoPlayerAcivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.btn_skip).performClick();
        assertTrue(about.isFinishing());
        // After one showing and a skip, SPLASH_VIEWS reads 1; 0 is the default when it is unset.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(about).getInt("SPLASH_VIEWS", 0));
    }

    @Test
    public void videoPlaysTheCodesAddressAndClosesAtTheEnd() {
        launch();
        Activity player = open(VideoPlayerAcivity.class, pick("View Video"));
        VideoView video = player.findViewById(R.id.videoView);
        // Only the end of the URI, the file name Instructions.mp4, is checked; setup has already
        // started playback.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/Instructions.mp4"));
        assertTrue(video.isPlaying());
        // The completion callback is called by hand with a null player, and finishing the screen
        // is its only checked effect.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void instructionPagesShowFourPagesThenContinueCloses() {
        launch();
        Activity pages = open(InstructionActivity.class, pick("For Best Results"));
        ViewPager pager = pages.findViewById(R.id.view_pager);
        View indicator = pages.findViewById(R.id.pageIndicator);
        View next = pages.findViewById(R.id.btnContinue);
        int[] images = {R.drawable.instruction1, R.drawable.instruction2, R.drawable.instruction3, R.drawable.instruction4};
        int[] texts = {R.string.instruction_1, R.string.instruction_2, R.string.instruction_3, R.string.instruction_4};
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Passing false jumps without a smooth scroll, so no animation is pending when the
            // page is located.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            View page = null; // the page in view
            // The pager also keeps neighbouring pages as children; the one whose left edge equals
            // the scroll offset is the page in view.
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) page = pager.getChildAt(c);
            }
            assertEquals(images[i], shadowOf(((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
            assertEquals(pages.getString(texts[i]), ((TextView) page.findViewById(R.id.textView)).getText().toString());
            // Continue shows and the indicator hides only on the fourth page, index 3; on pages 0
            // to 2 it is the reverse.
            assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE, next.getVisibility());
            assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, indicator.getVisibility());
        }
        next.performClick();
        assertTrue(pages.isFinishing());
        // One pass through the pages followed by Continue leaves Instruction_NumViews at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(pages).getInt("Instruction_NumViews", 0));
    }

    @Test
    public void pushMessagesAndTokenReachAnalyticsOrTheNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        // The service is created directly and its callbacks are called by hand.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle analytics = new Bundle();
        // A message with the ll key is handled as analytics and logged under the Analytics tag.
        analytics.putString("ll", "{\"ca\":1}");
        service.onMessageReceived(new RemoteMessage(analytics));
        // Started services are run before the log is read, since the logging is expected to happen
        // in them.
        TestSupport.runStartedServices();
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("c2dm.intent.RECEIVE Bundle[{ll="));

        Bundle message = new Bundle();
        message.putString("message", "Hello");
        // A message with a message key posts a notification showing that text, and its content
        // intent opens the profile list.
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", shadowOf(posted).getContentText().toString());
        assertEquals(ProfileListActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // The expected log text uses the same getToken call, so a null token is expected to appear
        // as the word null.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken(); // null here: no Play services
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("push token " + token));
    }
}
