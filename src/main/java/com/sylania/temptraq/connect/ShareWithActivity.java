package com.sylania.temptraq.connect;

import android.os.Bundle;

import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.R;
import com.sylania.temptraq.core.Session;

/**
 * Hosts the sharing screens for the profile passed in the "profile" extra.
 */
public class ShareWithActivity extends BaseTemptraqActivity {

    Session profile = null;

    @Override
    protected String getScreenName() {
        return "ShareWith";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with);
        setToolbarTitle(getString(R.string.title_sharing));

        // On recreation the retained fragment is restored by the system, so it is added only the
        // first time.
        profile = getIntent().getParcelableExtra("profile");
        if (savedInstanceState == null) {
            // create a new ShareManageFragment and pass forward the profile

            // Fails at once with a NullPointerException if the "profile" extra is missing.
            profile.getId();


            Bundle bundle = new Bundle();
            bundle.putParcelable("profile", profile);

            // Create a new Fragment to be placed in the activity layout
            ShareManageFragment fragment = new ShareManageFragment();
            fragment.setArguments(bundle);
            fragment.setRetainInstance(true);
            // Add the fragment to the 'container' layout
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }
}
