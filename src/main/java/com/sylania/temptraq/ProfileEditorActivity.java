package com.sylania.temptraq;

import android.content.Intent;
import android.os.Bundle;

import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;

/**
 * Hosts the profile editor for a new profile (profile_id 0) or a stored one, and hands it the patch
 * picked in the scanner.
 */
public class ProfileEditorActivity extends BaseTemptraqActivity {
    public static final int REQUEST_SCAN = 101;

    @Override
    protected String getScreenName() {
        return "Profile Editor";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_editor);

        // Started from the detail screen with the profile itself, from the list with its id.
        Session profile = getIntent().getParcelableExtra("profile");
        int profileId = getIntent().getIntExtra("profile_id", profile != null ? profile.getId() : 0);
        setToolbarTitle(profile != null ? profile.getName() : getString(R.string.title_profile));

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("profile_id", profileId);
            ProfileEditorFragment fragment = new ProfileEditorFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "PROFILE_EDITOR")
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            Tracker tracker = data.getParcelableExtra("patch");
            ProfileEditorFragment fragment =
                    (ProfileEditorFragment) getFragmentManager().findFragmentByTag("PROFILE_EDITOR");
            if (tracker != null && fragment != null) {
                fragment.setPatch(tracker);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
