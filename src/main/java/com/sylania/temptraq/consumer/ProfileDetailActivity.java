package com.sylania.temptraq.consumer;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.PatchDetailActivity;
import com.sylania.temptraq.R;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.database.ProfileDao;

/**
 * Detail screen of one profile, with its edit and share menu.
 */
public class ProfileDetailActivity extends PatchDetailActivity {

    @Override
    public void reloadProfile(int profileId, RefreshCallback callback) {
        Session profile = ProfileDao.requireInstance().findProfileById(profileId);
        if (profile != null) {
            setProfile(profile);
        }
        if (callback != null) {
            callback.onRefresh(false, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            if (PatchRepository.requireInstance().isLoggedIn()) {
                // already logged in: go on as after a login (request 200), to the share screen
                onActivityResult(200, RESULT_OK, null);
            } else {
                Intent intent = new Intent(this,
                        ((BaseTemptraqApplication) getApplication()).getLoginActivityClass());
                startActivityForResult(intent, 200);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
