/*
 * Hosts the measurement list for one profile, which it reads from the launching intent and hands
 * to MeasurementListFragment through the Callbacks interface. Menu items toggle the list's sort
 * order, or log an analytics event and export the profile as CSV. Profile update, block and
 * refresh-finished broadcasts make the fragment reload its list while the activity is alive.
 */
package com.sylania.temptraq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.CsvExporter;
import com.sylania.temptraq.core.Session;

import java.util.HashMap;
import java.util.Map;

public class MeasurementListActivity extends BaseTemptraqActivity implements MeasurementListFragment.Callbacks {

    Session profile;

    @Override
    protected String getScreenName() {
        return "Patch History";
    }

    /**
     * Satisfies MeasurementListFragment.Callbacks; the fragment reads the profile through this
     * method.
     */
    @Override
    public Session getProfile()
    {
        return profile;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_list);

        // The launching intent must carry a parcelable "profile" extra; without one,
        // profile.getName() below throws.
        profile = this.getIntent().getParcelableExtra("profile");

        setToolbarTitle(profile.getName());
        TextView instructions = findViewById(R.id.text_instructions);
        if (instructions != null)
        {
            instructions.setText(R.string.instructions_measurement_list);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sylania.temptraq.PROFILE_UPDATE");
        filter.addAction("com.sylania.temptraq.BLEADV.BLOCK");
        filter.addAction("com.sylania.temptraq.connect.REFRESH_FINISHED");
        // Unregistered in onDestroy, so broadcasts are handled even while the activity is in the
        // background.
        registerReceiver(refreshReceiver, filter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.measurement_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Every branch falls through to the superclass call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.action_sort) {
            ((MeasurementListFragment) getFragmentManager()
                    .findFragmentById(R.id.measurement_list))
                    .toggleSortOrder();
        } else if (id == R.id.action_export) {
            Map<String, String> event = new HashMap<>();
            event.put("Source", "History");
            // The event is tagged before the export starts.
            Analytics.tagEvent("Patch Export", event);

            CsvExporter.exportAndShare(this, getProfile());
        }
        return super.onOptionsItemSelected(item);
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MeasurementListFragment fragment = ((MeasurementListFragment)getFragmentManager().findFragmentById(R.id.measurement_list));
            // The fragment lookup can return null, and in that case the broadcast is ignored.
            if (fragment != null)
            {
                fragment.reloadList();
            }
        }
    };
}
