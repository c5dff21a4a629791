/*
 * Base screen for one patch session: it takes the Session from the launching intent, or from saved
 * state after recreation, hosts a detail fragment tagged PROFILE_DETAIL, and keeps that fragment
 * current. Refreshes come from two paths. One is broadcasts, registered in onCreate and removed in
 * onDestroy. The other is results from the edit and share screens, which re-read the session from
 * ProfileDao before refreshing. Subclasses supply reloadProfile, which runs after each such
 * re-read.
 */
package com.sylania.temptraq;

import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;

import com.sylania.temptraq.connect.ShareWithActivity;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.database.ProfileDao;

public abstract class PatchDetailActivity extends BaseTemptraqActivity implements ProfileProvider {

    /**
     * Current session, replaced on restore and after every activity result whose request code is
     * not 200, and exposed through getProfile for ProfileProvider callers.
     */
    Session profile;

    @Override
    protected String getScreenName() {
        return "Patch Detail";
    }

    public void setProfile(Session profile) {
        this.profile = profile;
    }

    /**
     * Called with a null callback after returning from another screen, once profile has been
     * re-read from the database, so implementations must accept a null callback.
     */
    public abstract void reloadProfile(int profileId, RefreshCallback callback);

    @Override
    public Session getProfile() {
        return profile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 200 result leads on to the share screen with request 300, but only when
        // PatchRepository reports a login; the share screen gets both the id and the whole
        // session.
        if (requestCode == 200) {
            if (PatchRepository.requireInstance().isLoggedIn()) {
                Intent shareIntent = new Intent(this, ShareWithActivity.class);
                shareIntent.putExtra("profile_id", getProfile().getId());
                shareIntent.putExtra("profile", getProfile());
                startActivityForResult(shareIntent, 300);
            }
        } else {
            // Any other request, including 100 from the edit menu and 300 from sharing, re-reads
            // the session by id, then refreshes subclass data, title and fragment in that order.
            // resultCode is not checked, so a cancelled edit also reloads.
            profile = ProfileDao.requireInstance().findProfileById(profile.getId());
            reloadProfile(profile.getId(), null);
            setToolbarTitle(profile.getName());
            ProfileDetailFragment fragment = (ProfileDetailFragment) getFragmentManager().findFragmentByTag("PROFILE_DETAIL");
            if (fragment != null) {
                fragment.onRefresh(true, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_profile_detail);

        // On first creation the session comes from the intent's "profile" extra and the fragment
        // is added once; on recreation the fragment manager brings back the tagged fragment
        // itself, so only the session is read back.
        if (savedInstanceState == null) {
            profile = getIntent().getParcelableExtra("profile");
            profile.getId();
            profile.getAlertTemp();
            ProfileDetailFragment fragment = new ProfileDetailFragment();
            getFragmentManager().beginTransaction().add(R.id.profile_detail_container, fragment, "PROFILE_DETAIL").commit();

            if (!profile.isConnected()) {
                ensureBluetoothEnabled(true);
            }

        } else {
            // Called by hand because setToolbarTitle below needs profile before the framework's
            // own onRestoreInstanceState, which runs only after onStart.
            onRestoreInstanceState(savedInstanceState);
        }
        setToolbarTitle(profile.getName());

        // The receiver stays registered from here until onDestroy, so broadcasts refresh the
        // fragment even while the activity is stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sylania.temptraq.BLEADV.BLOCK");
        filter.addAction("com.sylania.temptraq.NOTE_UPDATE");
        filter.addAction("com.sylania.temptraq.ALERT");
        filter.addAction("com.sylania.temptraq.connect.REFRESH_FINISHED");
        registerReceiver(receiver, filter);

    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ProfileDetailFragment patchDetailFragment = (ProfileDetailFragment) getFragmentManager().findFragmentByTag("PROFILE_DETAIL");
            // Broadcasts that arrive while no fragment carries the tag are dropped.
            if (patchDetailFragment == null) {
                return;
            }

            // Block broadcasts count only when their patchID extra equals this session's tracker
            // address, and those refresh with the second flag true; every other registered action
            // refreshes with it false.
            if (action.equals("com.sylania.temptraq.BLEADV.BLOCK")) {
                int id = intent.getIntExtra("patchID", 0);
                if (id == getProfile().getTracker().getAddress()) {
                    patchDetailFragment.onRefresh(true, true);
                }
            } else {
                patchDetailFragment.onRefresh(true, false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(this)
                        // Add all of this activity's parents to the back stack
                        .addNextIntentWithParentStack(upIntent)
                                // Navigate up to the closest parent
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(this, upIntent);
            }
            return true;
        } else if (id == R.id.action_edit) {
            // The editor's result comes back with request code 100, which onActivityResult handles
            // in its reload branch.
            Intent intent = new Intent(this, ProfileEditorActivity.class);
            intent.putExtra("profile", profile);
            startActivityForResult(intent, 100);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read under the same "profile" key that onSaveInstanceState writes.
        profile = savedInstanceState.getParcelable("profile");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("profile", profile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Refresh hook type taken by reloadProfile; within this class it is only ever passed as null.
     */
    public interface RefreshCallback {
        void onRefresh(boolean force, boolean async);
    }

}
