package com.sylania.temptraq.consumer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.R;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.connect.patch.ResultCallback;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.database.ProfileDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the logged-in user and logs out.
 */
public class AccountConsumerActivity extends BaseTemptraqActivity {

    @Override
    protected String getScreenName() {
        return "Account";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setToolbarTitle(getString(R.string.action_account));

        final TextView userView = findViewById(R.id.accountUser);
        final PatchRepository repository = PatchRepository.getInstance(this);
        userView.setText(repository.getUsername());
        repository.fetchCurrentUser(new ResultCallback<String>() {
            @Override
            public void onSuccess(String username) {
                userView.setText(username);
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });

        Button logoutButton = findViewById(R.id.buttonLogout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the server is told which of the user's own patches leave with the logout
                List<String> uuids = new ArrayList<>();
                for (Session profile : ProfileDao.requireInstance().findProfiles("isconnect=0")) {
                    uuids.add(profile.getTracker().getUuid());
                }
                repository.logout(null, uuids.toArray(new String[0]));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
